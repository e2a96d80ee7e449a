/*
 * Actions SelectorFragment forwards to its presenter: loading, row selection, back, close and
 * lifecycle.
 */
package com.brarera.iqos.main.fragments.selector;

/**
  interface for SelectorPresenter
 */
public interface SelectorPresenter {

    void load();

    void selectItem(int position);

    void goBack();

    void close();

    void pause();

    void resume();
}
