/*
 * Fixed build and environment switches. The string comparisons are between constants, so isStore
 * returns true while isStaging, isQas, isPrd, isAlpha, isRetail and isRnd return false, as do the
 * other constant flags. Only isDebugMenuEnabled varies at run time, reading the saved debug
 * settings.
 */
package com.brarera.iqos.helpers;

import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.main.activities.debug.DebugSettings;

public class BuildFlags {

	public static boolean isBetaBuild() {
		return false;
	}

	public static boolean isMockEnabled() {
		return false;
	}

	public static boolean isStaging() {
		return "STAGING".equals("STORE");
	}

    public static boolean isQas() {
        return "QAS".equals("STORE");
	}

    public static boolean isPrd() {
        return "PRD".equals("STORE");
    }

    public static boolean isStore() {
        return "STORE".equals("STORE");
    }

	public static boolean isDebugLogging() {
		return false;
	}

	/**
	 * False when no debug settings are stored; otherwise follows their embedded-configuration
	 * option.
	 */
	public static boolean isDebugMenuEnabled() {
		DebugSettings debugSettings = AppPreferences.getInstance().getDebugModeSettings();
		return (debugSettings != null && debugSettings.isUseEmbeddedConfiguration());
	}


	public static boolean isAlpha() {
		return "ALPHA".equals("utility");
	}

    public static boolean isRetail() {
        return "retail".equals("utility");
    }

    public static boolean isRnd() {
        return "rnd".equalsIgnoreCase("utility");
    }

    public static boolean isTestMode() {
        return false;
    }

}
