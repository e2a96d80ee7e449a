/*
 * Receiver for a bitmap that is set on it as an overlay.
 */
package com.obdefen.support.configurable.contracts;

import android.graphics.Bitmap;

public interface OverlayTarget {
    void setOverlay(Bitmap overlay);
}
