package com.brarera.iqos.main.fragments.notification;

/**
 * Shows the unseen-notification count taken from the view's arguments.
 */
public interface UnseenNotificationPresenter {
    void bindCounter();
}
