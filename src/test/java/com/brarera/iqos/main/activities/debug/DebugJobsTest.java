/*
 * Robolectric tests of DebugModeActivity and of the two configuration tools it opens. setUp
 * prepares the web test support and clears the debug settings that AppPreferences keeps in memory;
 * after each test, signOut clears the credentials and token that SettingsStore keeps in memory.
 * signIn gets a real token through a ConsumerTermsRequest, so the tests can see the debug screen
 * drop that token when the environment or the test user changes. The validation test writes a
 * modified configuration.json where the downloaded configuration is read from, turns off the
 * embedded configuration, and resets ConfigManager. ConfigValidationActivity and
 * ScreenAnalyzerActivity then report on that file.
 */
package com.brarera.iqos.main.activities.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brarera.iqos.Tap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ConfigStore;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.WebTestSupport.Result;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.main.activities.debug.config_validation.ConfigValidationActivity;
import com.brarera.iqos.main.activities.debug.screen_analyzer.ScreenAnalyzerActivity;
import com.brarera.store.PMIAPPM05578.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * The debug screen and the configuration validation it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {

    /**
     * Read from Robolectric in setUp and used for assets, strings and the requests.
     */
    private Application app;

    @Before
    public void setUp() {
        // The backend it returns is not needed here; the call is made so that requests such as the
        // terms request get answers.
        WebTestSupport.prepare();
        app = RuntimeEnvironment.getApplication();
        // The preferences keep the debug settings in memory across tests.
        AppPreferences.getInstance().setDebugModeSettings(null);
    }

    /** The settings store keeps the session in memory, past the end of a test. */
    @After
    public void signOut() {
        // Both the credentials and the token are cleared, because a leftover token would break the
        // hasAuthToken checks in the next test.
        SettingsStore.getInstance().setCredentials(null, null);
        SettingsStore.getInstance().setAuthToken(null);
    }

    /**
     * Uses the terms request as the sign-in path: the credentials must be stored first, since the
     * request carries no user of its own.
     */
    private void signIn() throws Exception {
        SettingsStore.getInstance().setCredentials("ann@example.com", "secret");
        Result terms = new Result();
        new ConsumerTermsRequest(terms, app).execute();
        // await blocks until the request reports, so the token check that follows does not race
        // it.
        assertEquals(200, terms.await().code);
        assertTrue(SettingsStore.getInstance().hasAuthToken());
    }

    /**
     * Robolectric's started-activity queue is consumed one intent per call, so each tap is checked
     * against the intent it alone started.
     */
    private static String started(DebugModeActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theDebugScreenSwitchesEnvironmentAndTestUserAndOpensItsTools() throws Exception {
        signIn();
        DebugModeActivity activity = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
        // The environment list starts on the store entry.
        assertEquals("STORE", activity.getEnvironmentSpinner().getSelectedItem());
        // Position 1 is the PRD environment, as the next assertion confirms.
        activity.getEnvironmentSpinner().setSelection(1);
        // The selection listener runs on the main looper, and this idle lets it run before the
        // effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PRD", DebugSettings.loadSettings().getEnvironment());
        assertNotNull(ConfigManager.getInstance().getStoreConfig());
        // Switching the environment discards the session token.
        assertFalse(SettingsStore.getInstance().hasAuthToken());

        // Signing in again gives the add-user path a token it can be seen to drop.
        signIn();
        Tap.tap(activity.findViewById(R.id.add_user_button));
        shadowOf(Looper.getMainLooper()).idle();
        // The add-user button shows an AlertDialog, and Robolectric keeps a handle on the latest
        // one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.login)).setText("tester@example.com");
        ((EditText) dialog.findViewById(R.id.password)).setText("pass");
        Tap.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tester@example.com", SettingsStore.getInstance().getUsername());
        assertEquals("pass", SettingsStore.getInstance().getPassword());
        // A new test user replaces the stored credentials and drops the token of the previous
        // session.
        assertFalse(SettingsStore.getInstance().hasAuthToken());
        // Users are listed as the user name and the password separated by a newline.
        assertEquals("tester@example.com\npass", activity.getUserSpinner().getSelectedItem());
        assertTrue(activity.getDeleteUserButton().isEnabled());

        Tap.tap(activity.findViewById(R.id.logs_button));
        assertEquals(LogsActivity.class.getName(), started(activity));
        Tap.tap(activity.findViewById(R.id.configuration_validation_button));
        assertEquals(ConfigValidationActivity.class.getName(), started(activity));
        Tap.tap(activity.findViewById(R.id.screen_analyzer_button));
        assertEquals(ScreenAnalyzerActivity.class.getName(), started(activity));

        // A log line written before LogsActivity starts should appear in its text view in the
        // "I/tag: message" form.
        DebugLogger.logInfo("Debug", "one line");
        LogsActivity logs = Robolectric.buildActivity(LogsActivity.class).setup().get();
        assertTrue(((TextView) logs.findViewById(R.id.logs_text)).getText().toString().contains("I/Debug: one line"));
    }

    /** The lines the report lists under one screen's name. */
    private static Set<String> screenLines(String report, String screen) {
        // A TreeSet removes duplicates and ignores order, so the comparison below does not depend
        // on the report's line order.
        Set<String> lines = new TreeSet<>();
        boolean inside = false;
        for (String line : report.split("\n")) {
            // A line without leading indentation is a screen heading; it turns the collection on
            // only when it equals the screen name exactly.
            if (!line.startsWith(" ")) {
                inside = line.equals(screen);
            } else if (inside) {
                // Indented lines belong to the current heading. For "SOFT_GATE\n  Missing:
                // X\nOTHER\n  Missing: Y" with screen "SOFT_GATE", the result is {"Missing: X"}.
                lines.add(line.trim());
            }
        }
        return lines;
    }

    @Test
    public void configValidationListsTheKeysAScreenMissesAndTheOnesItDoesNotExpect() throws Exception {
        // Starts from the configuration embedded in the app's assets, so that every other screen
        // stays as shipped.
        JsonObject configuration = new JsonParser().parse(
                IOUtils.toString(app.getAssets().open("configuration.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The SOFT_GATE entry keeps four of its keys, lacks three others, and gains one key the
        // screen does not define.
        JsonObject softGate = new JsonObject();
        softGate.add("TITLE_TEXT", new JsonObject());
        softGate.add("CONFIRM_BUTTON", new JsonObject());
        softGate.add("DECLINE_BUTTON", new JsonObject());
        softGate.add("BOTTOM_TEXT", new JsonObject());
        softGate.addProperty("EXTRA_TEXT", "x");
        // Adding under an existing name replaces the shipped SOFT_GATE entry.
        configuration.getAsJsonObject("configuration").getAsJsonObject("entries").add("SOFT_GATE", softGate);
        File downloaded = ConfigStore.getInstance().getConfigFile(app, "configuration.json", false);
        FileUtils.writeStringToFile(downloaded, configuration.toString(), StandardCharsets.UTF_8);
        // The embedded file must be switched off, or the reset below would read the assets again
        // instead of the written file.
        AppPreferences.getInstance().setUseEmbeddedConf(false);
        // The reset runs after the file is written, so the manager loads the modified
        // configuration.
        ConfigManager.getInstance().reset(app);

        ConfigValidationActivity validation = Robolectric.buildActivity(ConfigValidationActivity.class).setup().get();
        String report = ((TextView) validation.findViewById(R.id.validation_text)).getText().toString();
        // The report lists the three expected keys the entry lacks and the one extra key.
        assertEquals(new TreeSet<>(Arrays.asList("Missing: BACKGROUND", "Missing: DESCRIPTION_TEXT", "Missing: TITLE_IMAGE",
                "Unexpected: EXTRA_TEXT")), screenLines(report, "SOFT_GATE"));

        ScreenAnalyzerActivity analyzer = Robolectric.buildActivity(ScreenAnalyzerActivity.class).setup().get();
        TextView result = analyzer.findViewById(R.id.analyzer_result_text);
        ((EditText) analyzer.findViewById(R.id.screen_name_edit)).setText("SOFT_GATE");
        Tap.tap(analyzer.findViewById(R.id.analyze_button));
        // The analyzer gives the same finding for one screen named by hand.
        assertTrue(result.getText().toString().contains("Missing: DESCRIPTION_TEXT"));
        ((EditText) analyzer.findViewById(R.id.screen_name_edit)).setText("PROFILE_ABOUT");
        Tap.tap(analyzer.findViewById(R.id.analyze_button));
        // A screen name with no loaded entry gives the "not loaded" string in place of a report.
        assertEquals(app.getString(R.string.screen_analyzer_not_loaded), result.getText().toString());
    }
}
