/*
 * Marker view contract for firmware install that adds nothing to ViewContract.
 */
package com.brarera.iqos.main.fragments.firmwareinstall;

import com.brarera.iqos.presenter.ViewContract;

public interface FirmwareInstallListener extends ViewContract {

}
