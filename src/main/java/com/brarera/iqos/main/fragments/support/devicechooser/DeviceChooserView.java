/*
 * Marker view contract that adds nothing to ViewContract.
 */
package com.brarera.iqos.main.fragments.support.devicechooser;

import com.brarera.iqos.presenter.ViewContract;

public interface DeviceChooserView extends ViewContract {

}
