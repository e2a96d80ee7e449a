/*
 * Lists the actions the contact screen asks of its presenter: fill the list and close the screen.
 */
package com.brarera.iqos.main.fragments.contactus;

public interface ContactPresenter {

    void loadContacts();

    void release();
}
