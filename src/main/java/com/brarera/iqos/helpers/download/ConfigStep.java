/*
 * Declares a single step of a download queue, whose run reports a boolean result.
 */
package com.brarera.iqos.helpers.download;

public interface ConfigStep {
    boolean run();
}
