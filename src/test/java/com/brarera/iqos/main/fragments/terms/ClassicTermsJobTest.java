/*
 * Checks the classic terms screen inside PreSignUpActivity. The test fetches the terms, loads
 * settings that turn the new terms flow off, and navigates straight to the terms fragment with the
 * fetched content as its arguments. It then checks the text handed to the web view, simulates the
 * page becoming visible and taps agree. Acceptance is confirmed both in the settings store and by
 * counting the posts to the backend terms endpoint.
 */
package com.brarera.iqos.main.fragments.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.brarera.iqos.MainLooper;
import com.brarera.iqos.Tap;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.TermsResponseCallback;
import com.brarera.iqos.main.activities.pre_sign_up.PreSignUpActivity;
import com.brarera.store.PMIAPPM05578.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/**
 * Classic terms, which the downloaded settings choose by turning the new terms flow off.
 * A class of its own, because loaded settings stay for the rest of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicTermsJobTest {

    @Test
    public void classicTermsShowTheTextAndPostTheAcceptanceOnAgree() throws Exception {
        BackendServer server = WebTestSupport.prepare();
        Application app = RuntimeEnvironment.getApplication();
        WebTestSupport.Result terms = new WebTestSupport.Result();
        // The fetched terms serve twice: their JSON body becomes the fragment's bundle below, and
        // the request leaves the token that the later acceptance post goes out with.
        new ConsumerTermsRequest(terms, app).execute();
        assertEquals(200, terms.await().code);
        WebTestSupport.loadSettings("{\"settings\": {\"DEFAULTS\": {\"ENABLE_NEW_T&C_FLOW\": false}}}");

        // commit, unlike apply, writes the soft-gate flag synchronously, so it is stored before
        // the activity is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).commit();
        SettingsStore.getInstance().setSelectedCountryIso("GB");
        SettingsStore.getInstance().setLanguage("en");
        PreSignUpActivity gate = Robolectric.buildActivity(PreSignUpActivity.class).setup().get();
        // navigateTo with the terms bundle opens the terms screen directly. Idling the looper then
        // commits the fragment transaction before the fragment is looked up.
        gate.navigateTo("TERMS&COND", TermsResponseCallback.toBundle(new Gson().fromJson(terms.content, JsonArray.class)));
        shadowOf(Looper.getMainLooper()).idle();
        TermsFragment screen = (TermsFragment) gate.getSupportFragmentManager().findFragmentById(R.id.holder);
        WebView text = screen.getWebView();
        // The shadow records the HTML passed to loadDataWithBaseURL, so the text can be checked
        // without rendering the page.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Terms and conditions of use."));

        // The agree button shows once the web view reports the page visible.
        assertEquals(View.GONE, screen.getAgreeButton().getVisibility());
        // Robolectric renders no pages, so the client's onPageCommitVisible is called by hand, and
        // that call is what makes the agree button visible.
        shadowOf(text).getWebViewClient().onPageCommitVisible(text, null);
        assertEquals(View.VISIBLE, screen.getAgreeButton().getVisibility());
        // Lets any work posted after the visibility change run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Tap.tap(screen.getAgreeButton());
        // Acceptance completes asynchronously. Once the store no longer asks for terms, exactly
        // one post to the terms endpoint carrying the TC marker must have been made.
        MainLooper.waitFor(() -> !SettingsStore.getInstance().needsTermsAcceptance(), 20000);
        assertEquals(1, server.countRequests("/ConsumerTermAndConditions", "\"TC\""));
    }
}
