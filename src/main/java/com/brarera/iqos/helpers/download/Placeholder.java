/*
 * Declares an empty class with no fields or methods.
 */
package com.brarera.iqos.helpers.download;

public class Placeholder {
}
