/*
 * Runs the launch sequence before handing off to either the pre-sign-up or the main screen.
 * onCreate starts New Relic with a build-specific token, stores screen measurements in TextStyle's
 * static fields and plays the logo animation. onResume stops non-Play-Store installs with a popup
 * that exits; otherwise it fetches the meta configuration, then runs the version check or,
 * offline, initOnlineConfigFlow. That flow may fetch the online config package and the consumer
 * terms before scheduleNavigation delays openNextScreen, which launches once and finishes this
 * activity. onPause clears pending delayed posts and dismisses the update popups.
 */
package com.brarera.iqos.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.crashlytics.android.Crashlytics;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.model.TextStyle;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.download.UpdateManager;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.ErrorPopupFragment;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.AppVersionCheckCallback;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.LatestVersionRequest;
import com.brarera.iqos.helpers.webservices.consumer.TermsResponseCallback;
import com.brarera.iqos.helpers.webservices.http.HttpRequestService;
import com.brarera.iqos.helpers.webservices.media.SignMediaUrlList;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.activities.pre_sign_up.PreSignUpActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.errors.AnalyticsError;
import com.brarera.iqos.main.analytics.errors.AnalyticsEvent;
import com.brarera.store.PMIAPPM05578.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Minimum time from startTime to navigation, used only when the logo animation has not been
     * initialized.
     */
    private static final long DELAY = 2400L;
    private static final long FADE_IN_DURATION = 1500L;
    private static final long FADE_IN_DELAY = 300L;

    /**
     * Set in initOnlineConfigFlow; it stays 0 until then.
     */
    private long startTime;

    private AnimationSet logoAnimation;
    /**
     * Created in onResume only when the install source check passes; scheduleNavigation posts
     * through it and onPause clears its queue.
     */
    private Handler handler;

    /**
     * Defaults to the DEV token; the first matching flag wins, checked in the order staging, QAS,
     * PRD, store.
     */
    private String getNewRelicToken() {
        String ret = getResources().getString(R.string.newRelicTokenDEV);

        if (BuildFlags.isStaging()) {
            ret = getResources().getString(R.string.newRelicTokenSTAGING);
        } else if (BuildFlags.isQas()) {
            ret = getResources().getString(R.string.newRelicTokenQAS);
        } else if (BuildFlags.isPrd()) {
            ret = getResources().getString(R.string.newRelicTokenPRD);
        } else if (BuildFlags.isStore()) {
            ret = getResources().getString(R.string.newRelicTokenSTORE);
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.withApplicationToken(getNewRelicToken()).start(this.getApplication());
        NewRelic.setInteractionName(TAG);

        {
            // Measures the physical screen in inches. For example, a 1080x1920 px screen at 420
            // dpi on both axes gives 2.571 by 4.571 inches and a diagonal of about 5.245. The
            // diagonal, the pixel height, the width in inches and the height in inches go into the
            // four TextStyle fields in that order.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            float xPixelsPerInch = metrics.xdpi;
            float yPixelsPerInch = metrics.ydpi;
            double widthInches = width / xPixelsPerInch;
            double heightInches = height / yPixelsPerInch;
            double screenHypotenuse = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            TextStyle.SCALE_BASE = screenHypotenuse;
            TextStyle.SCALE_DEFAULT = height;
            TextStyle.SCALE_MAX = widthInches;
            TextStyle.SCALE_LARGE = heightInches;
        }

        setContentView(R.layout.splash_screen);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored 0 (or no value) means no launch has been recorded yet, so the first launch time
        // is written once and never overwritten.
        if (preferences.getLong("FIRST_APP_LAUNCH", 0) == 0) {
            preferences.edit().putLong("FIRST_APP_LAUNCH", System.currentTimeMillis()).apply();
        }
        //init animation first
        View logo = findViewById(R.id.welcome);
        View blackOverlay = findViewById(R.id.black_overlay);
        // The logo grows from 75% to full size about its center for 1500 ms after a 300 ms offset.
        // The black overlay fades out over the same 1500 ms but with no offset.
        logoAnimation = new AnimationSet(false);
        logoAnimation.setStartOffset(FADE_IN_DELAY);
        logoAnimation.setDuration(FADE_IN_DURATION);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f,
                1, 0.75f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        logoAnimation.addAnimation(scaleAnimation);
        logoAnimation.setInterpolator(Easings.easeOutQuart());
        blackOverlay.animate().alpha(0).setDuration(FADE_IN_DURATION).start();
        logo.startAnimation(logoAnimation);
    }

    // Requests the consumer terms and schedules navigation whatever the outcome.
    private void runStartupCheck(FragmentActivity activity) {
        // Every outcome ends in scheduleNavigation, so a failed or empty terms request never
        // blocks launch; only the bundle case runs the base handling first.
        new ConsumerTermsRequest(new TermsResponseCallback(null, null, activity) {
            @Override
            protected void onBundleReceived(Bundle bundle) {
                super.onBundleReceived(bundle);
                scheduleNavigation();
            }

            @Override
            protected void onError() {
                scheduleNavigation();
            }

            @Override
            protected void onEmpty() {
                scheduleNavigation();
            }
        }, activity).execute();
    }

    /**
     * Only a MessagePopupFragment under that tag is dismissed; an absent tag or another fragment
     * type is ignored.
     */
    private void dismissDialog(String popupTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment prev = fragmentManager.findFragmentByTag(popupTag);
            if (prev instanceof MessagePopupFragment) {
                ((MessagePopupFragment) prev).dismissPopup();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dropping the pending openNextScreen post stops a paused splash from launching the next
        // screen. The next onResume restarts the sequence from the meta configuration download.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        dismissUpdatePopups();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a package manager the installer name is null, which is then treated like any
        // other source that is not the Play Store.
        String installerPackageName = getPackageManager() != null
                ? getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName())
                : null;

        // Any installer other than the Play Store package, including a null one, gets the popup
        // whose action exits the app, and the rest of the launch sequence does not start.
        if (!"com.android.vending".equals(installerPackageName)) {
            PopupManager.showTitledPopup(getHostActivity(),
                    "UNVERIFIED_SOURCE_POPUP",
                    getResources().getString(R.string.unverified_source_popup_title),
                    getResources().getString(R.string.unverified_source_popup_message),
                    this::exitApp);
        } else {
            handler = new Handler();
            logoAnimation.start();
            // The force-update flag is reset before each run so the version check starts from a
            // clean state.
            UpdateManager.getInstance().setForceUpdate(false);
            AnalyticsTracker.getInstance().setDefaultUserProperties();
            downloadMetaConfig();
        }

    }

    private void trackEvent(final String action, final String label) {
        AnalyticsError error = new AnalyticsError() {
            @Override
            public String getSource() {
                return action;
            }

            @Override
            public String getMessage() {
                return label;
            }
        };
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(error));
    }

    /**
     * Finishes the current activity if one is found; otherwise it only records an analytics event.
     */
    private void finishOnError() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
            return;
        }
        trackEvent(TAG, "DownloadOnlineMetaConfiguration errorListener getActivityWorkAround() is null");
    }

    /**
     * Finishing first and then calling System.exit(0) also ends the process, not just this screen.
     */
    private void exitApp() {
        getHostActivity().finish();
        System.exit(0);
    }

    /**
     * Falls back to ActivityContextHelper when no host activity is available.
     */
    private FragmentActivity getCurrentActivity() {
        FragmentActivity ret = getHostActivity();
        if (ret == null) {
            ret = ActivityContextHelper.getActivity();
        }
        return ret;
    }

    /**
     * Asks for a signed URL for the environment's meta configuration file as a background request.
     * The response's first array element carries it under "Url". That configuration is downloaded,
     * using the last online meta time, and loaded; only when both succeed does the flow continue
     * to syncWebServices. Every other outcome goes through handleMetaFailure.
     */
    private void downloadMetaConfig() {
        String[] metaLink = SignMediaUrlList.getFlexibleEnvPath("meta_configuration.json");
        final NegativeClickListener onError = this::finishOnError;


        FragmentActivity activity = getCurrentActivity();


        if (activity != null) {
            new SignMediaUrlList(metaLink, new BaseCallback() {

                // A meta config already held from earlier lets the flow continue despite the
                // failure. Without one, the user gets a server error popup when online or the
                // offline popup when not, and both popups' negative action runs finishOnError.
                private void handleMetaFailure() {
                    if (!ConfigManager.getInstance().hasMetaConfig()) {
                        if (HttpRequestService.getInstance().isNetworkAvailable(activity)) {
                            ErrorPopupFragment fragment = ErrorPopupFragment.createWithMessage(
                                    "SERVICE_ERROR_POPUP",
                                    ConfigManager.getInstance().getText("MESSAGE_GENERAL_SERVER_ERROR"));
                            fragment.setListener(onError);
                            fragment.showPopup(activity);
                        } else {
                            PopupManager.showOfflineScenariosWithListener(activity, onError);
                        }
                    } else {
                        syncWebServices();
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    super.onFailure(exception);
                    handleMetaFailure();
                }

                @Override
                public void onSuccess(String response, int resultCode) {
                    super.onSuccess(response, resultCode);
                    try {
                        JSONArray jsonArray = JSONArrayInstrumentation.init(response);
                        // An empty array or a missing "Url" throws JSONException here, which leads
                        // to handleMetaFailure below.
                        String metaUrl = ((JSONObject) jsonArray.get(0)).getString("Url");
                        if (metaUrl != null) {
                            long lastOnlineConfigUpdate = SettingsStore.getInstance().getLastOnlineMetaConfigTime();
                            // If the download or the load reports false, the flow falls through to
                            // handleMetaFailure, which still continues when a meta config is
                            // already present.
                            boolean downloaded = ConfigStore.getInstance().downloadMetaConfig(metaUrl, lastOnlineConfigUpdate);
                            if (downloaded && ConfigManager.getInstance().loadMetaConfig()) {
                                syncWebServices();
                                return;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Download I/O errors are reported three ways, to Crashlytics, analytics
                        // and the debug log, before the shared failure handling.
                        Crashlytics.logException(e);
                        trackEvent(e.getClass().getSimpleName(), "Error while downloading meta from S3: " + e.getMessage());
                        DebugLogger.error("Error while downloading meta from S3:", e.getMessage() + "", e);
                    }
                    handleMetaFailure();
                }

                @Override
                public void onErrorResponse(String errorResponse, int resultCode) {
                    super.onErrorResponse(errorResponse, resultCode);
                    handleMetaFailure();
                }
            }, activity, true).execute();
        } else {
            // Without an activity no request is made and only an analytics event is recorded.
            trackEvent(TAG, "DownloadOnlineMetaConfiguration getActivityWorkAround() is null");
        }
    }

    private void syncWebServices() {
        // Offline skips the version check and goes straight to initOnlineConfigFlow; online, what
        // follows depends on AppVersionCheckCallback.
        if (HttpRequestService.getInstance().isNetworkAvailable(this)) {
            AppVersionCheckCallback appVersionCheckCallback = new AppVersionCheckCallback(this);
            new LatestVersionRequest(appVersionCheckCallback, this).execute();
        } else {
            initOnlineConfigFlow();
        }
    }

    private void dismissUpdatePopups() {
        dismissDialog("FORCE_UPDATE_POPUP");
        dismissDialog("FORCE_CRITICAL_UPDATE_POPUP");
    }

    /**
     * Guards openNextScreen so a repeated scheduled or direct call launches the next screen only
     * once per instance.
     */
    boolean launched;

    private void openNextScreen() {
        if (launched) {
            return;
        }
        launched = true;
        // PreSignUpActivity is chosen when the soft gate applies, when no country is selected or
        // when no language is set; only when none of these holds does GlobalActivity open.
        Class<?> activity = shouldShowSoftGate() || !hasSessionToken()
                || SettingsStore.getInstance().getLanguage() == null ? PreSignUpActivity.class :
                GlobalActivity.class;

        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity(intent);
        finish();
    }

    /**
     * The check is only that a selected country ISO is stored; no token is read.
     */
    private boolean hasSessionToken() {
        return SettingsStore.getInstance().getSelectedCountryIso() != null;
    }

    /**
     * The stored flag defaults to true when never written. Even when it is false, the gate applies
     * if there is no auth token and the "LOGIN_BEFORE_T&C" default is Boolean TRUE.
     */
    private boolean shouldShowSoftGate() {
        boolean shouldShowSoftGate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SHOULD_SHOW_SOFT_GATE_KEY", true);
        return (shouldShowSoftGate || (!SettingsStore.getInstance().hasAuthToken()
                && Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("LOGIN_BEFORE_T&C"))));
    }

    public void initOnlineConfigFlow() {
        // This time is the reference for DELAY in scheduleNavigation.
        startTime = System.currentTimeMillis();

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The online config package is fetched only with a selected country and a network;
        // otherwise navigation is scheduled straight away.
        if (hasSessionToken() && HttpRequestService.getInstance().isNetworkAvailable(this)) {
            downloadOnlineConfig();
        } else {
            scheduleNavigation();
        }
    }

    /**
     * Requests a signed URL for the environment's config package and fetches it only if modified
     * since the last online config time. Settings are reloaded only when a fetch happened.
     * Failure, error response and parse errors all still continue to proceedAfterConfig.
     */
    private void downloadOnlineConfig() {
        String[] gatewayPackage = SignMediaUrlList.getFlexibleEnvPath("utility_package_redesign.zip");

        FragmentActivity activity = getCurrentActivity();

        if (activity != null) {
            new SignMediaUrlList(gatewayPackage, new BaseCallback() {
                @Override
                public void onFailure(Exception exception) {
                    super.onFailure(exception);
                    proceedAfterConfig();
                }

                @Override
                public void onSuccess(String response, int resultCode) {
                    super.onSuccess(response, resultCode);

                    try {
                        JSONArray jsonArray = JSONArrayInstrumentation.init(response);
                        String packageUrl = ((JSONObject) jsonArray.get(0)).getString("Url");
                        if (packageUrl != null) {
                            long lastOnlineConfigUpdate = SettingsStore.getInstance().getLastOnlineConfigTime();
                            if (ConfigStore.getInstance().fetchIfModified(packageUrl, lastOnlineConfigUpdate)) {
                                ConfigManager.getInstance().loadSettings();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    proceedAfterConfig();
                }

                @Override
                public void onErrorResponse(String errorResponse, int resultCode) {
                    super.onErrorResponse(errorResponse, resultCode);
                    proceedAfterConfig();
                }
            }, activity).execute();
        } else {
            // Without an activity only an analytics event is recorded, and no further step is
            // started from here.
            trackEvent(TAG, "updateOnlineConfig getActivityWorkAround() is null");
        }
    }

    /**
     * With the soft gate the terms request is skipped; otherwise the terms request runs when an
     * activity is available, and its callback schedules navigation.
     */
    private void proceedAfterConfig() {
        FragmentActivity activity = getCurrentActivity();
        if (shouldShowSoftGate()) {
            scheduleNavigation();
        } else {
            if (activity != null) {
                runStartupCheck(activity);
            } else {
                scheduleNavigation();
            }
        }
    }

    /**
     * If the logo animation is initialized, the delay is its 1500 ms duration, not counting the
     * 300 ms offset. Otherwise it is the rest of DELAY since startTime, so 1000 ms after startTime
     * gives 1400 ms. A negative value, which is also the result while startTime is still 0, opens
     * the next screen at once.
     */
    protected void scheduleNavigation() {
        final long launchTime;
        if (logoAnimation.isInitialized()) {
            launchTime = logoAnimation.getDuration();
        } else {
            launchTime = startTime + DELAY - System.currentTimeMillis();
        }
        if (launchTime < 0) {
            openNextScreen();
        } else {
            handler.postDelayed(this::openNextScreen, launchTime);
        }
    }

    /**
     * Overridden with no body, so whatever the base class does here is skipped for the splash
     * screen.
     */
    @Override
    protected void applyDefaultBehavior() {
        //No content.
    }
}
