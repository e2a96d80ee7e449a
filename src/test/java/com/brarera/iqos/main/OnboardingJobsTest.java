/*
 * Drives onboarding in Robolectric through the app's real activities and fragments while a
 * BackendServer answers their requests. It covers the splash screen, the soft gate's country,
 * language and age steps, the terms summary, sign-in, settings rows, log-out and unauthorised
 * answers. Each test taps views through Tap and waits on the main looper with MainLooper until a
 * condition holds or 20 seconds pass. It reads screen changes from the fragment in R.id.holder or
 * from the intents an activity started, and backend effects from the server's recorded requests.
 * SettingsStore and the default SharedPreferences are shared state that helpers such as
 * pastTheGate and openShell must preset before an activity is built.
 */
package com.brarera.iqos.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.brarera.iqos.MainLooper;
import com.brarera.iqos.Tap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.logout.LogoutManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.WebTestSupport.Result;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.PostConsumerTermsRequest;
import com.brarera.iqos.main.activities.SplashScreenActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.activities.pre_sign_up.PreSignUpActivity;
import com.brarera.iqos.main.fragments.termssummary.TermsSummaryFragment;
import com.brarera.iqos.main.fragments.presignin.PreSignInFragment;
import com.brarera.iqos.main.fragments.question.single.SingleQuestionFragment;
import com.brarera.iqos.main.fragments.selector.SelectorFragment;
import com.brarera.iqos.main.fragments.signin.SignInFragment;
import com.brarera.iqos.main.fragments.softgate.SoftGateFragment;
import com.brarera.iqos.main.fragments.softgate.failure.SoftGateFailureFragment;
import com.brarera.store.PMIAPPM05578.R;
import com.obdefen.support.configurable.views.TermsAndConditionsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Onboarding through the app's own classes, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    /**
     * Server returned by WebTestSupport.prepare; tests count and read its recorded requests to see
     * what the app sent.
     */
    private BackendServer server;
    private Application app;
    /**
     * Singleton shared with the app; setUp clears country and language, so a test that needs them
     * chosen must set them again, as pastTheGate and openShell do.
     */
    private SettingsStore settings;

    @Before
    public void setUp() throws InterruptedException {
        // Requests a previous test left running end before the session is cleared.
        quiet(BackendServer.start());
        // Prepared only after the previous run has gone quiet, so leftover requests don't land in
        // this test's counts.
        server = WebTestSupport.prepare();
        app = RuntimeEnvironment.getApplication();
        settings = SettingsStore.getInstance();
        // With no country and no language, the splash has to send the user through the gate, which
        // openGate relies on.
        settings.setSelectedCountryIso(null);
        settings.setLanguage(null);
    }

    /**
     * Waits until the server's request count stops changing between two looks. Each round advances
     * the main looper 300 ms so queued callbacks can send their requests, then sleeps 300 ms of
     * real time for the network threads. Sizes 5, then 7, then 7 end after the second round. The
     * loop gives up after ten rounds, about three seconds of sleep, even if requests are still
     * arriving.
     */
    private static void quiet(BackendServer running) throws InterruptedException {
        int seen;
        int waits = 0;
        do {
            seen = running.requests().size();
            idle(300);
            Thread.sleep(300);
        } while (running.requests().size() != seen && ++waits < 10);
    }

    /**
     * Runs main-looper tasks due within this span of simulated time; 0 runs only what is already
     * due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Every wait in this class shares the 20000 ms limit passed to MainLooper.waitFor.
     */
    private static void waitFor(BooleanSupplier done) {
        MainLooper.waitFor(done, 20000);
    }

    /**
     * Flushes due main-looper work first, so a fragment transaction just committed is applied
     * before the holder is read; null when the holder is empty.
     */
    private static Fragment shown(FragmentActivity activity) {
        idle(0);
        return activity.getSupportFragmentManager().findFragmentById(R.id.holder);
    }

    /**
     * Peeks without consuming, so startedFrom can still take the same intent; null when nothing
     * was started or the intent has no component, as for implicit intents.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The splash may be started again in between (a pending-terms refresh); the screen asked for counts. */
    private static Intent startedFrom(Activity activity, Class<?> next) {
        // One-element array so the lambda can hand back its result, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so non-matching ones, such as
            // a restart of the splash, are dropped rather than seen on every poll; the loop stops
            // at the first match.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null && next.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A fresh install from the store: the splash fetches the meta configuration and opens the gate. */
    private PreSignUpActivity openGate() {
        // Marks the store as installer; without this the splash shows the unverified-source popup
        // instead, as StartJobsTest shows.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The network country is what the gate preselects; ageCheck later asserts it as gb.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The gate is built from the intent the splash started, so it gets the same extras.
        Intent next = startedFrom(splash, PreSignUpActivity.class);
        PreSignUpActivity gate = Robolectric.buildActivity(PreSignUpActivity.class, next).setup().get();
        assertTrue(shown(gate) instanceof SoftGateFragment);
        return gate;
    }

    /** Country and language chosen and the gate passed before. */
    private ActivityController<PreSignUpActivity> pastTheGate() {
        // Written with commit, which is synchronous, so the activity built below reads the flag;
        // false keeps the gate from showing.
        prefs().edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).commit();
        settings.setSelectedCountryIso("GB");
        settings.setLanguage("en");
        // Returns the controller rather than the activity, so a test can pause and resume it.
        return Robolectric.buildActivity(PreSignUpActivity.class).setup();
    }

    /** Country and language chosen before: the splash fetches the package and opens the shell. */
    private GlobalActivity openShell(boolean withPendingTerms) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        prefs().edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).commit();
        settings.setSelectedCountryIso("GB");
        settings.setLanguage("en");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = startedFrom(splash, GlobalActivity.class);
        // The splash has stored the terms response by now; clearing it opens the shell on its
        // normal screens, while keeping it makes the shell open the terms summary, as
        // pendingTermsBlockTheShellUntilAccepted checks.
        if (!withPendingTerms) {
            settings.setTermsResponse(null);
        }
        return Robolectric.buildActivity(GlobalActivity.class, next).setup().get();
    }

    /**
     * Stores credentials, then runs an authorised request so the app signs in with them; the wait
     * ends once a token is stored.
     */
    private void signedIn() {
        settings.setCredentials("ann@example.com", "secret");
        // Cleared so that hasAuthToken reports only the token the request below obtains.
        settings.setAuthToken(null);
        new ConsumerTermsRequest(new Result(), app).execute();
        waitFor(settings::hasAuthToken);
    }

    /**
     * Counts the analytics log lines for the legal-age event in the log Robolectric captures.
     */
    private static long legalAgeEvents() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("event gatewayLegalAge")).count();
    }

    /** The network's country is taken and its package fetched; English is picked from its two languages. */
    private SoftGateFragment ageCheck(PreSignUpActivity gate) {
        SoftGateFragment screen = (SoftGateFragment) shown(gate);
        // Waits until the country package has been requested and no AnimatedProgressFragment is
        // attached, so the country step can take taps.
        waitFor(() -> server.countRequests("utility_package_redesign.zip") > 0
                && gate.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AnimatedProgressFragment));
        // Lower-cased because settings elsewhere hold the code upper-case, while the network gave
        // gb.
        assertEquals("gb", settings.getSelectedCountryIso().toLowerCase());
        // Two seconds of looper time let delayed work of the step, such as its animations, run
        // before the next tap.
        idle(2000);
        Tap.tap(screen.countryNextButton());
        idle(2000);
        // The selector opens a dialog; its list is read from the latest dialog.
        Tap.tap(gate.findViewById(R.id.language_selector));
        idle(500);
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Sorted by name: Deutsch, English.
        Tap.tap(languages.getChildAt(1));
        // Picking a row stores the language; the wait covers any delay before it is saved.
        waitFor(() -> "en".equals(settings.getLanguage()));
        idle(2000);
        Tap.tap(screen.languageNextButton());
        idle(2000);
        return screen;
    }

    @Test
    public void notSignedInTheRunFromTheLauncherReachesTheDeviceListOnFewTokensAndOffersSignIn() throws InterruptedException {
        PreSignUpActivity gate = openGate();
        Tap.tap(ageCheck(gate).acceptButton());
        // Accepting moves the gate on to the terms summary.
        waitFor(() -> shown(gate) instanceof TermsSummaryFragment);
        // Accepting logged the legal-age event exactly once.
        assertEquals(1, legalAgeEvents());
        TermsSummaryFragment terms = (TermsSummaryFragment) shown(gate);
        idle(500);
        ViewGroup boxes = (ViewGroup) terms.getCheckboxContainer();
        // The first two boxes are the ones that enable Next, as
        // termsSummaryKeepsNextOffUntilEveryMandatoryConsentAndPostsTheAccepted shows.
        Tap.tap(boxes.getChildAt(0).findViewById(R.id.checkbox));
        Tap.tap(boxes.getChildAt(1).findViewById(R.id.checkbox));
        // "Share usage data" is left unticked.
        assertEquals("Share usage data to improve the app", Tap.text(boxes.getChildAt(2).findViewById(R.id.checkbox_text)));
        Tap.tap(terms.getNextButton());
        // The shell is built from the intent the gate started, as the system would.
        GlobalActivity shell = Robolectric.buildActivity(GlobalActivity.class, startedFrom(gate, GlobalActivity.class)).setup().get();
        // Device registration is awaited and the remaining requests are let finish, so the token
        // count below is final.
        waitFor(() -> server.lastRequest("/RegisterMobileDevice") != null);
        quiet(server);
        // More than four token requests during this whole start fails the test.
        assertTrue(server.countRequests("/token") <= 4);

        Tap.tap(shell.findViewById(R.id.hamburger_icon));
        MainLooper.frames(shell, 1000);
        ListView menu = shell.findViewById(R.id.navigation_list);
        // Row 3 offering Sign in shows that the user is still signed out.
        assertEquals("Sign in", Tap.text(menu.getChildAt(3).findViewById(R.id.title)));

        // Usage data not shared: analytics collection is off and the settings switch shows it.
        assertFalse(settings.isGaDataSendingEnabled());
        // Row 4 opens the settings screen, whose content the next lines read.
        Tap.item(menu, 4);
        MainLooper.frames(shell, 1000);
        // Tap.shown fetches the switch by its tag, and the switch mirrors the setting, so it is
        // unchecked.
        assertFalse(((CompoundButton) Tap.shown(shell.findViewById(R.id.settings_content).findViewWithTag("switch_send_ga_data"))).isChecked());
    }

    @Test
    public void ageGateDeclinedFinishesWithoutPassingTheGate() {
        PreSignUpActivity gate = openGate();
        // Declining ends the gate activity itself rather than moving to another screen.
        Tap.tap(ageCheck(gate).declineButton());
        assertTrue(gate.isFinishing());
        assertEquals(1, legalAgeEvents());
        // The flag was never written, so the default true is read back: the gate still shows next
        // time.
        assertTrue(prefs().getBoolean("SHOULD_SHOW_SOFT_GATE_KEY", true));
    }

    @Test
    public void failureScreenReportsTheDeclinedAgeAndGoesBack() {
        PreSignUpActivity gate = openGate();
        // Going straight to the failure screen by its section name logs the legal-age event just
        // as a decline would.
        gate.navigateTo("SOFT_GATE_FAILURE", null);
        assertTrue(shown(gate) instanceof SoftGateFailureFragment);
        assertEquals(1, legalAgeEvents());

        // The back button on the failure screen goes back to the gate.
        Tap.tap(gate.findViewById(R.id.soft_gate_failure_back_button));
        assertTrue(shown(gate) instanceof SoftGateFragment);
    }

    @Test
    public void gateComesBackOnlyAfterItsInterval() {
        ActivityController<PreSignUpActivity> controller = pastTheGate();
        // After the gate has been passed, the holder is empty.
        assertNull(shown(controller.get()));

        // Interval "5" minutes: four minutes away keeps the gate off, six bring it back.
        controller.pause();
        // Written while paused, so resume reads the new launch time.
        prefs().edit().putLong("SOFT_GATE_LAUNCH_TIME", System.currentTimeMillis() - 4 * 60000).commit();
        controller.resume();
        // The gate stays off four minutes after launch.
        assertNull(shown(controller.get()));

        controller.pause();
        prefs().edit().putLong("SOFT_GATE_LAUNCH_TIME", System.currentTimeMillis() - 6 * 60000).commit();
        // Not signed in, the anonymous token that requests fetch doesn't keep the gate away.
        new ConsumerTermsRequest(new Result(), app).execute();
        // Waits for the anonymous token so that the due check runs with a token present.
        waitFor(() -> settings.getAuthToken() != null);
        controller.resume();
        // Six minutes after launch, the gate comes back.
        assertTrue(shown(controller.get()) instanceof SoftGateFragment);

        // Once the first login is marked done, the helper reports the gate as not due even though
        // the launch time is six minutes back.
        prefs().edit().putBoolean("IS_FIRST_LOGIN_DONE", true).commit();
        assertFalse(com.brarera.iqos.main.forms.SoftGateHelper.isSoftGateDue(app));
    }

    @Test
    public void termsSummaryKeepsNextOffUntilEveryMandatoryConsentAndPostsTheAccepted() throws Exception {
        Result terms = new Result();
        // The terms response is fetched directly and stored, so the summary has consents to show
        // without a run through the splash.
        new ConsumerTermsRequest(terms, app).execute();
        assertEquals(200, terms.await().code);
        settings.setTermsResponse(terms.content);

        PreSignUpActivity gate = pastTheGate().get();
        gate.navigateTo("TERMS_SUMMARY", null);
        TermsSummaryFragment screen = (TermsSummaryFragment) shown(gate);
        ViewGroup boxes = (ViewGroup) screen.getCheckboxContainer();
        // Four consent boxes are shown, and Next starts disabled.
        assertEquals(4, boxes.getChildCount());
        assertFalse(screen.getNextButton().isEnabled());

        ((TermsAndConditionsView) boxes.getChildAt(0)).setChecked(true);
        // One mandatory box alone leaves Next off.
        assertFalse(screen.getNextButton().isEnabled());
        ((TermsAndConditionsView) boxes.getChildAt(1)).setChecked(true);
        // The first two boxes together enable Next; the other two are optional.
        assertTrue(screen.getNextButton().isEnabled());

        Tap.tap(screen.getNextButton());
        // The request body is read only after the shell has been started.
        startedFrom(gate, GlobalActivity.class);
        String posted = server.lastRequest("/ConsumerTermAndConditions").bodyText();
        // Only the accepted codes TC and PP are expected in the posted body; accepting also clears
        // the stored terms response.
        assertTrue(posted.contains("\"TC\"") && posted.contains("\"PP\""));
        assertNull(settings.getTermsResponse());
    }

    /** Opens the settings screen and taps its row of the given title. */
    private static void tapSettingsRow(GlobalActivity shell, String title) {
        // Scans the rows the RecyclerView has laid out, keeping the last whose title matches. A
        // row that is off screen is not a child and can't be found. With no match, row stays null
        // and the tap throws a NullPointerException.
        shell.navigateTo("PROFILE_SETTINGS", null);
        MainLooper.frames(shell, 500);
        RecyclerView rows = shell.findViewById(R.id.settings_content);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.title);
            if (name != null && title.equals(Tap.text(name))) {
                row = rows.getChildAt(i);
            }
        }
        Tap.tap(row.findViewById(R.id.item_root));
        // Both the Language and the Country rows open the shared selector screen.
        assertTrue(shown(shell) instanceof SelectorFragment);
    }

    @Test
    public void languageChangeFromTheSettingsRowPostsTheProfileAndLoadsTheLanguagesTexts() {
        // Pending terms are dropped so the shell opens its normal screens.
        GlobalActivity shell = openShell(false);
        signedIn();
        tapSettingsRow(shell, "Language");
        assertEquals("Language", Tap.text(shell.findViewById(R.id.selector_header)));
        ListView languages = shell.findViewById(R.id.selector_list);
        // The market offers two languages.
        assertEquals(2, languages.getAdapter().getCount());

        // Sorted by name: Deutsch, English.
        Tap.item(languages, 0);
        // The toolbar action saves the choice.
        Tap.tap(shell.findViewById(R.id.toolbar_action));
        waitFor(() -> server.lastRequest("/ConsumerProfile") != null);
        // The profile post carries the code upper-case as DE, while settings keep it lower-case as
        // de.
        assertTrue(server.lastRequest("/ConsumerProfile").bodyText().contains("\"DE\""));
        assertEquals("de", settings.getLanguage());
        // Texts are reloaded for the new language, so NEXT_TEXT now reads Weiter.
        assertEquals("Weiter", ConfigManager.getInstance().getText("NEXT_TEXT"));
    }

    @Test
    public void countryChangeFromTheSettingsRowFetchesTheNewCountrysPackage() {
        GlobalActivity shell = openShell(false);
        // The package count before the change lets the test prove that a new fetch happened.
        int packages = server.countRequests("utility_package_redesign.zip");
        tapSettingsRow(shell, "Country");
        assertEquals("Country", Tap.text(shell.findViewById(R.id.selector_header)));
        ListView countries = shell.findViewById(R.id.selector_list);
        // Two countries are offered.
        assertEquals(2, countries.getAdapter().getCount());

        // Sorted by name: Switzerland, United Kingdom.
        Tap.item(countries, 0);
        // Once a row is picked, the toolbar action reads Save.
        assertEquals("Save", Tap.text(shell.findViewById(R.id.toolbar_action)));
        Tap.tap(shell.findViewById(R.id.toolbar_action));
        // The new country is stored as soon as Save is tapped, before any fetch ends.
        assertEquals("CH", settings.getSelectedCountryIso());
        // The new market offers two languages, so none is chosen and the selector closes.
        waitFor(() -> !(shown(shell) instanceof SelectorFragment));
        // A package for the new country was requested after the change.
        assertTrue(server.countRequests("utility_package_redesign.zip") > packages);
        assertNull(settings.getLanguage());
    }

    @Test
    public void acceptedTermsAreShownFromTheBackend() throws Exception {
        Result accepted = new Result();
        // Accepting TC first gives the backend accepted terms to return for this user.
        new PostConsumerTermsRequest(new ArrayList<>(Collections.singletonList("TC")), 1, accepted, app).execute();
        assertEquals(200, accepted.await().code);

        PreSignUpActivity gate = pastTheGate().get();
        gate.navigateTo("ACCEPTED_TERMS&COND", null);
        // Called only to flush the looper so the screen is attached; its result isn't needed.
        shown(gate);
        WebView text = gate.findViewById(R.id.terms_text);
        // The screen loads the text with loadDataWithBaseURL, which the WebView shadow records.
        waitFor(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Terms and conditions of use."));
        // The text came from the accepted-terms request.
        assertNotNull(server.lastRequest("/AcceptedConsumerTermAndConditions"));
    }

    @Test
    public void pendingTermsBlockTheShellUntilAccepted() {
        GlobalActivity shell = openShell(true);
        // The shell opens on the terms summary and reports itself busy.
        assertTrue(shown(shell) instanceof TermsSummaryFragment);
        assertTrue(shell.isBusy());
    }

    @Test
    public void preSignInOpensSignInAndOffersToGoOnWhileSignInIsOptional() {
        PreSignUpActivity gate = pastTheGate().get();
        gate.navigateTo("PRE_SIGN_IN", null);
        assertTrue(shown(gate) instanceof PreSignInFragment);
        View skip = gate.findViewById(R.id.continue_button);
        // While sign-in is optional, a button to go on without it is shown.
        assertEquals(View.VISIBLE, skip.getVisibility());

        // The sign-in button opens the sign-in screen.
        Tap.tap(gate.findViewById(R.id.sign_in_button));
        assertTrue(shown(gate) instanceof SignInFragment);
    }

    @Test
    public void signInChecksItsFieldsThenStoresTheTokenAndOpensTheShell() throws InterruptedException {
        PreSignUpActivity gate = pastTheGate().get();
        gate.navigateTo("SIGN_IN", null);
        SignInFragment screen = (SignInFragment) shown(gate);

        Tap.tap(gate.findViewById(R.id.sign_in_button));
        // With both fields empty, both error texts show.
        assertEquals(View.VISIBLE, screen.getLoginErrorText().getVisibility());
        assertEquals(View.VISIBLE, screen.getPasswordErrorText().getVisibility());

        // the gate's own anonymous requests end first, so their token can't follow the user's
        quiet(server);
        screen.getLoginEdit().setText("ann@example.com");
        screen.getPasswordEdit().setText("secret");
        Tap.tap(gate.findViewById(R.id.sign_in_button));
        // A successful sign-in starts the shell.
        startedFrom(gate, GlobalActivity.class);
        // The stored token belongs to the user and is not anonymous.
        assertFalse(settings.getAuthToken().isAnonymous());
        assertEquals("ann@example.com", settings.getUsername());
        // The login error that showed earlier is hidden again after the successful sign-in.
        assertEquals(View.GONE, screen.getLoginErrorText().getVisibility());
    }

    @Test
    public void aWrongPasswordAndAnUnknownNameShowTheSameErrorAndStoreNothing() {
        PreSignUpActivity gate = pastTheGate().get();
        gate.navigateTo("SIGN_IN", null);
        SignInFragment screen = (SignInFragment) shown(gate);
        // Each entry is a login and a password joined by a colon and split at that colon: first a
        // known name with a wrong password, then an unknown name.
        for (String login : new String[]{"ann@example.com:wrong", "nobody@example.com:secret"}) {
            screen.getLoginEdit().setText(login.split(":")[0]);
            screen.getPasswordEdit().setText(login.split(":")[1]);
            Tap.tap(gate.findViewById(R.id.sign_in_button));
            // Waits for the answer, since the error appears only after the backend has replied.
            waitFor(() -> screen.getPasswordErrorText().getVisibility() == View.VISIBLE);
            assertEquals("The e-mail or password is wrong.", Tap.text(screen.getPasswordErrorText()));
        }
        // No shell is started: the peek is null or names another screen.
        assertNotEquals(GlobalActivity.class.getName(), started(gate));
        // No token and no username are kept after either failed attempt.
        assertFalse(settings.hasAuthToken());
        assertNull(settings.getUsername());
    }

    @Test
    public void logOutRevokesThePushTokenAndClearsTheSession() throws Exception {
        settings.setCredentials("ann@example.com", "secret");
        new ConsumerTermsRequest(new Result(), app).execute();
        waitFor(settings::hasAuthToken);

        // Logging out revokes the push token through the backend and then clears the stored
        // session.
        LogoutManager.logout(app);
        waitFor(() -> !settings.hasAuthToken());
        assertNotNull(server.lastRequest("/RevokeNotificationToken"));
        assertNull(settings.getUsername());
        assertNull(settings.getPassword());
    }

    @Test
    public void notAuthorisedAnswerLogsTheUserOutInTheBackground() throws Exception {
        // Leaves a token that the backend rejects, so the next request is answered with 401.
        WebTestSupport.signInWithUnknownToken();

        Result terms = new Result();
        new ConsumerTermsRequest(terms, app).execute();
        assertEquals(401, terms.await().code);
        // The logout runs in the background, so the test waits for the token to go before checking
        // the username.
        waitFor(() -> !settings.hasAuthToken());
        assertNull(settings.getUsername());
    }

    @Test
    public void handledUnauthorisedAnswerSendsNoBroadcast() throws Exception {
        // Array so the anonymous receiver can record that it was called.
        boolean[] heard = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = true;
            }
        }, new android.content.IntentFilter("ACTION_NOT_AUTHORISED"));
        // A Result whose handleUnauthorized returns true takes the 401 itself, so no
        // ACTION_NOT_AUTHORISED broadcast goes out; a plain Result lets the broadcast through.
        Result handled = new Result() {
            @Override
            protected boolean handleUnauthorized() {
                return true;
            }
        };
        handled.onErrorResponse("{\"Message\":\"Authorization has been denied for this request.\"}", 401);
        // Local broadcasts are delivered through the main looper, so it is flushed before
        // checking.
        idle(0);
        assertFalse(heard[0]);
        new Result().onErrorResponse("{\"Message\":\"Authorization has been denied for this request.\"}", 401);
        idle(0);
        assertTrue(heard[0]);
    }

    @Test
    public void questionScreenListsItsOptionsAndGoesOnToTheShell() {
        PreSignUpActivity gate = pastTheGate().get();
        gate.navigateTo("QUESTION_TYPE_SINGLE", null);
        assertTrue(shown(gate) instanceof SingleQuestionFragment);
        ListView options = gate.findViewById(R.id.question_content);
        // The question offers four options.
        assertEquals(4, options.getAdapter().getCount());

        // Picking an option goes straight on to the shell.
        Tap.item(options, 0);
        startedFrom(gate, GlobalActivity.class);
    }
}
