/*
 * Receives a resolved path string, or null when resolution fails.
 */
package com.brarera.iqos.helpers.video;

public interface PathCallback {

    void onPathReceived(String path);

}
