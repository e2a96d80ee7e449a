/*
 * Reports a device registration action, labelled in text, together with the charger count at
 * construction time.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

import com.brarera.iqos.reader.utils.DeviceManager;

public class DeviceRegistrationEvent implements AnalyticsEvent {

    private final Bundle bundle = new Bundle();

    public DeviceRegistrationEvent(RegistrationAction action) {

        String deviceActionParam = null;

        // Each of the five actions has a label, so deviceAction is never null for a non-null
        // action; a null action throws NullPointerException at the switch.
        switch (action) {
            case ADD:
                deviceActionParam = "Add";
                break;
            case REMOVE:
                deviceActionParam = "Remove";
                break;
            case UPDATE:
                deviceActionParam = "Update";
                break;
            case REGISTERED:
                deviceActionParam = "Registered";
                break;
            case REGISTRATION_ERROR:
                deviceActionParam = "Registration error";
                break;


        }

        bundle.putString("deviceAction", deviceActionParam);
        // The charger count is read once here and stored as a decimal string, e.g. 2 becomes "2".
        bundle.putString("devicePairing", Integer.toString(DeviceManager.getInstance().getChargerCount()));
    }

    @Override
    public String getName() {
        return "deviceRegistration";
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public enum RegistrationAction {
        REGISTERED, REGISTRATION_ERROR, UPDATE, REMOVE, ADD

    }

}
