/*
 * Looks up the system USB manager from the given context on construction and keeps it along with
 * the context; no other behaviour is defined here.
 */
package com.brarera.iqossdk.connection.manager;

import android.content.Context;
import android.hardware.usb.UsbManager;

/**
 * {@link UsbHelper} USB manager helper class
 */
class UsbHelper {
    private static final String TAG = "c";
    private final String usbPermissionAction = "com.example.androidusbpoc.USB_PERMISSION";
    private UsbManager usbManager;
    private Context context;

    UsbHelper(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}
