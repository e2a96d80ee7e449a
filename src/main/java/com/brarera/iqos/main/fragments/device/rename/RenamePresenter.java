package com.brarera.iqos.main.fragments.device.rename;

import android.os.Bundle;

/**
 * Drives the rename screen. bindArguments must run first. pause and resume come in pairs: each
 * pause marks a reload that the next resume performs once.
 */
public interface RenamePresenter {
    /**
     * Passes arguments (raw ones) to the presenter.
     *
     * @param arguments The argument {@link Bundle}
     */
    void bindArguments(final Bundle arguments);

    /**
     * Processes the "Done" button by saving the new device name.
     */
    void save();

    /**
     * Processes the "Unpair" button.
     */
    void onUnpaired();

    /**
     * Stops the receiver and marks the device for reloading.
     */
    void pause();

    /**
     * Reloads the device if it is marked for reloading.
     */
    void resume();

    /**
     * The exit handler.
     */
    void onBackPressed();
}
