/*
 * Robolectric tests that check the start-up rules against the shared ConfigManager singleton. Each
 * test gets the application and the singleton in setUp. A test that needs downloaded settings
 * writes them as the country package's settings.json in the downloaded configuration directory and
 * loads them through downloadedSettings. After each test, dropSettings deletes that same file and
 * resets the manager, so one test's settings do not reach the next. The later tests build
 * throwaway activities to see which screen SectionNavigator opens first, and check the fragment
 * each FragmentFactory key yields.
 */
package com.brarera.iqos.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.brarera.iqos.helpers.SectionNavigator;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.navigation.FragmentFactory;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.main.fragments.InvalidSectionFragment;
import com.brarera.iqos.main.fragments.device.list.DeviceListFragment;
import com.brarera.iqos.main.fragments.support.devicechooser.DeviceChooserSupportFragment;
import com.brarera.iqos.main.fragments.softgate.SoftGateFragment;
import com.brarera.store.PMIAPPM05578.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The rules the start rests on: ConfigManager's text, default and feature lookups,
 * SectionNavigator's start screen and FragmentFactory's keys.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    /**
     * Taken from Robolectric in setUp and passed to ConfigManager.reset after each test.
     */
    private Application app;
    /**
     * The ConfigManager singleton, so every test and the teardown act on the same instance.
     */
    private ConfigManager config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = ConfigManager.getInstance();
    }

    @After
    public void dropSettings() {
        // This must be the exact path downloadedSettings writes to, or a later test would load the
        // settings of an earlier one.
        new File(ConfigStore.getInstance().getFile("configuration/downloaded/"), ConfigStore.getPackageDir() + "settings.json").delete();
        // The reset comes after the delete, so the manager is rebuilt while no downloaded settings
        // file exists.
        config.reset(app);
    }

    /** Writes the country package's settings as a download would, and loads them. */
    private void downloadedSettings(String json) throws IOException {
        // Built the same way as in dropSettings: the downloaded directory from ConfigStore plus
        // the package directory prefix and the file name.
        File file = new File(ConfigStore.getInstance().getFile("configuration/downloaded/"), ConfigStore.getPackageDir() + "settings.json");
        // The downloaded directory may not exist yet in a fresh sandbox, and FileWriter would fail
        // without it.
        file.getParentFile().mkdirs();
        // Try-with-resources closes, and so flushes, the file before loadSettings reads it.
        try (Writer writer = new FileWriter(file)) {
            writer.write(json);
        }
        // A malformed JSON string fails here, at the load, rather than in a later assertion.
        assertTrue(config.loadSettings());
    }

    @Test
    public void textsComeFromAppStringsOnlyUntilALanguageIsChosenAndAMissingKeyShowsItself() {
        // Text lookups need an activity registered with ActivityContextHelper, so a real one is
        // built and set up first.
        ActivityContextHelper.setActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertEquals("OK", config.getText("POPUP_OK"));
        assertEquals("Companion", config.getText("app_name"));
        // A key with no text comes back unchanged, so a missing string shows on screen as its own
        // key.
        assertEquals("NO_SUCH_TEXT", config.getText("NO_SUCH_TEXT"));
        // Once a language is set, getText stops falling back to the app's strings: app_name then
        // comes back as its key, while getString still resolves POPUP_OK.
        SettingsStore.getInstance().setLanguage("en");
        assertEquals("app_name", config.getText("app_name"));
        assertEquals("OK", config.getString("POPUP_OK"));
    }

    @Test
    public void downloadedDefaultsOverrideTheBaseConfigurationUnlessNull() throws IOException {
        // With nothing downloaded, the value comes from the base configuration.
        assertEquals("SOFT_GATE", config.getDefaultValue("AGE_VERIFICATION_SCREEN"));
        // The downloaded DEFAULTS section overrides one key, sets another to JSON null, and adds a
        // third.
        downloadedSettings("{\"settings\": {\"DEFAULTS\": {\"AGE_VERIFICATION_SCREEN\": \"SELECTOR\","
                + " \"DEFAULT_LOCALIZATION\": null, \"SOFT_GATE_TIME_INTERVAL\": \"5\"}}}");
        assertEquals("SELECTOR", config.getDefaultValue("AGE_VERIFICATION_SCREEN"));
        // The JSON null does not replace the base default, so DEFAULT_LOCALIZATION stays "en".
        assertEquals("en", config.getDefaultValue("DEFAULT_LOCALIZATION"));
        // getProperty also finds a downloaded default, and returns it as the string "5", not as a
        // number.
        assertEquals("5", config.getProperty("SOFT_GATE_TIME_INTERVAL"));
    }

    @Test
    public void featuresAreOnOnlyForABooleanTrueInTheDownloadedSettings() throws IOException {
        // Before any download, the feature is off and the flag map is empty, not null.
        assertFalse(config.isFeatureOn("FIRMWARE_UPDATE_PRESENCE"));
        assertTrue(config.getFeatureFlags().isEmpty());
        // TOGGLES, FEATURES and FEATURE_FLAGS are separate sections, and each is read by its own
        // method.
        downloadedSettings("{\"settings\": {\"TOGGLES\": {\"FIRMWARE_UPDATE_PRESENCE\": true, \"IS_GROUP_ERRORS\": \"true\"},"
                + " \"FEATURES\": {\"IS_CLEANING_ENABLED\": true}, \"FEATURE_FLAGS\": {\"NEW_MENU\": true}}}");
        assertTrue(config.isFeatureOn("FIRMWARE_UPDATE_PRESENCE"));
        // The string "true" does not switch a toggle on; only a JSON boolean true does.
        assertFalse(config.isFeatureOn("IS_GROUP_ERRORS"));
        assertTrue(config.isFeatureEnabled("IS_CLEANING_ENABLED"));
        // isFeatureEnabled reads FEATURES only, so a key that is on under TOGGLES still reads as
        // disabled here.
        assertFalse(config.isFeatureEnabled("FIRMWARE_UPDATE_PRESENCE"));
        assertEquals(Boolean.TRUE, config.getFeatureFlags().get("NEW_MENU"));
    }

    /**
     * Each call builds a fresh host activity, so every result reflects the settings loaded at that
     * moment.
     */
    private FragmentManager startScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // The layout supplies the R.id.holder container that the start screen's fragment goes
        // into.
        host.setContentView(R.layout.simple_screen);
        FragmentManager fragments = host.getSupportFragmentManager();
        new SectionNavigator(fragments).openStartScreen();
        // The navigator's commit is asynchronous, and without this the back stack would still be
        // empty when it is read.
        fragments.executePendingTransactions();
        return fragments;
    }

    @Test
    public void theStartScreenIsTheDeviceListUnlessSignInIsMandatoryWithoutAToken() throws IOException {
        FragmentManager fragments = startScreen();
        assertEquals("DEVICE_LIST", fragments.getBackStackEntryAt(0).getName());

        // This JSON puts LOGIN_SCREEN_SETTINGS at the top level, not under "settings".
        downloadedSettings("{\"LOGIN_SCREEN_SETTINGS\": {\"SIGN_IN_MANDATORY\": true}}");
        // Sign-in is now mandatory and the test holds no token, so the first entry becomes
        // PRE_SIGN_IN.
        assertEquals("PRE_SIGN_IN", startScreen().getBackStackEntryAt(0).getName());

        downloadedSettings("{\"LOGIN_SCREEN_SETTINGS\": {\"SIGN_IN_MANDATORY\": true, \"SHOULD_SKIP_PRE_SIGN_IN\": true}}");
        fragments = startScreen();
        assertEquals("SIGN_IN", fragments.getBackStackEntryAt(0).getName());
        // getBoolean defaults to true, so this fails both when the argument is missing and when it
        // is true; it passes only if SIGN_IN received an explicit false.
        assertFalse(fragments.findFragmentById(R.id.holder).getArguments().getBoolean("SING_IN_TOOLBAR_VISIBLE", true));
    }

    @Test
    public void screenKeysMapToTheirFragmentsAndCarryTheConfigSection() {
        assertTrue(FragmentFactory.createFragment("DEVICE_LIST", null) instanceof DeviceListFragment);
        assertTrue(FragmentFactory.createFragment("SOFT_GATE", null) instanceof SoftGateFragment);
        assertTrue(FragmentFactory.createFragment("DEVICE_CHOOSER_SUPPORT", null) instanceof DeviceChooserSupportFragment);
        // Keys are case-sensitive: lowercase "device_list" falls through to
        // InvalidSectionFragment.
        assertTrue(FragmentFactory.createFragment("device_list", null) instanceof InvalidSectionFragment);
        // With a null section the fragment gets no arguments Bundle at all.
        assertNull(FragmentFactory.createFragment("FAQ", null).getArguments());
        BaseFragment inSection = FragmentFactory.createFragment("FAQ", "FAQ_APP");
        // A given section travels in the arguments under "config_section".
        assertEquals("FAQ_APP", inSection.getArguments().getString("config_section"));
        assertTrue(FragmentFactory.isStoreLocator("STORE_LOCATOR"));
        // A null key is accepted and yields false, without throwing.
        assertFalse(FragmentFactory.isStoreLocator(null));
    }
}
