/*
 * Reports the outcome of a device upload as a "deviceUpload" event with a text status.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

public class DeviceUploadEvent implements AnalyticsEvent {

    private final Bundle bundle = new Bundle();

    public DeviceUploadEvent(UploadStatus status) {
        String statusParam = null;
        // Each of the three statuses has a label; a null status throws NullPointerException at the
        // switch.
        switch (status) {
            case UPLOADED:
                statusParam = "Uploaded";
                break;
            case HTTP_ERROR:
                statusParam = "HTTP error";
                break;
            case ERROR:
                statusParam = "Error";
                break;

        }

        bundle.putString("uploadStatus", statusParam);
    }

    @Override
    public String getName() {
        return "deviceUpload";
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public enum UploadStatus {
        UPLOADED, HTTP_ERROR, ERROR
    }
}
