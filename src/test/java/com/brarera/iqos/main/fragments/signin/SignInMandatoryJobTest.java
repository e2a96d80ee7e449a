/*
 * Drives the main shell, GlobalActivity, through Robolectric against the BackendServer that
 * WebTestSupport.prepare returns, with settings that make sign-in mandatory. The first test first
 * obtains an anonymous token through the terms request and loads patched settings. It then signs
 * in from the pre-sign-in screen and follows the signed-in shell through the product sync, the
 * profile screen, a push-token renewal after a lapsed session, and a confirmed log out. The second
 * test starts a shell with a session the backend rejects and checks the menu after the restart.
 * The screen helper idles the main looper before reading the holder fragment, and restartedShell
 * builds the next shell from the intent the previous one started.
 */
package com.brarera.iqos.main.fragments.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarera.iqos.MainLooper;
import com.brarera.iqos.Tap;
import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.presignin.PreSignInFragment;
import com.brarera.iqos.main.services.RrpFirebaseMessagingService;
import com.brarera.store.PMIAPPM05578.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

/**
 * Mandatory sign-in, the jobs a signed-in user reaches from it and log out. A
 * class of its own, because loaded settings stay for the rest of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInMandatoryJobTest {

    private static Fragment screen(GlobalActivity shell) {
        // Advancing the paused main looper by one second lets pending fragment transactions and
        // posted work run, so that the holder is read after the screen change has committed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shell.getSupportFragmentManager().findFragmentById(R.id.holder);
    }

    /** The shell started again, passing over the splash that the app's package refresh may start meanwhile. */
    private static GlobalActivity restartedShell(GlobalActivity from) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the matching intent back out.
        Intent[] shell = {null};
        // Each poll takes one started intent off the queue. Intents for other activities, such as
        // the splash, are dropped, and polling goes on until a GlobalActivity intent turns up or
        // the 20 s wait ends.
        MainLooper.waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && GlobalActivity.class.getName().equals(next.getComponent().getClassName())) {
                shell[0] = next;
            }
            return shell[0] != null;
        }, 20000);
        // setup runs the whole create, start and resume sequence, so the returned shell is on
        // screen and its views can be tapped.
        return Robolectric.buildActivity(GlobalActivity.class, shell[0]).setup().get();
    }

    @Test
    public void theShellOpensPreSignInWhereAnAccountSignsInToItsProfileProductsAndPushToken() throws Exception {
        // The returned server records every request, and the later assertions read its headers,
        // methods and counts.
        BackendServer server = WebTestSupport.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Past the terms, not signed in: the onboarding's requests leave an anonymous token.
        WebTestSupport.Result terms = new WebTestSupport.Result();
        // Completing the terms request before any screen opens leaves the anonymous token that the
        // onboarding would have left. A code other than 200 stops the test here.
        new ConsumerTermsRequest(terms, app).execute();
        assertEquals(200, terms.await().code);
        String served = WebTestSupport.servedSettings();
        // replaceFirst swaps only the opening brace, inserting the mandatory flag as the first key
        // of the served object; for example {"a":1} becomes {"LOGIN_SCREEN_SETTINGS":
        // {"SIGN_IN_MANDATORY": true},"a":1}, which stays valid JSON.
        WebTestSupport.loadSettings(served.replaceFirst("\\{", "{\"LOGIN_SCREEN_SETTINGS\": {\"SIGN_IN_MANDATORY\": true},"));
        // As just downloaded, so the shell's package refresh keeps these settings.
        SettingsStore.getInstance().setLastOnlineConfigTime(System.currentTimeMillis());
        // Country, language and accepted terms are stored up front, so the shell's first screen,
        // asserted below, is pre-sign-in.
        SettingsStore.getInstance().setSelectedCountryIso("GB");
        SettingsStore.getInstance().setLanguage("en");
        SettingsStore.getInstance().setTermsAccepted(true);

        GlobalActivity shell = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        assertTrue(screen(shell) instanceof PreSignInFragment);
        // With sign-in mandatory, the button for going on without an account is not shown.
        assertFalse(shell.findViewById(R.id.continue_button).isShown());
        Tap.tap(shell.findViewById(R.id.sign_in_button));
        SignInFragment signIn = (SignInFragment) screen(shell);
        // The login and password typed here are the ones that the later count of password grants
        // at /token matches, in their form-encoded shape.
        signIn.getLoginEdit().setText("ann@example.com");
        signIn.getPasswordEdit().setText("secret");
        Tap.tap(signIn.getView().findViewById(R.id.sign_in_button));
        // A successful sign-in ends with the shell starting a new activity. peek leaves that
        // intent queued, so the next step can take it.
        MainLooper.waitFor(() -> shadowOf(shell).peekNextStartedActivity() != null, 20000);

        // The shell comes back signed in: its device list syncs the user's products.
        ActivityController<GlobalActivity> shown = Robolectric.buildActivity(GlobalActivity.class, shadowOf(shell).getNextStartedActivity()).setup();
        // The controller is kept so that the same shell can be paused and resumed later in the
        // test.
        GlobalActivity signedIn = shown.get();
        // The expected header is read from the token stored after sign-in, so it matches whatever
        // access token the server issued.
        String bearer = "Bearer " + SettingsStore.getInstance().getAuthToken().getAccessToken();
        // The product sync runs asynchronously, so the test waits for the request before checking
        // that it carried the signed-in bearer.
        MainLooper.waitFor(() -> server.lastRequest("/ConsumerProductsAsync") != null, 20000);
        assertEquals(bearer, server.lastRequest("/ConsumerProductsAsync").header("Authorization"));

        Tap.tap(signedIn.findViewById(R.id.hamburger_icon));
        MainLooper.frames(signedIn, 1000);
        ListView menu = signedIn.findViewById(R.id.navigation_list);
        // For a signed-in user, row 3 of the navigation list is Profile. The second test checks
        // that the same row reads Sign in once the session is gone.
        View profile = menu.getChildAt(3);
        assertEquals("Profile", Tap.text(profile.findViewById(R.id.title)));
        Tap.item(menu, 3);
        MainLooper.frames(signedIn, 1000);
        ViewGroup values = signedIn.findViewById(R.id.profile_values);
        // The profile values arrive from the backend, so the container stays empty until the
        // response is shown.
        MainLooper.waitFor(() -> values.getChildCount() > 0, 20000);
        assertEquals("First name: Ann", Tap.text(values.getChildAt(0)));

        // Resumed later, its session lapsed and the refresh refused, the app signs in anew with the
        // stored account to register a new push token.
        shown.pause().resume();
        AuthToken lapsed = SettingsStore.getInstance().getAuthToken();
        // A timestamp of 0 dates the token at the epoch, and a refresh token the server does not
        // know makes the refresh fail. Saving the token back puts this lapsed session into the
        // store.
        lapsed.setTimestamp(0);
        lapsed.setRefreshToken("unknown");
        SettingsStore.getInstance().setAuthToken(lapsed);
        // A new-token event delivered to the messaging service leads to device registration, which
        // here first has to obtain a valid session again.
        Robolectric.buildService(RrpFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t")).create().startCommand(0, 1);
        MainLooper.waitFor(() -> server.lastRequest("/RegisterMobileDevice") != null, 20000);
        // Two password grants with the stored credentials are expected: one from the sign-in form
        // and one from signing in again after the refused refresh.
        assertEquals(2, server.countRequests("/token", "grant_type=password&username=ann%40example.com&password=secret"));
        AuthToken renewed = SettingsStore.getInstance().getAuthToken();
        // The renewed token is a user token, not an anonymous one, and it is the token sent with
        // the device registration.
        assertFalse(renewed.isAnonymous());
        assertEquals("Bearer " + renewed.getAccessToken(), server.lastRequest("/RegisterMobileDevice").header("Authorization"));

        // Settings' Log out row, confirmed, ends the session; the shell starts again at PRE_SIGN_IN.
        shadowOf(signedIn).clearNextStartedActivities();
        Tap.tap(signedIn.findViewById(R.id.hamburger_icon));
        MainLooper.frames(signedIn, 1000);
        // Row 4 of the menu opens the settings screen.
        Tap.item(menu, 4);
        MainLooper.frames(signedIn, 1000);
        RecyclerView rows = signedIn.findViewById(R.id.settings_content);
        Tap.tap(Tap.row(rows, R.id.item_title, "Log out").findViewById(R.id.item_root));
        // The confirmation dialog can appear after a delay, so the test waits until it is the
        // latest dialog and is showing.
        MainLooper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to log out?", Tap.text(popup.findViewById(android.R.id.message)));
        Tap.tap(popup.getButton(DialogInterface.BUTTON_POSITIVE));
        GlobalActivity signedOut = restartedShell(signedIn);
        // Log out revokes the push token on the backend with a DELETE and removes the stored
        // token.
        assertEquals("DELETE", server.lastRequest("/RevokeNotificationToken").method);
        assertFalse(SettingsStore.getInstance().hasAuthToken());
        // The restarted shell may still be on its start-up screens, so the test waits until
        // pre-sign-in is in the holder.
        MainLooper.waitFor(() -> screen(signedOut) instanceof PreSignInFragment, 5000);
        // Back on that start screen leaves the app rather than opening it again.
        signedOut.onBackPressed();
        // isFinishing is true only if back called finish on the shell instead of opening another
        // screen.
        assertTrue(signedOut.isFinishing());
    }

    @Test
    public void aSessionTheBackendRefusesEndsAndTheShellsMenuOffersSignInAgain() throws Exception {
        WebTestSupport.prepare();
        // The settings are loaded as served, without the mandatory flag.
        WebTestSupport.loadSettings(WebTestSupport.servedSettings());
        SettingsStore settings = SettingsStore.getInstance();
        settings.setSelectedCountryIso("GB");
        settings.setLanguage("en");
        settings.setTermsAccepted(true);
        // Signed in with a token the backend does not know: the device list's product sync gets a 401.
        WebTestSupport.signInWithUnknownToken();

        // The rejected session makes the shell restart, and restartedShell returns the new shell.
        // By then the stored token has been removed.
        GlobalActivity signedOut = restartedShell(Robolectric.buildActivity(GlobalActivity.class).setup().get());
        assertFalse(settings.hasAuthToken());
        Tap.tap(signedOut.findViewById(R.id.hamburger_icon));
        MainLooper.frames(signedOut, 1000);
        ListView menu = signedOut.findViewById(R.id.navigation_list);
        // The same row that reads Profile when signed in now offers Sign in.
        assertEquals("Sign in", Tap.text(menu.getChildAt(3).findViewById(R.id.title)));
    }
}
