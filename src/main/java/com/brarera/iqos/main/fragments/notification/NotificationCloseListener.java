package com.brarera.iqos.main.fragments.notification;

/**
 * Called when the notification's close button is clicked.
 */
public interface NotificationCloseListener {
    void onClose();
}
