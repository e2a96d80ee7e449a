/*
 * Presenter contract; loadSettings builds the settings list and hands it to the view.
 */
package com.brarera.iqos.main.fragments.profile.settings;

public interface ProfileSettingsPresenter {
    void loadSettings();
}
