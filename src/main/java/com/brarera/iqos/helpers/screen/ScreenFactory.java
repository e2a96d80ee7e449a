/*
 * Turns a screen name into the Screen object that checks that part of the config. Most names map
 * to a class of their own built with no argument. Names that share a class pass the name through,
 * and any name of the form QUESTION_ plus digits goes to FaqListContent. EventScreen, HomeScreen,
 * MilestoneScreen and RrpDetailScreen read and check their config section in their constructors,
 * so for those names create already does the work. An unknown name gives null, so callers must
 * check the result before use.
 */
package com.brarera.iqos.helpers.screen;

import com.brarera.iqos.helpers.screen.content.EventScreen;
import com.brarera.iqos.helpers.screen.content.HomeScreen;
import com.brarera.iqos.helpers.screen.content.MilestoneScreen;
import com.brarera.iqos.helpers.screen.content.RrpDetailScreen;
import com.brarera.iqos.helpers.device.DeviceDetailScreen;
import com.brarera.iqos.helpers.device.DeviceEditScreen;
import com.brarera.iqos.helpers.device.DeviceListScreen;
import com.brarera.iqos.helpers.device.ProfileAboutScreen;
import com.brarera.iqos.helpers.device.ProfileInterestsScreen;
import com.brarera.iqos.helpers.device.ProfileSettingsScreen;
import com.brarera.iqos.helpers.faq.FaqListContent;
import com.brarera.iqos.helpers.faq.FaqScreenContent;
import com.brarera.iqos.helpers.faq.FaqVideoListContent;
import com.brarera.iqos.helpers.pairing.BluetoothNamingScreen;
import com.brarera.iqos.helpers.pairing.PairingMilestoneScreen;
import com.brarera.iqos.helpers.pin.EnterPinScreen;
import com.brarera.iqos.helpers.pin.SetupPinScreen;
import com.brarera.iqos.helpers.pin.TermsConditionsScreen;
import com.brarera.iqos.helpers.config.screen.profiling.ProfilingDeviceScreen;
import com.brarera.iqos.helpers.config.screen.profiling.ProfilingDynamicScreen;
import com.brarera.iqos.helpers.config.screen.profiling.ProfilingManageProgressScreen;
import com.brarera.iqos.helpers.config.screen.profiling.ProfilingProgressBarScreen;
import com.brarera.iqos.helpers.config.screen.profiling.ProfilingWelcomeScreen;
import com.brarera.iqos.helpers.softgate.SoftGateFailureScreen;
import com.brarera.iqos.helpers.softgate.SoftGateScreen;
import com.brarera.iqos.helpers.config.screen.storelocator.StoreLocatorScreen;

public class ScreenFactory {
    private static final String TAG = "b";

    /**
     * Private, so no instance can be made from outside; create is static.
     */
    private ScreenFactory() {
        // EMPTY: do nothing
    }

    /**
     * A null screenName throws NullPointerException at the switch, because switching on a String
     * calls its hashCode. Matching is exact and case-sensitive.
     */
    public static Screen create(final String screenName) {
        switch (screenName) {
            case "SOFT_GATE":
                return new SoftGateScreen();
            case "SOFT_GATE_FAILURE":
                return new SoftGateFailureScreen();
            case "DEVICE_LIST":
                return new DeviceListScreen();
            case "DEVICE_DETAIL":
                return new DeviceDetailScreen();
            case "DEVICE_EDIT":
                return new DeviceEditScreen();
            case "PROFILE_SETTINGS":
                return new ProfileSettingsScreen();
            case "PROFILE_ABOUT":
                return new ProfileAboutScreen();
            case "PROFILE_INTERESTS":
                return new ProfileInterestsScreen();
            case "HOME":
                return new HomeScreen();
            case "RRP_DETAIL":
                return new RrpDetailScreen();
            case "EVENT":
                return new EventScreen();
            case "MILESTONE":
                return new MilestoneScreen();
            case "FAQ":
                return new FaqScreenContent();
            // These three names share FaqVideoListContent, which receives the name as its
            // constructor argument.
            case "FAQ_CATEGORY":
            case "SUPPORT_CATEGORY_APP":
            case "SUPPORT_HEETS":
                return new FaqVideoListContent(screenName);
            case "PROFILING_WELCOME":
                return new ProfilingWelcomeScreen();
            case "PROFILING_PROGRESS_BAR":
                return new ProfilingProgressBarScreen();
            case "PROFILING_MANAGE_PROGRESS":
                return new ProfilingManageProgressScreen();
            // Both names share ProfilingDynamicScreen, which is built with the name.
            case "SMOKES_PER_DAY":
            case "COMBUSTIBLE_CONSUMPTION":
                return new ProfilingDynamicScreen(screenName);
            case "PROFILING_DEVICE":
                return new ProfilingDeviceScreen();
            case "PAIR_BLUETOOTH_NAMING":
                return new BluetoothNamingScreen();
            case "PAIRING_MILESTONE":
                return new PairingMilestoneScreen();
            case "ENTER_PIN_SCREEN":
                return new EnterPinScreen();
            case "SETUP_PIN_SCREEN":
                return new SetupPinScreen();
            // The name contains "&" and must be given exactly as written.
            case "TERMS&COND":
                return new TermsConditionsScreen();
            case "STORE_LOCATOR":
                return new StoreLocatorScreen();
        }
        // This is reached only when no case matched. String.matches needs the whole name to match,
        // so "QUESTION_7" and "QUESTION_12" qualify, while "QUESTION_", "QUESTION_1A" and
        // "x_QUESTION_1" do not.
        if (screenName.matches("QUESTION_\\d+")) {
            return new FaqListContent(screenName);
        }
        // Any other name ends here, including one that differs only in letter case, such as
        // "home".
        return null;
    }
}
