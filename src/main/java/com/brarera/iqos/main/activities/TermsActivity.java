/*
 * Forms a shared base for screens that react to the session and to pending terms each time they
 * come to the front. onResume registers a local receiver for the not-authorised broadcast, marks
 * the application as foreground, resets the stored last timestamp and starts a sync, then may open
 * a terms screen built from the stored JSON terms response. onPause undoes the registration and,
 * unless skipLogout is set, touches that timestamp. The not-authorised receiver clears the
 * activity context and hands logout to a refresh, and certain activity results send the user to
 * PreSignUpActivity.
 */
package com.brarera.iqos.main.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.download.UpdateManager;
import com.brarera.iqos.helpers.logout.LogoutManager;
import com.brarera.iqos.helpers.schedulers.DeviceRegistrar;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.consumer.TermsResponseCallback;
import com.brarera.iqos.main.activities.pre_sign_up.PreSignUpActivity;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

@Instrumented
public abstract class TermsActivity extends BaseActivity {

    private static final String logTag = "c";
    private static WeakHashMap<Activity, List<Integer>> pendingRequestCodes = new WeakHashMap<>();
    /**
     * Set true in onPause and false at the start of onResume; read through isPaused.
     */
    private boolean paused;
    /**
     * When true, onPause leaves the last timestamp untouched; each onResume sets it back to false,
     * so setting it affects at most the next pause.
     */
    protected boolean skipLogout;
    protected Runnable onReadyAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (!skipLogout)
            SettingsStore.getInstance().touchLastTimestamp();
        unregisterReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
        if (!registerReceivers())
            return;

        SettingsStore settings = SettingsStore.getInstance();
        settings.resetLastTimestamp();
        skipLogout = false;

        scheduleSync();

        String termsResponse = settings.getTermsResponse();

        // A missing or non-Boolean config value counts as false, because Boolean.TRUE.equals is
        // used instead of unboxing.
        boolean isTermsLogic = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("LOGIN_BEFORE_T&C"));

        // A null response, or one of two characters or fewer such as "[]", means nothing to show
        // and the method stops. With LOGIN_BEFORE_T&C on, the flow goes on only when the stored
        // response contains a declined code; otherwise it stops here.
        if (termsResponse != null && termsResponse.length() > 2) {
            if(isTermsLogic) {
                SettingsStore preferences = SettingsStore.getInstance();
                Gson gson = new Gson();
                JsonArray tcJsonArray = gson.fromJson(termsResponse, JsonArray.class);
                if (preferences.containsDeclinedCode(tcJsonArray)) {
                } else {
                    return;
                }
            }
        } else {
            return;
        }

        // If every code in the response is already declined, no screen opens; an empty code list
        // also returns here, since containsAll of an empty collection is true.
        ArrayList<String> codes = settings.parseCodesFromJson(termsResponse);
        if (settings.getDeclinedCodes().containsAll(codes))
            return;

        Gson gson = new Gson();
        JsonArray responseArray = gson.fromJson(termsResponse, JsonArray.class);

        Bundle args = TermsResponseCallback.toBundle(responseArray);
        // The terms screen is opened without a back button.
        args.putBoolean("ARGS_BACK_BTN_VISIBLE", false);

        // ENABLE_NEW_T&C_FLOW picks the summary screen; a false or missing value picks the full
        // terms screen.
        String screen = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_NEW_T&C_FLOW")) ?
                "TERMS_SUMMARY" : "TERMS&COND";

        openScreen(screen, args);
    }

    private boolean registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(notAuthorisedReceiver, new IntentFilter("ACTION_NOT_AUTHORISED"));

        IQOSApplication.setForeground(true);
        if (!BuildFlags.isTestMode() && !SettingsStore.getInstance().hasAuthToken()) {
            // No action in this case
        }
        return true;
    }

    private void unregisterReceivers() {
        try {
            // Any exception from unregistering is swallowed so the foreground flag is still
            // cleared; this also lets the method run twice when the receiver fires and onPause
            // follows.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notAuthorisedReceiver);
        } catch (Exception ignored){}

        IQOSApplication.setForeground(false);
    }

    private BroadcastReceiver notAuthorisedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first keeps further not-authorised broadcasts from reaching this
            // activity while logout is under way.
            unregisterReceivers();
            onNotAuthorised();
        }
    };

    private void onNotAuthorised() {
        // The activity context is cleared before the refresh, and logout is passed to
        // refreshAndRun as its callback, not called here.
        ActivityContextHelper.setActivity(null);
        UpdateManager.getInstance().refreshAndRun(() -> restartApp());
    }

    private void restartApp() {
        LogoutManager.logout(this);
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 4, any result other than 5 replaces this screen with PreSignUpActivity. For
        // request 6, a result other than 7 does so only while terms still need acceptance. Other
        // request codes do nothing here.
        switch(requestCode) {

            case 4:
                if (resultCode != 5) {
                    Intent i = new Intent(this, PreSignUpActivity.class);
                    startActivity(i);
                    finish();
                }
            break;

            case 6:
                if(resultCode != 7)
                    if(SettingsStore.getInstance().needsTermsAcceptance()) {
                        Intent i = new Intent(this, PreSignUpActivity.class);
                        startActivity(i);
                        finish();
                    }
                break;
        }

    }

    public void scheduleSync() {
        // In test mode neither the refresh nor device registration runs. The registrar starts only
        // while DeviceManager reports at least one device being registered.
        if (!BuildFlags.isTestMode()) {
            UpdateManager.getInstance().refresh(true);
            if (!DeviceManager.getInstance().getRegisteringDevices().isEmpty())
                DeviceRegistrar.getInstance(getActivityContext()).start();
        }
    }

    public void cancelPendingSync() {
        UpdateManager.getInstance().cancelRefresh();
    }

}
