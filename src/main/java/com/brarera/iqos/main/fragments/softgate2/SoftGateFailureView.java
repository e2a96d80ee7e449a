package com.brarera.iqos.main.fragments.softgate2;

import com.brarera.iqos.presenter.ViewContract;

/**
 * Adds no methods to ViewContract; it only types the presenter to this screen.
 */
interface SoftGateFailureView extends ViewContract {

}
