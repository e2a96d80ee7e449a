/*
 * Keeps remote configuration current by running a queue of checks (meta configuration, then the
 * utility package, then terms and conditions) and scheduling later runs with timers. start builds
 * the queue, and processNextRequest takes steps from its front until one sends a request. That
 * request's RequestCallback parses the response and then either calls processNextRequest again or
 * stops when the response led to the splash screen. A caller callback, when given, is called at
 * most once and then cleared; without one, errors either move on to the next step or fall back to
 * the periodic timer. The class also applies a stored update package through a cache write task
 * and fetches images through MediaCache.
 */
package com.brarera.iqos.helpers.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.obdefen.support.executor.TaskRunnerProvider;
import com.obdefen.support.loader.CacheWriteTask;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.NetworkException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.media.MediaCache;
import com.brarera.iqos.helpers.media.MediaDownloader;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.media.SignMediaUrlList;
import com.brarera.iqos.main.activities.SplashScreenActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.map.ErrorResponse;
import com.brarera.iqos.map.ImageResource;
import com.brarera.iqos.map.UpdatePackage;
import com.brarera.iqos.api.model.ExternalConsumerProfile;
import com.brarera.store.PMIAPPM05578.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class UpdateManager extends ActivityContextHelper {

    private static final String TAG = "a";
    /**
     * Minimum age of the last check before a step sends its request again: 30 × 60,000 = 1,800,000
     * ms.
     */
    private static final long UPDATE_REFRESH_INTERVAL = 30 * DateUtils.MINUTE_IN_MILLIS;
    private static UpdateManager instance;
    /**
     * Pending steps of the current run; each start rebuilds it, and processNextRequest consumes it
     * from the front.
     */
    private LinkedList<ConfigStep> queue;
    private boolean forceUpdate;
    /**
     * Caller callback for the current run; it gets one outcome and is then cleared, after which
     * errors follow the internal retry rules.
     */
    private WebserviceCallback callback;
    /**
     * Set by onPause; while true, request callbacks return at once and processNextRequest does
     * nothing, so the queue stops where it was.
     */
    private boolean paused;
    private UpdateEvent currentEvent;
    private Timer updateTimer;
    /**
     * True while a retry or periodic timer is pending; scheduleRefresh does nothing while it is
     * set.
     */
    private boolean updateTimerStarted;

    protected UpdateManager() {
    }

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }

        return instance;
    }

    /**
     * Runs after the package has been written: the file is deleted, a GlobalActivity is finished
     * and relaunched so it starts over, the caller's action runs, and the config observable state
     * is reset.
     */
    private static void deleteAndRestart(final UpdatePackage pkg, final Activity activity, final Runnable action) {
        pkg.getFile().delete();

        if (activity instanceof GlobalActivity) {
            activity.finish();
            activity.startActivity(new Intent(activity, GlobalActivity.class));
        }

        if (action != null) {
            action.run();
        }

        ConfigObservable.getInstance().resetState();
    }

    private void showDownloadDialog(final UpdatePackage pkg, final Runnable action) {
        final Activity activity = getActivity();
        // Without an activity nothing is written and the action is not run.
        if (activity == null) return;

        // The task gets the package file, its update time in milliseconds and its system name, and
        // calls deleteAndRestart when it completes.
        CacheWriteTask task = new CacheWriteTask(activity, pkg.getFile(),
                pkg.getUpdateTimestamp().getMillis(), pkg.getSystemName(), () ->
                deleteAndRestart(pkg, activity, action));
        TaskRunnerProvider.getTaskRunner().execute(task);
    }

    private void handleError(Exception error) {
        // A caller callback takes the error and is cleared; without one, timeouts and network
        // errors move on to the next step, while any other error falls back to the periodic timer.
        if (callback != null) {
            callback.onFailure(error);
            callback = null;
        } else {
            if (error instanceof SocketTimeoutException) {
                processNextRequest();
            } else if (error instanceof NetworkException) {
                processNextRequest();
            } else {
                startPeriodicUpdates();
            }
        }
    }

    private void handleErrorResponse(String data, int code) {
        // Server error codes go to the caller callback once; without one, the queue just
        // continues.
        if (callback != null) {
            callback.onErrorResponse(data, code);
            callback = null;
        } else {
            processNextRequest();
        }
    }

    private boolean isExpired(final long updateCheckTime, final long expiryInterval) {
        // Example: with a last check at 1,000,000 ms and the 1,800,000 ms interval, the check is
        // expired only after 2,800,000 ms; a stored time of 0 is expired at once.
        return System.currentTimeMillis() > updateCheckTime + expiryInterval;
    }

    private boolean isPackageValid(UpdatePackage activityPackage) {
        // A package counts only when its record, its file reference and the file on disk are all
        // present.
        return activityPackage != null &&
                activityPackage.getFile() != null && activityPackage.getFile().exists();
    }

    private void notifyFailure(String data) {
        // The caller callback is completed through onSuccess with the given data and code 0, then
        // cleared; periodic updates are rescheduled either way.
        if (callback != null) {
            callback.onSuccess(data, 0);
            callback = null;
        }

        startPeriodicUpdates();
    }

    private void scheduleRefresh(final boolean retry) {
        // Guarded by updateTimerStarted so a pending timer is not doubled; a retry waits two
        // seconds and then runs on the main thread, while otherwise the longer periodic interval
        // applies.
        if (!updateTimerStarted) {
            if (retry) {
                updateTimerStarted = true;

                final Timer retryTimer = new Timer();
                retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The one-shot timer cancels its own thread once it has fired.
                        retryTimer.cancel();
                        new Handler(Looper.getMainLooper()).post(UpdateManager.this::startRetry);
                    }
                }, 2 * DateUtils.SECOND_IN_MILLIS);
            } else {
                startPeriodicUpdates();
            }
        }
    }

    private boolean processTermsResponse(String data) {
        JsonArray responseArray = GsonInstrumentation.fromJson(new Gson(), data, JsonArray.class);
        SettingsStore settingsStore = SettingsStore.getInstance();
        ArrayList<String> currentCodes = settingsStore.parseCodes(responseArray);
        // The check time is stored before any decision, so the next terms step waits a full
        // interval even when nothing changed.
        settingsStore.setLastTermAndCondCheckTime(System.currentTimeMillis());
        // If every current code was already declined, the response is ignored; an empty code list
        // always lands here, because containsAll of an empty list is true.
        if (!settingsStore.getDeclinedCodes().containsAll(currentCodes)) {
            SettingsStore.getInstance().setTermsResponse(data);
            // Accepted only when the raw response has at most two characters, such as an empty
            // array "[]".
            SettingsStore.getInstance().setTermsAccepted(data.length() <= 2);
            if (SettingsStore.getInstance().needsTermsAcceptance()) {
                openSplashScreen();
                // Returning true tells RequestCallback not to continue the queue.
                return true;
            }
        }

        return false;
    }

    private boolean processOnlineConfig(String data) {
        try {
            JSONArray responseArray = JSONArrayInstrumentation.init(data);

            // Only the first element's "Url" is used; an empty array or a missing key throws
            // JSONException, which is caught and leads to false, so the queue continues.
            JSONObject jsonObject = (JSONObject) responseArray.get(0);
            String url = jsonObject.getString("Url");
            if (url != null) {
                long lastTime = SettingsStore.getInstance().getLastOnlineConfigTime();
                // Settings are reloaded and the splash screen shown only when fetchIfModified
                // returns true, which also stops the queue.
                if (ConfigStore.getInstance().fetchIfModified(url, lastTime)) {
                    ConfigManager.getInstance().loadSettings();
                    openSplashScreen();
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean processMetaConfig(String data) {
        try {
            JSONArray responseArray = JSONArrayInstrumentation.init(data);

            JSONObject jsonObject = (JSONObject) responseArray.get(0);
            String url = jsonObject.getString("Url");
            if (url != null) {
                long lastTime = SettingsStore.getInstance().getLastOnlineMetaConfigTime();
                // Same flow as processOnlineConfig, applied to the meta configuration; I/O
                // failures are also caught and leave the queue running.
                if (ConfigStore.getInstance().downloadMetaConfig(url, lastTime)) {
                    ConfigManager.getInstance().loadMetaConfig();
                    openSplashScreen();
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private class RequestCallback extends BaseCallback {
        /**
         * Selects which response handler onSuccess applies.
         */
        private final RequestType type;

        RequestCallback(final RequestType type) {
            this.type = type;
        }

        @Override
        public void onFailure(Exception error) {
            // Responses that arrive while paused are dropped, and they do not resume the queue.
            if (paused) return;
            UpdateManager.this.handleError(error);
        }

        @Override
        public void onSuccess(String data, int code) {
            if (paused) return;
            super.onSuccess(data, code);
            try {
                boolean processPending = true;
                // processPending becomes false when a config or terms handler returns true,
                // meaning it opened the splash screen.
                switch (type) {
                    case ONLINE_CONFIG:
                        processPending = !processOnlineConfig(data);
                        break;
                    case ONLINE_META_CONFIG:
                        processPending = !processMetaConfig(data);
                        break;
                    case TERMS_AND_CONDS:
                        processPending = !processTermsResponse(data);
                        break;
                    case REGISTER_MOBILE_DEVICE:
                        onDeviceRegistered();
                        break;
                    case CONSUMER_PROGRESS_MESSAGE:
                        saveConsumerProgress(data);
                        break;
                    case INIT_FIRST_LOGIN:
                    case DEVICE_LIST:
                        break;
                    default:
                        // other request types do not continue the queue
                        processPending = false;
                        break;
                }
                if (processPending) {
                    processNextRequest();
                }
            } catch (Exception error) {
                // Any exception from the handlers is routed through handleError like a network
                // failure.
                onFailure(error);
            }
        }

        @Override
        public void onErrorResponse(String data, int code) {
            if (paused) return;
            super.onErrorResponse(data, code);
            handleErrorResponse(data, code);
        }
    }

    private void startRetry() {
        // The timer has fired: a later refresh may schedule again.
        updateTimerStarted = false;
        start(null, true);
    }

    private void processNextRequest() {
        if (paused) {
            return;
        }

        // runs queued steps until one of them starts a request
        boolean found = false;
        do {
            // A step returns true when it sent a request; that request's callback will call back
            // into this method.
            ConfigStep step = queue.pollFirst();
            if (step != null) {
                found = step.run();
            }
        } while (!found && !queue.isEmpty());

        // The queue ran out with no request sent: the event is cleared, and the caller gets a
        // success with null data.
        if (!found) {
            currentEvent = null;
            notifyFailure(null);
        }
    }

    private void onDeviceRegistered() {
        SettingsStore.getInstance().setDeviceRegistered(true);
    }

    private void openSplashScreen() {
        final Activity activity = getActivity();
        // With no activity, or one that is finishing, the splash screen is skipped.
        if (activity == null || activity.isFinishing()) return;

        Intent intent = new Intent(activity, SplashScreenActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the current activity stack, so the splash
        // screen starts a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public final void fetchWebService(final WebserviceCallback callback, final ImageResource image) {
        // The index is reloaded before the cached and loaded name checks.
        MediaCache.getInstance().reloadFileIndex();
        // An image that is already cached needs no work, and the callback is not called.
        if (!MediaCache.getInstance().getCachedNames().contains(image.getId())) {
            // An image that is already being downloaded gets a listener instead of a second
            // download; the listener reports success only once the id appears among the cached
            // names.
            if (MediaCache.getInstance().getLoadedNames().contains(image.getId())) {
                MediaCache.MediaCacheItem mediaCacheItem = new MediaCache.MediaCacheItem() {

                    private String loadedName;

                    @Override
                    public void execute() {
                        if (MediaCache.getInstance().getCachedNames().contains(image.getId())) {
                            callback.onSuccess("response", 0);
                        }
                    }

                    @Override
                    public void onLoaded(String name) {
                        loadedName = name;
                    }

                    @Override
                    public String getName() {
                        return loadedName;
                    }
                };

                mediaCacheItem.onLoaded(image.getId());
                MediaCache.getInstance().addListener(mediaCacheItem);
            } else {
                // The id is marked as loading before the download starts, so later requests for it
                // take the listener branch.
                MediaCache.getInstance().addLoadedName(image.getId());
                ForwardingCallback forwardingCallback = new ForwardingCallback(null, callback);
                MediaDownloader mediaDownload = new MediaDownloader(image, forwardingCallback, context);
                mediaDownload.startDownloads();
            }
        }
    }

    void start(final WebserviceCallback callback, boolean userAction) {
        // Without a context, no queue is built and no callback is called.
        if (context == null) return;

        // A new start replaces any queue and caller callback left from an earlier run.
        queue = createQueue(userAction);
        this.callback = callback;
        forceUpdate = userAction;
        processNextRequest();
    }

    /**
     * A valid stored package means the action runs after the package is written; otherwise, or with
     * no activity attached, it runs right away.
     */
    public void refreshAndRun(final Runnable action) {
        UpdatePackage activityPackage = AppPreferences.getInstance().getPackage();
        if (isPackageValid(activityPackage) && getActivity() == null) {
            // The stored package is kept for a later call with an activity attached.
            if (action != null) {
                action.run();
            }
            return;
        }
        Runnable trueAction = action;
        // With an activity attached, the action is handed to the write task and runs inside
        // deleteAndRestart, so it is not run here.
        if (isPackageValid(activityPackage)) {
            showDownloadDialog(activityPackage, action);
            trueAction = null;
        }

        // The stored package is cleared whether or not it was valid, so it is applied at most
        // once.
        AppPreferences.getInstance().setPackage(null);

        if (trueAction != null) {
            trueAction.run();
        }
    }

    public void saveEntry(final String data) {
        ExternalConsumerProfile profile = ExternalConsumerProfile.fromJson(data);
        ConfigStore.getInstance().setConsumerProfile(profile);
    }

    public void refresh(boolean force) {
        // true schedules the two-second retry; false sets up the periodic timer.
        scheduleRefresh(force);
    }

    public void saveConsumerProgress(String data) {
        ErrorResponse response = GsonInstrumentation.fromJson(new Gson(), data, ErrorResponse.class);
        // Only a non-empty message is stored and then announced to config listeners under
        // CONSUMER_PROGRESS_MESSAGE.
        if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
            SettingsStore.getInstance().setProgressMessage(response.getMessage());
            ConfigStore.getInstance().notifyListeners(RequestType.CONSUMER_PROGRESS_MESSAGE);
        }
    }

    public void setForceUpdate(boolean v) {
        forceUpdate = v;
    }

    public final void fetchImage(final WebserviceCallback callback, final ImageResource image) {
        fetchWebService(callback, image);
    }

    protected LinkedList<ConfigStep> createQueue(boolean userAction) {
        // Meta configuration first, then the country's package, then the terms. Each step starts
        // its request only when its last check has expired.
        LinkedList<ConfigStep> steps = new LinkedList<>();
        steps.add(this::downloadMetaConfig);
        steps.add(this::downloadUtilityPackage);
        steps.add(this::downloadTermsAndConditions);
        return steps;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also cancels the periodic refresh timer; onResume clears the flag but does not
        // restart the queue.
        paused = true;
        forceUpdate = false;
        cancelRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = false;
    }

    protected void startPeriodicUpdates() {
        // Any earlier periodic timer is cancelled first, so at most one is pending.
        cancelRefresh();

        android.support.v4.app.FragmentActivity activity = getActivity();

        // Periodic updates need the resource flag on and a GlobalActivity that is not busy;
        // otherwise no timer is set.
        if (context.getResources().getBoolean(R.bool.EnableBackgroundPeriodicUpdates) && activity instanceof GlobalActivity
                && !((GlobalActivity) activity).isBusy()) {
            String defInterval = (String) ConfigManager.getInstance().getDefaultValue("PACKAGE_REFRESH_INTERVAL");
            // PACKAGE_REFRESH_INTERVAL is a string of minutes, falling back to the resource
            // default; "15" becomes 15 × 60 × 1000 = 900,000 ms, and a non-numeric string throws
            // NumberFormatException.
            int interval = null == defInterval ? context.getResources().getInteger(
                    R.integer.MinutesToUpdatePackage) : Integer.parseInt(defInterval);
            interval *= 60 * 1000;

            updateTimer = new Timer();
            updateTimer.schedule(new RefreshTask(), interval);
            updateTimerStarted = true;
        }
    }

    /**
     * Returns true only when a request was sent, which lets processNextRequest stop polling until
     * the response arrives.
     */
    public boolean downloadUtilityPackage() {
        boolean result = false;

        String[] path = SignMediaUrlList.getFlexibleEnvPath("utility_package_redesign.zip");
        long lastTime = SettingsStore.getInstance().getLastOnlineConfigCheckTime();
        // Expiry is measured from the stored online config check time with the shared 30-minute
        // interval.
        if (isExpired(lastTime, UPDATE_REFRESH_INTERVAL)) {
            SignMediaUrlList task = new SignMediaUrlList(path, new RequestCallback(RequestType.ONLINE_CONFIG), context);
            task.execute();

            result = true;
        }

        return result;
    }

    public boolean downloadMetaConfig() {
        boolean result = false;

        String[] path = SignMediaUrlList.getFlexibleEnvPath("meta_configuration.json");
        long lastTime = SettingsStore.getInstance().getLastOnlineMetaConfigCheckTime();
        if (isExpired(lastTime, UPDATE_REFRESH_INTERVAL)) {
            SignMediaUrlList task = new SignMediaUrlList(path, new RequestCallback(RequestType.ONLINE_META_CONFIG), context, true);
            task.execute();

            result = true;
        }

        return result;
    }

    protected boolean downloadTermsAndConditions() {
        boolean result = false;

        long lastTime = SettingsStore.getInstance().getLastTermAndCondCheckTime();
        // processTermsResponse stores the check time that this step reads, so a handled terms
        // response holds the step off for 30 minutes.
        if (isExpired(lastTime, UPDATE_REFRESH_INTERVAL)) {
            ConsumerTermsRequest task = new ConsumerTermsRequest(ConsumerTermsRequest.buildConfig(),
                    new RequestCallback(RequestType.TERMS_AND_CONDS), context);
            task.execute();

            result = true;
        }

        return result;
    }

    public void cancelRefresh() {
        // Resets updateTimerStarted only when a periodic timer existed; the two-second retry timer
        // is not held in updateTimer and still fires.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
            updateTimerStarted = false;
        }
    }

    public enum UpdateEvent {

    }

    public enum RequestType {
        CONSUMER_PROFILE,
        EXTERNAL_CONSUMER_PROFILE,
        INIT_FIRST_LOGIN,
        DEVICE_LIST,
        TERMS_AND_CONDS,
        CONSUMER_PROGRESS_MESSAGE,
        REGISTER_MOBILE_DEVICE,
        CONTENT_INFO,
        ONLINE_META_CONFIG,
        ONLINE_CONFIG
    }

    /**
     * Fires on the Timer thread and posts its work to the main thread. Without a context or a
     * session, it only clears the flag so a later refresh can schedule again.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (UpdateManager.this.context == null || (!SettingsStore.getInstance().hasAuthToken()
                        && !SettingsStore.getInstance().isUnregisteredUser())) {
                    UpdateManager.this.updateTimerStarted = false;
                } else {
                    startRetry();
                }
            });
        }
    }

    private class ForwardingCallback extends BaseCallback {

        private final UpdateEvent event;
        private WebserviceCallback callback;

        ForwardingCallback(final UpdateEvent event, final WebserviceCallback callback) {
            this.event = event;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String data, int code) {
            // Only success is overridden here; after forwarding it, pending MediaCache work is
            // processed.
            if (callback != null) {
                callback.onSuccess(data, code);
                MediaCache.getInstance().processPending();
            }
        }

    }
}
