/*
 * Marker view contract for the soft-gate failure screen; it declares nothing beyond ViewContract.
 */
package com.brarera.iqos.main.fragments.softgate.failure;

import com.brarera.iqos.presenter.ViewContract;

interface SoftGateFailureView extends ViewContract {

}
