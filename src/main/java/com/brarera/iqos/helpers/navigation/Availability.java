/*
 * Lets a component report whether navigation is currently allowed.
 */
package com.brarera.iqos.helpers.navigation;

public interface Availability {
    boolean canNavigate();
}
