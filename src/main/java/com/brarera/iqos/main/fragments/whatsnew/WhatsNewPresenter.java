/*
 * Actions the what's-new fragment calls on its presenter.
 */
package com.brarera.iqos.main.fragments.whatsnew;

public interface WhatsNewPresenter {
    void loadItems();

    void markAsSeen();
}
