/*
 * Forwards the catalog result to onSuccess and a failure to onError, so an implementer supplies
 * those two methods and inherits onResult and onFailure as defaults.
 */
package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.report.ErrorCatalog;

/**
 * Receives the device's active errors and failed self-tests.
 */
public interface ErrorCatalogCallback extends ScpCallbacks.ErrorCatalogCallback {
    void onSuccess(ErrorCatalog value);

    void onError();

    @Override
    default void onResult(ErrorCatalog value) {
        onSuccess(value);
    }

    @Override
    default void onFailure() {
        onError();
    }
}
