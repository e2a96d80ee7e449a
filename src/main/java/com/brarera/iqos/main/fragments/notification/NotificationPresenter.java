package com.brarera.iqos.main.fragments.notification;

/**
 * Fills a notification tile from its arguments and reacts to its close button.
 */
public interface NotificationPresenter {
    void bindArguments();
    void onCloseClick();
}
