/*
 * Notified with the screen, its arguments and tag after navigation.
 */
package com.brarera.iqos.helpers.navigation;

import android.os.Bundle;

public interface NavigationListener {
    void onNavigated(String screen, Bundle arguments, String callbackTag);
}
