package com.brarera.iqos.main.activities;

import android.os.Bundle;
import android.view.View;

import com.brarera.iqos.helpers.TransitionAnimation;
import com.brarera.iqos.helpers.navigation.Navigator;

/**
 * What the screens hosted before sign-up ask of their activity. Navigation requests in the
 * Navigator forms end in navigateTo with a config section and an animation.
 */
public interface ActivityCallbacks extends Navigator {

    View getHealthWarningView();

    void navigateTo(String screen, Bundle args, String configSection, TransitionAnimation animation);

    @Override
    default void navigateWithCallback(String screen, Bundle args, String configSection, TransitionAnimation animation) {
        navigateTo(screen, args, configSection, animation);
    }

    @Override
    default void navigateTo(String screen, Bundle args) {
        navigateTo(screen, args, null, null);
    }
}
