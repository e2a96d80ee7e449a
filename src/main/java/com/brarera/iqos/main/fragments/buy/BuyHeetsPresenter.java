/*
 * Actions the shop fragment forwards to its presenter at lifecycle points.
 */
package com.brarera.iqos.main.fragments.buy;

public interface BuyHeetsPresenter {

    void start();

    void resume();

    void pause();

    void goBack();
}
