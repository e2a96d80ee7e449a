/*
 * Each map pin category pairs a string key with two drawable resource ids, one for the normal pin
 * and one returned as the scaled pin. Several categories reuse the same pair of drawables, so a
 * drawable id cannot be mapped back to a single type; only the key tells them apart.
 */
package com.brarera.iqos.map;

import com.brarera.store.PMIAPPM05578.R;

public enum MapPinType {

    TYPE_DEVICES("IsDevices", R.drawable.pin_devices, R.drawable.selected_devices),
    TYPE_HEATSTICKS("IsHeatsticks", R.drawable.pin_heets_2, R.drawable.selected_heets),
    TYPE_ACCESSORIES("IsAccessories", R.drawable.pin_q, R.drawable.selected_q),
    TYPE_FRIENDLY_PLACE("IsFriendlyPlace", R.drawable.pin_coffee, R.drawable.selected_coffee),
    TYPE_SERVICE_CENTER("IsServiceCenter", R.drawable.pin_q, R.drawable.selected_q),
    TYPE_APPOINTMENT("IsAppointment", R.drawable.pin_q, R.drawable.selected_q),
    TYPE_PICKUP_POINT("IsPickupPoint", R.drawable.pin_q, R.drawable.selected_q),
    TYPE_DESIGN_MYIQOS("IsDesignMyIqos", R.drawable.pin_q, R.drawable.selected_q);

    /**
     * No lookup from key to constant exists here, so callers match a key by comparing it with
     * getKey on each constant.
     */
    private final String key;
    private final int normalPin;
    private final int scaledPin;

    MapPinType(String key, int normalPin, int scaledPin) {
        this.key = key;
        this.normalPin = normalPin;
        this.scaledPin = scaledPin;
    }

    public String getKey() {
        return key;
    }

    public int getNormalPin() {
        return normalPin;
    }

    public int getScaledPin() {
        return scaledPin;
    }

}
