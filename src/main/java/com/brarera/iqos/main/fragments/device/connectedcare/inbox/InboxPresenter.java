/*
 * Actions the inbox screen asks of its presenter: loading entries and going back.
 */
package com.brarera.iqos.main.fragments.device.connectedcare.inbox;

public interface InboxPresenter {

    void loadInbox();

    void goBack();

}
