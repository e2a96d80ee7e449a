/*
 * Decides from a charger's product type, software version and remote feature flags whether
 * features of the device detail screen apply to it. Every check is a static method that returns
 * false for a null charger. Cleaning and extended haptics also require a ConfigManager flag, which
 * is checked before the product type, while preheat and heat depend only on type and version.
 * Product types not listed in a switch end up false.
 */
package com.brarera.iqos.main.fragments.device.detail;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.reader.storage.device.ChargerDevice;

public class DeviceFeatures {

    public static String TAG = DeviceFeatures.class.getSimpleName();

    /**
     * For the ORDINARY_2_4 variants the major version must be above 2, or it must be exactly 2
     * with a minor version of at least 3. For example, 2.3.0 gives 2>=2, 3>=3 and 0>=0, so true;
     * 2.2.9 fails on the minor check, so false; 3.0.0 passes on the major version alone. SOYUZ is
     * available whenever the flag is on, and CORTEZ is not listed, so it gets false.
     */
    public static boolean isCleaningAvailable(ChargerDevice charger) {
        boolean isAvailable = false;
        if(charger == null) return false;

        // The flag check runs before the switch, so with IS_CLEANING_ENABLED off even SOYUZ
        // reports false.
        if (!ConfigManager.getInstance().isFeatureOn("IS_CLEANING_ENABLED")) {
            return false;
        }

        switch (charger.getProductType()) {
            case ORDINARY_2_4:
            case ORDINARY_2_4_SMT:
            case ORDINARY_2_4_DEV:
                ChargerDevice.SoftwareVersion version = charger.getSoftwareVersion();
                isAvailable = version.getMajor() > 2 || (version.getMajor() >= 2 && version.getMinor() >= 3 && version.getPatch() >= 0);
            break;
            case SOYUZ:
                return true;
        }

        return isAvailable;
    }

    /**
     * Same version rule as cleaning but with a minor version of at least 2, so 2.2.0 qualifies
     * here but not for cleaning. SOYUZ and CORTEZ return true with no version or flag check.
     */
    public static boolean isPreheatAvailable(ChargerDevice charger) {
        boolean isAvailable = false;
        if(charger == null) return false;

        switch (charger.getProductType()) {
            case ORDINARY_2_4:
            case ORDINARY_2_4_SMT:
            case ORDINARY_2_4_DEV:
                ChargerDevice.SoftwareVersion version = charger.getSoftwareVersion();
                isAvailable = version.getMajor() > 2 || (version.getMajor() >= 2 && version.getMinor() >= 2 && version.getPatch() >= 0);
                break;
            case SOYUZ:
            case CORTEZ:
                return true;
        }

        return isAvailable;
    }

    /**
     * Same logic as isPreheatAvailable: the same product types, the same 2.2 threshold and no
     * feature flag.
     */
    public static boolean isHeatAvailable(ChargerDevice charger) {
        boolean isAvailable = false;
        if(charger == null) return false;

        switch (charger.getProductType()) {
            case ORDINARY_2_4:
            case ORDINARY_2_4_SMT:
            case ORDINARY_2_4_DEV:
                ChargerDevice.SoftwareVersion version = charger.getSoftwareVersion();
                isAvailable = version.getMajor() > 2 || (version.getMajor() >= 2 && version.getMinor() >= 2 && version.getPatch() >= 0);
                break;
            case SOYUZ:
            case CORTEZ:
                return true;
        }

        return isAvailable;
    }

    /**
     * Needs both a non-null charger and the EXTENDED_HAPTIC_PROFILE_SETTINGS flag. Only SOYUZ,
     * CORTEZ and VESPUCCI qualify, so the ORDINARY_2_4 variants never do, whatever their version.
     */
    public static boolean isExtendedHapticAvailable(ChargerDevice charger) {
        if (charger == null || !ConfigManager.getInstance().isFeatureOn("EXTENDED_HAPTIC_PROFILE_SETTINGS")) {
            return false;
        }

        switch (charger.getProductType()) {
            case SOYUZ:
            case CORTEZ:
            case VESPUCCI:
                return true;
        }

        return false;
    }

    /**
     * Live find vibrates the holder, so only chargers with a separate holder can do it.
     */
    public static boolean supportsFindHolder(ChargerDevice charger) {
        return hasSeparateHolder(charger);
    }

    /**
     * The holder-charged vibration is a setting of the separate holder (holder attributes on
     * SOYUZ, a status on the others).
     */
    public static boolean supportsHolderChargedVibration(ChargerDevice charger) {
        return hasSeparateHolder(charger);
    }

    /**
     * Shared by both holder checks. The three ORDINARY_2_4 variants, CORTEZ and SOYUZ return true;
     * any other type, VESPUCCI included, returns false.
     */
    private static boolean hasSeparateHolder(ChargerDevice charger) {
        if (charger == null) return false;
        switch (charger.getProductType()) {
            case ORDINARY_2_4:
            case ORDINARY_2_4_SMT:
            case ORDINARY_2_4_DEV:
            case CORTEZ:
            case SOYUZ:
                return true;
        }
        return false;
    }
}
