/*
 * Callback the adapter uses to report which contact row was tapped.
 */
package com.brarera.iqos.main.fragments.contactus;

public interface ContactListener {

    void onContactSelected(final ContactItem contact);
}
