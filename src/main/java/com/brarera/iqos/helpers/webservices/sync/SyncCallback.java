/*
 * Base callback that reports the result of a data upload to a DataUploader. Each of the three
 * outcomes sets its status flags and then calls finishUpload.
 */
package com.brarera.iqos.helpers.webservices.sync;

import com.brarera.iqos.helpers.schedulers.DataUploader;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;

import java.net.ConnectException;

public abstract class SyncCallback extends BaseCallback {
    private final DataUploader scheduler;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    SyncCallback(DataUploader scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Connection problems are not flagged as errors
        if (!(e instanceof ConnectException)) {
            // A ConnectException leaves the error flag as it was, so an unreachable server is not
            // recorded as an error; finishUpload still runs.
            scheduler.setError(true);
        }
        scheduler.finishUpload();
    }

    @Override
    public void onSuccess(String response, int responseCode) {
        super.onSuccess(response, responseCode);
        // Success sets the uploaded flag and clears both error flags left by earlier failures.
        scheduler.setUploaded(true);
        scheduler.setHttpError(false);
        scheduler.setError(false);
        scheduler.finishUpload();
    }

    @Override
    public void onErrorResponse(String response, int responseCode) {
        super.onErrorResponse(response, responseCode);
        // An HTTP error response sets only the HTTP error flag; the uploaded and general error
        // flags keep their previous values.
        scheduler.setHttpError(true);
        scheduler.finishUpload();
    }
}
