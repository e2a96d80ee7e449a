/*
 * Navigation entry points: by screen and arguments, optionally with callback tag and animation.
 */
package com.brarera.iqos.helpers.navigation;

import android.os.Bundle;

import com.brarera.iqos.helpers.TransitionAnimation;

public interface Navigator {
    void navigateWithCallback(String screen, Bundle args, String callbackTag, TransitionAnimation animation);
    void navigateTo(String screen, Bundle args);
}
