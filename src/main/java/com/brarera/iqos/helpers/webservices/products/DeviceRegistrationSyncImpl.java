/*
 * A concrete DeviceRegistrationSync that adds only a constructor, so the abstract sync callback
 * can be instantiated.
 */
package com.brarera.iqos.helpers.webservices.products;

import android.content.Context;

public class DeviceRegistrationSyncImpl extends DeviceRegistrationSync {
    private static final String LOG_TAG = "b";

    public DeviceRegistrationSyncImpl(Context context) {
        super(context);
    }

}
