/*
 * Drives a device carousel screen: it loads the known chargers (plus pending ones when a sign-in
 * token exists) on a background thread, shows them in a pager with one extra trailing page, and
 * swaps between an empty view and the pager. Reloads come from resume, connection-manager
 * callbacks, log-record inserts, bus events and the detail bottom sheet hiding. The presenter owns
 * several Rx subscriptions and listeners; onResume registers them and onPause releases them, so
 * the two must stay paired. Selecting a page fades the device name, refreshes a notification dot
 * computed off the main thread, and briefly connects to the charger. Selecting an item opens a
 * detail fragment in a bottom sheet that is only ever expanded or hidden.
 */
package com.brarera.iqos.main.fragments.device.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.obdefen.support.executor.TaskRunnerProvider;
import com.obdefen.support.loader.ThreadedLoadTask;
import com.brarera.iqos.helpers.BluetoothDeviceHelper;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.connection.ConnectionAdapter;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.consumer.AssetSyncCallback;
import com.brarera.iqos.helpers.webservices.consumer.ProductInfoRequest;
import com.brarera.iqos.helpers.webservices.products.ConsumerProductsRequest;
import com.brarera.iqos.helpers.webservices.products.DeviceRegistrationSyncImpl;
import com.brarera.iqos.notifications.LogRecordObserver;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.analytics.events.CoachmarkDoneEvent;
import com.brarera.iqos.main.bus.events.DevicesChangedEvent;
import com.brarera.iqos.main.bus.events.ReleasePagesEvent;
import com.brarera.iqos.main.events.models.StorageWrapper;
import com.brarera.iqos.main.bus.events.WhatsNewVersionEvent;
import com.brarera.iqos.main.fragments.device.detail.DeviceDetailFragment;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;
import com.brarera.store.PMIAPPM05578.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class DeviceListPresenterImpl extends BasePresenter<DeviceListView>
        implements DeviceListPresenter, DeviceListAdapter.DataChangedListener, DeviceListAdapter.PageShownListener, DeviceListAdapter.ItemSelectedListener {

    /**
     * Posted with a delay by showCoachmarkIfNeeded and cancelled in onPause and onItemSelected. If
     * the user picks a device before the delay runs out, no coachmark event is sent.
     */
    private final Runnable coachmarkRunnable = new Runnable() {
        @Override
        public void run() {
            showDeviceCoachmark();
        }
    };
    /**
     * One shared instance, so the same object can be removed from the pager container once its top
     * stops moving.
     */
    private final LayoutChangeListener layoutListener = new LayoutChangeListener();
    private final ConnectionEventListener connectionListener = new ConnectionEventListener();
    /**
     * Holds one page per device plus a trailing page with no device, so getCount() - 1 is the
     * device count.
     */
    private DeviceListAdapter adapter;

    private ValueAnimator fadeOutAnimator;
    private ValueAnimator fadeInAnimator;

    private boolean whatsNewShown;
    /**
     * Read as minutes in onViewCreated and then stored in milliseconds; isRelevant compares an
     * error's age against it.
     */
    private Double repeatIntervalMs;
    /**
     * Set when the coachmark event is sent; onPause reads it to decide whether the coachmark
     * subscription must outlive the pause.
     */
    private boolean coachmarkShown;
    /**
     * True until the first resume after creation or after a pause; it gates the immediate and the
     * delayed device load in onResume.
     */
    private boolean firstLoad = true;

    /**
     * Guards against adding or removing the connection listener twice.
     */
    private boolean connectionRegistered;
    /**
     * True after any page change or adapter rebuild. While true, onItemSelected rebuilds the
     * detail arguments instead of just reopening the old detail.
     */
    private boolean scrollingPending = true;

    private DeviceDetailFragment detailFragment = null;

    /**
     * Pager container Y at rest and its target Y when the sheet is fully open.
     * LayoutChangeListener fills both, and onSheetSlide blends between them.
     */
    private float initialY = -1;
    private float targetY = 0;

    /**
     * Device passed in the fragment arguments; onLayoutReady scrolls to it and opens it once
     * layout is stable, then clears it.
     */
    private DeviceInfo pendingDevice;
    private io.reactivex.disposables.Disposable reloadSubscription;
    private io.reactivex.disposables.Disposable loadSubscription;
    private BasePopupFragment unpairPopup;
    private final LogRecordRefresher logListener = new LogRecordRefresher();
    /**
     * Reloads the whole device list whenever a log record is inserted; logListener only refreshes
     * the dot of the current page.
     */
    private final LogRecordObserver.LogRecordListener refreshListener = this::reloadDevicesOnUi;
    private io.reactivex.disposables.Disposable whatsNewSubscription;
    private io.reactivex.disposables.Disposable eventSubscription;
    private io.reactivex.disposables.Disposable coachmarkSubscription;
    /**
     * Bound to the main looper, so the coachmark runnable runs on the UI thread whatever thread
     * posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    DeviceListPresenterImpl(DeviceListView view) {
        super(view);
    }

    /**
     * Sends the coachmark event and records it, which keeps the coachmark subscription alive
     * through the pause that follows.
     */
    private void showDeviceCoachmark() {
        sendSimpleEvent("DEVICE_COACHMARK");
        coachmarkShown = true;
    }

    /**
     * Drives the fade-in. While the sheet is expanded the alpha changes are dropped, so the name
     * and the dot stay as the sheet left them.
     */
    private void updateFadeAlpha(ValueAnimator a) {
        float alpha = (float) a.getAnimatedValue();
        if (getView().getBottomSheetBehavior().getState() != BottomSheetBehavior.STATE_EXPANDED) {
            getView().getDeviceNameView().setAlpha(alpha);
            getView().getNotificationImage().setAlpha(alpha);
        }
    }

    /**
     * Refreshes only the dot of the visible page when a log record is inserted; the callback may
     * arrive off the UI thread, so the work is moved with runOnUi.
     */
    private class LogRecordRefresher implements LogRecordObserver.LogRecordListener {

        @Override
        public void onLogRecordInserted() {
            runOnUi(this::refreshCurrentPage);
        }

        private void refreshCurrentPage() {
            updateIndicator(getView().getViewPager().getCurrentItem());
        }

    }

    /**
     * Dismisses any earlier unpair popup before showing a new one, so only one stays on screen. No
     * popup is shown while the terms still need accepting.
     */
    private void showUnpairPopup(PositiveClickListener listener) {
        if (unpairPopup != null) {
            unpairPopup.dismissPopup();
        }
        if (SettingsStore.getInstance().needsTermsAcceptance()) {
            return;
        }
        unpairPopup = PopupManager.showPopup(currentActivity(), "UNPAIR_OS_PAIRED_DEVICES_POPUP", null, listener);
    }

    private void onAppEvent(Object o) {
        if (o instanceof WhatsNewVersionEvent) {
            showCoachmarkIfNeeded();
            // One-shot: the subscription ends after the first WhatsNewVersionEvent (posted when What's New is marked seen).
            disposeQuietly(whatsNewSubscription);
        }
    }

    /**
     * A null or empty list shows the empty view and detaches the adapter. A list whose size equals
     * the adapter's device count is updated in place; any other size builds a new adapter. For
     * example, an adapter of 4 pages (3 devices) gets updated in place by a 3-item list but is
     * rebuilt for a 4-item list.
     */
    private void updateDeviceList(List<DeviceInfo> items) {
        if (items != null && !items.isEmpty()) {
            // Remembers the visible page before any change, so the code below can tell whether the
            // update moved the pager.
            final int page = adapter != null && getView().getViewPager() != null ? getView().getViewPager().getCurrentItem() : 0;
            if (adapter != null && adapter.getCount() - 1 == items.size()) {
                // A true result from updateItems resets the pager to the first page and marks
                // scrolling pending.
                if (adapter.updateItems(items)) {
                    getView().getViewPager().setCurrentItem(0);
                    scrollingPending = true;
                }
                // Only refreshes battery and page style if the pager is still on the page it was
                // on before the update.
                if (getView().getViewPager().getCurrentItem() == page) {
                    adapter.refreshBattery(page);
                    applyPageStyle(page);
                }
            } else {
                // Falls back to the application context for inflation when no activity is
                // attached. The presenter serves as all three adapter listeners.
                adapter = new DeviceListAdapter(items, page,
                        LayoutInflater.from(currentActivity() != null
                                ? currentActivity()
                                : IQOSApplication.getInstance().getApplicationContext()), this, DeviceListPresenterImpl.this,
                        DeviceListPresenterImpl.this);
                getView().getViewPager().setAdapter(adapter);
                // Removing before adding keeps a single page listener after repeated rebuilds.
                getView().getViewPager().removeOnPageChangeListener(pageChangeListener);
                getView().getViewPager().addOnPageChangeListener(pageChangeListener);
                getView().getPagerIndicator().setAdapter(adapter);
                getView().getViewPager().setCurrentItem(0);
                scrollingPending = true;
                getView().getPagerIndicator().onPageSelected(0);
                // A rebuilt list starts with the detail sheet hidden and the first page selected.
                getView().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            getView().getNoDevicesView().setVisibility(View.INVISIBLE);
            getView().getNewDesignView().setVisibility(View.VISIBLE);
        } else {
            getView().getNoDevicesView().setVisibility(View.VISIBLE);
            getView().getNewDesignView().setVisibility(View.INVISIBLE);
            if(adapter != null) {
                adapter.onDetach();
            }
        }
    }

    /**
     * For each device whose image asset key is null or whose asset file is absent, starts a
     * product-info request that syncs the asset. For a charger, the attached holder's asset is
     * checked the same way, and that request's callback is built with the charger. Returns at once
     * without an activity.
     */
    private void downloadMissingImages(List<DeviceInfo> items, Activity parent) {
        if (parent == null) {
            return;
        }
        for (DeviceInfo item : items) {
            if (item != null) {
                File f = ConfigStore.getInstance().getAssetFile(item.getAssetKey());
                if (item.getAssetKey() == null || f == null || !f.exists()) {
                    new ProductInfoRequest(new AssetSyncCallback(item, parent), parent, item.getSerialNumber()).execute();
                }
                if (item instanceof ChargerDevice) {
                    ChargerDevice charger = (ChargerDevice) item;
                    if (charger.getHolderDevice() != null) {
                        HolderDevice holder = charger.getHolderDevice();
                        if (holder != null) {
                            f = ConfigStore.getInstance().getAssetFile(holder.getAssetKey());
                            if ((holder.getAssetKey() == null) || (f == null) || (!f.exists())) {
                                new ProductInfoRequest(new AssetSyncCallback(charger, parent), parent, holder.getSerialNumber()).execute();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives the fade-out with the same rule as updateFadeAlpha: alpha changes are skipped while
     * the sheet is expanded.
     */
    private void updateFadeOutAlpha(ValueAnimator a) {
        float alpha = (float) a.getAnimatedValue();
        if (getView().getBottomSheetBehavior().getState() != BottomSheetBehavior.STATE_EXPANDED) {
            getView().getDeviceNameView().setAlpha(alpha);
            getView().getNotificationImage().setAlpha(alpha);
        }
    }

    /**
     * Connection-manager callbacks; each one reloads the device list, so the pager follows
     * connect, disconnect and reset.
     */
    private class ConnectionEventListener extends ConnectionAdapter {

        @Override
        public void reset() {
            super.reset();
            loadDevices();
        }

        @Override
        public void onDisconnected(Connection connection) {
            loadDevices();
        }

        /**
         * Besides the immediate reload, a second snapshot is taken one second later to fetch
         * missing images. Any earlier delayed snapshot is disposed first so only one is pending.
         * With no observeOn, that snapshot arrives on the scheduler Rx uses for delay, not the UI
         * thread.
         */
        @Override
        public void onReady(Connection connection) {
            loadDevices();

            disposeQuietly(reloadSubscription);
            reloadSubscription = createDeviceSource()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .delay(1000L, TimeUnit.MILLISECONDS)
                    .subscribe(this::updateDevices);
        }

        private void updateDevices(List<DeviceInfo> devices) {
            downloadMissingImages(devices, currentActivity());
        }

    }


    /**
     * Handles bus events for the coachmark subscription. When a CoachmarkDoneEvent arrives, the
     * scan prompt is shown and the subscription ends itself.
     */
    private void onConnectionEvent(Object o) {
        if (o instanceof CoachmarkDoneEvent) {
            showScanPrompt();
            disposeQuietly(coachmarkSubscription);
        }
    }

    /**
     * Receives the delayed snapshot from the first resume and only fetches missing images; the
     * pager is not touched.
     */
    private void onDevicesLoaded(List<DeviceInfo> devices) {
        downloadMissingImages(devices, currentActivity());
    }

    /**
     * Handles debounced bus events. ReleasePagesEvent destroys the adapter's pages,
     * DevicesChangedEvent reloads the list, and a StorageWrapper refreshes the dot for the page
     * holding its storage.
     */
    private void onStateEvent(Object o) {
        if (o instanceof ReleasePagesEvent) {
            if (adapter != null) {
                adapter.onDestroy();
            }
        }
        if (o instanceof DevicesChangedEvent) {
            loadDevices();
        }

        if (o instanceof StorageWrapper) {
            if (adapter != null) {
                final int pos = adapter.getItemPosition(((StorageWrapper) o).getStorage());
                updateIndicator(pos);
            }
        }
    }

    /**
     * Does nothing without an adapter. Otherwise it computes the flags for page index on a worker
     * thread and applies them on the main thread, as shouldPostToMainThread returns true.
     */
    private void updateIndicator(final int index) {
        if (adapter != null) {
            TaskRunnerProvider.getTaskRunner().execute(new ThreadedLoadTask() {

                @Override
                protected boolean shouldPostToMainThread() {
                    return true;
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onError(Object o) {

                }

                @Override
                public void onSuccess(Object o) {
                    applyFlags((ContentFlags) o);
                }

                @Override
                public Object doInBackground() {
                    return loadFlags();
                }

                // Firmware updates win over errors: a red dot for updates, the plain dot for
                // errors, no dot otherwise. Without an attached activity no drawable can be
                // loaded, so the dot is left unchanged.
                public void applyFlags(ContentFlags flags) {
                    if (flags.getFirmwareUpdate()) {
                        if (currentActivity() == null) {
                            return;
                        }
                        getView().getNotificationImage().setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(currentActivity(), R.drawable.ellipse_red));
                        getView().getNotificationImage().setVisibility(View.VISIBLE);
                    } else if (flags.getGroupErrors()) {
                        if (currentActivity() != null) {
                            getView().getNotificationImage().setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(currentActivity(), R.drawable.ellipse));
                        } else {
                            return;
                        }
                        getView().getNotificationImage().setVisibility(View.VISIBLE);
                    } else {
                        getView().getNotificationImage().setVisibility(View.GONE);
                    }
                }

                // Returns empty flags unless the page holds a charger that is known by address and
                // the pager still shows that page. If the user has already swiped away, the stale
                // result clears nothing and sets nothing.
                public ContentFlags loadFlags() {
                    ContentFlags flags = new ContentFlags();
                    final DeviceInfo item = adapter.getItem(index);
                    if (item != null) {
                        ChargerDevice d;
                        d = ChargerDeviceRepository.getInstance().getByAddress(item.getAddress());
                        if (d != null) {
                            if (getView().getViewPager().getCurrentItem() != index) {
                                return flags;
                            }
                            // Update counts are only gathered when a sign-in token exists and the
                            // firmware-presence feature is on; the holder's count is added to the
                            // charger's.
                            int updateCount = 0;
                            if (SettingsStore.getInstance().hasAuthToken()) {
                                if (ConfigManager.getInstance().isFeatureOn("FIRMWARE_UPDATE_PRESENCE")) {
                                    updateCount = DeviceManager.getInstance().getChargerUpdateCount(d);
                                    HolderDevice holder = d.getHolderDevice();
                                    if (holder != null) {
                                        updateCount += DeviceManager.getInstance().getHolderUpdateCount(holder);
                                    }
                                    if (updateCount > 0) {
                                        flags.setFirmwareUpdate(true);
                                    }
                                }
                            }
                            // Errors are only checked when no update was counted, since applyFlags
                            // would show the update dot anyway.
                            if (updateCount == 0) {
                                List<ErrorLogEntry> errors;
                                // With grouping off, only the charger's unviewed errors count.
                                // With grouping on, the charger's non-holder errors are merged
                                // with the holder's errors, then filtered by isRelevant and
                                // de-duplicated.
                                if (!ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS")) {
                                    errors = ErrorLogRepository.getInstance().findUnviewedByCharger(d.getSerialNumber());
                                } else {
                                    // The holder's errors are used only while the battery state
                                    // reads other than unplugged. Missing connection or header
                                    // data counts as unplugged, and holder number -1 is then
                                    // queried.
                                    BatteryEvent.BatteryState battery = BatteryEvent.BatteryState.UNPLUGGED;
                                    Connection c = findConnection(d);
                                    battery = c != null && c.getProtocol() != null && c.getProtocol().getExtendedHeader() != null && c.getProtocol().getExtendedHeader().getBatteryState() != null
                                            ? c.getProtocol().getExtendedHeader().getBatteryState()
                                            : battery;
                                    long holderNumber = d.getHolderDevice() != null && battery != BatteryEvent.BatteryState.UNPLUGGED
                                            ? d.getHolderDevice().getDeviceNumber()
                                            : -1;
                                    errors = com.annimon.stream.Stream.concat(com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findChargerErrorsNonHolder(d.getSerialNumber()))
                                            , com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findHolderErrors(holderNumber)))
                                            .filter((com.annimon.stream.function.Predicate<ErrorLogEntry>) l -> isRelevant(l)).distinct().toList();
                                }
                                if (errors.size() > 0) {
                                    flags.setGroupErrors(true);
                                }
                            }

                        }
                    }
                    return flags;
                }

                // An error counts if its reaction type is CONTACT, or if it is younger than the
                // repeat interval. With the default of 7 minutes, an entry created 5 minutes ago
                // (300000 ms) is kept and one from 8 minutes ago (480000 ms) is dropped.
                private boolean isRelevant(final ErrorLogEntry e) {
                    return (e.getReactionType() == ReaderCodes.DeviceMode.CONTACT) || ((System.currentTimeMillis() - e.getCreationTimeStamp()) < (repeatIntervalMs));
                }
            });
        }
    }

    /**
     * Returns false for the trailing page or a position with no item, and leaves the name and dot
     * unchanged then. On a device page it sets the name and starts a dot refresh.
     */
    private boolean applyPageStyle(int page) {
        DeviceInfo i = adapter.getItem(page);
        if (i != null) {
            getView().getDeviceNameView().setTextSaveStyle(i.getName());
            updateIndicator(page);
            return true;
        }
        return false;
    }

    /**
     * Fades the name and dot from their current alpha to zero over 200 ms, then starts the fade-in
     * for the page. The animator is built once and reused; its end listener is replaced on each
     * call so that only the latest page is faded in.
     */
    private void fadeOutPage(final int page) {

        if (fadeOutAnimator == null) {
            fadeOutAnimator = new ValueAnimator();
            fadeOutAnimator.setInterpolator(new LinearInterpolator());
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.addUpdateListener(this::updateFadeOutAlpha);
        }
        fadeOutAnimator.setFloatValues(getView().getDeviceNameView().getAlpha(), 0f);
        fadeOutAnimator.removeAllListeners();
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fade-in only starts when the end callback runs on the main thread.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    fadeInPage(page);
                }
            }
        });
        // Cancels a running fade-in so the two animators do not fight over the same views.
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        fadeOutAnimator.start();
    }

    /**
     * Skips the trailing page. Note that the style is taken from the pager's current item rather
     * than from page, so a quick second swipe shows the newest page.
     */
    private void fadeInPage(final int page) {
        if (page != adapter.getCount() - 1 && applyPageStyle(getView().getViewPager().getCurrentItem())) {
            if (fadeInAnimator == null) {
                // Built once; the start alpha comes from the name view at creation time, and each
                // later call restarts with those values over 800 ms.
                fadeInAnimator = ValueAnimator.ofFloat(getView().getDeviceNameView().getAlpha(), 1);
                fadeInAnimator.setInterpolator(new LinearInterpolator());
                fadeInAnimator.setDuration(800);
                fadeInAnimator.addUpdateListener(this::updateFadeAlpha);
            }
            fadeInAnimator.start();
        }

    }

    /**
     * Only when the helper finds at least one known device nearby does this ask about unpairing.
     * Both answers call reconnectAll; the positive one also sends the scan event when terms are
     * accepted.
     */
    private void showScanPrompt() {
        if (BluetoothDeviceHelper.getNearbyDevices(DeviceManager.getInstance().getKnownDevices()).size() > 0) {
            showUnpairPopup(new PositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    BluetoothDeviceHelper.reconnectAll();
                    if (!SettingsStore.getInstance().needsTermsAcceptance()) {
                        sendSimpleEvent("PAIR_BLUETOOTH_30_SCAN");
                    }
                }

                @Override
                public void negativeClick() {
                    BluetoothDeviceHelper.reconnectAll();
                }
            });
        }
    }

    private void unregisterConnectionListener() {
        if (connectionRegistered) {
            DeviceConnectionManager.getInstance().removeListener(connectionListener);
            connectionRegistered = false;
        }
    }

    private void registerConnectionListener() {
        if (!connectionRegistered) {
            DeviceConnectionManager.getInstance().addListener(connectionListener);
            connectionRegistered = true;
        }
    }

    /**
     * Disposes any pending load so only the newest snapshot reaches updateDeviceList. The list is
     * built on the IO scheduler and applied on the main thread.
     */
    private void loadDevices() {
        disposeQuietly(loadSubscription);

        loadSubscription = createDeviceSource()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateDeviceList);
    }

    /**
     * Deferred, so the device lists are read when each subscriber subscribes, not when the
     * observable is created.
     */
    private Observable<List<DeviceInfo>> createDeviceSource() {
        return Observable.defer(DeviceListPresenterImpl::buildDeviceList);
    }

    /**
     * Shows the coachmark only if it was never shown, there is at least one charger, and the
     * config enables it. The delay is read in seconds, defaulting to 10, so the runnable fires
     * after 10000 ms. In that case the scan prompt waits for CoachmarkDoneEvent; in every other
     * case it is shown at once.
     */
    private void showCoachmarkIfNeeded() {
        if (!coachmarkShown && !DeviceManager.getInstance().isDeviceCoachmarkShown()) {
            ArrayList<DeviceInfo> allDevices = new ArrayList<>(DeviceManager.getInstance().getChargers());
            if (SettingsStore.getInstance().hasAuthToken()) {
                allDevices.addAll(DeviceManager.getInstance().getPendingChargers());
            }
            if (!allDevices.isEmpty()) {
                Boolean value = ObjectUtils.castTo(ConfigManager.getInstance().getNestedValue("COACHMARKS_SETTINGS", "DEVICE_COACHMARK_PRESENCE"), Boolean.class);
                if (value != null && value) {
                    Double interval = ObjectUtils.castTo(ConfigManager.getInstance().getNestedValue("COACHMARKS_SETTINGS", "DEVICE_COACHMARK_INTERVAL"), Double.class);
                    if (interval == null) {
                        interval = 10.0;
                    }
                    handler.postDelayed(coachmarkRunnable, interval.longValue() * 1000L);
                    disposeQuietly(coachmarkSubscription);
                    // Any earlier subscription is disposed just before this, so one coachmark bus
                    // subscription exists at a time.
                    coachmarkSubscription = IQOSApplication.getInstance().getEventBus()
                            .toObservable()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnNext(this::onConnectionEvent)
                            .subscribe();
                    return;
                }
            }
        }
        showScanPrompt();
    }

    /**
     * Sends the What's New event at most once per presenter, only after terms are accepted, when
     * it is enabled and the configured version is higher than the last version recorded. It
     * returns true when sent, and it also opens a bus subscription that later runs the coachmark
     * check.
     */
    private boolean showWhatsNewIfNeeded() {
        if (!whatsNewShown && !SettingsStore.getInstance().needsTermsAcceptance()) {
            Boolean whatsNewPresence = ObjectUtils.castTo(ConfigManager.getInstance().getSettingsValue("WHATS_NEW_PRESENCE"), Boolean.class);
            if (whatsNewPresence != null && whatsNewPresence) {
                Double version = ObjectUtils.castTo(ConfigManager.getInstance().getSettingsValue("WHATS_NEW_VERSION"), Double.class);
                if (version != null && DeviceManager.getInstance().getLatestWhatsNewVersion() < version) {
                    sendSimpleEvent("WHATS_NEW");
                    disposeQuietly(whatsNewSubscription);
                    whatsNewSubscription = IQOSApplication.getInstance().getEventBus()
                            .toObservable()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnNext(this::onAppEvent)
                            .subscribe();
                    whatsNewShown = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fits the pager container to the screen. If the parent is at least as tall as the large
     * dimension, margins stay zero and the height is capped there. Otherwise the indicator and
     * name margins are applied and the height is capped at the small dimension, so a parent
     * smaller than that keeps its own height.
     */
    private void adjustLayout() {
        View parent = getView().getView();

        if (parent != null) {
            float parentHeight = parent.getHeight();
            float maxHeight = currentActivity().getResources().getDimension(R.dimen.device_list_height_646);
            float indicatorMargin = 0;
            float nameMargin = 0;
            if (parentHeight < maxHeight) {
                indicatorMargin = currentActivity().getResources().getDimension(R.dimen.device_list_pager_indicator_bottom_margin);
                nameMargin = currentActivity().getResources().getDimension(R.dimen.device_list_name_margin);
                maxHeight = currentActivity().getResources().getDimension(R.dimen.device_list_height_464);
            }
            ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) getView().getPagerIndicator().getLayoutParams();
            indicatorParams.setMargins(0, 0, 0, (int) indicatorMargin);
            getView().getPagerIndicator().setLayoutParams(indicatorParams);

            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) getView().getDeviceNameContainer().getLayoutParams();
            margins.setMargins(margins.leftMargin, (int) nameMargin, margins.rightMargin, margins.bottomMargin);
            getView().getDeviceNameContainer().setLayoutParams(margins);

            ViewGroup.LayoutParams params = getView().getNewDesignView().getLayoutParams();
            params.height = parentHeight >= maxHeight ? (int) maxHeight : (int) parentHeight;
            getView().getNewDesignView().setLayoutParams(params);
        }
    }

    /**
     * Sets the sheet to expanded; it runs on commit of the detail transaction so the sheet opens
     * once the fragment is attached.
     */
    private void collapseSheet() {
        getView().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The log-record callback may come from any thread; the reload itself is started on the UI
     * thread.
     */
    private void reloadDevicesOnUi() {
        runOnUi(this::loadDevices);
    }

    @Override
    public void onStoreClick() {
        String event;
        if (ConfigManager.getInstance().isEnabledFlag("REPLACE_NAVIGATION_STORE")) {
            event = "STORE_LOCATOR";
        } else {
            event = "STORES";
        }
        sendSimpleEvent(event);
    }

    /**
     * Resumes the adapter, and refreshes registered products at most once every 30 minutes (1000 *
     * 60 * 30 = 1800000 ms), reloading the list once that sync is done. The timestamp is saved
     * before the request starts, so a failed request still waits the full interval.
     */
    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.onResume();
        }
        android.support.v4.app.FragmentActivity parent = currentActivity();
        long now = System.currentTimeMillis();
        if ((now - DeviceManager.getInstance().getLastProductsUpdateTime() > 1000 * 60 * 30) && parent != null) {
            DeviceManager.getInstance().setLastProductsUpdateTime(now);
            new ConsumerProductsRequest(new DeviceRegistrationSyncImpl(parent) {
                @Override
                public void onSuccess(String response, int responseId) {
                    super.onSuccess(response, responseId);
                    if (isSyncDone()) {
                        loadDevices();
                    }
                }
            }, parent).execute();
        }
        // The registration is guarded, so repeated resumes add the listener once.
        registerConnectionListener();
        if (firstLoad) {
            firstLoad = false;
            // The first resume loads once for display and once more after one second to fetch
            // missing images.
            loadDevices();
            disposeQuietly(reloadSubscription);
            reloadSubscription = createDeviceSource()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .delay(1000, TimeUnit.MILLISECONDS)
                    .subscribe(this::onDevicesLoaded);
        }


        LogRecordObserver.getInstance().addListener(refreshListener);
        if (getView().getNoDevicesView().getVisibility() == View.VISIBLE) {
            // Logged when the empty view is showing at resume time.
            AnalyticsTracker.getInstance().logEvent("Welcome", null);
        }

        // Installs toggleSheet as the activity's UI hook; onPause clears it with null.
        runOnActivityUi(this::toggleSheet);

        // Only the last of events arriving less than a second apart reaches onStateEvent, so a
        // burst of bus events causes one reload.
        eventSubscription = IQOSApplication.getInstance().getEventBus()
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .debounce(1000L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(this::onStateEvent)
                .subscribe();
        // When What's New is shown, the coachmark check waits for WhatsNewVersionEvent in
        // onAppEvent.
        if (!showWhatsNewIfNeeded() && !whatsNewShown) {
            showCoachmarkIfNeeded();
        }
        LogRecordObserver.getInstance().addListener(logListener);
    }

    /**
     * v is the sheet's slide offset. The container shrinks by up to 30 percent (v = 1 gives 0.7),
     * negative v is clamped to full size, and the name fades as 1 - v and hides its container
     * below 0.2. Y blends initialY and targetY: v = -1 gives initialY, v = 0 the midpoint, v = 1
     * targetY.
     */
    @Override
    public void onSheetSlide(float v) {
        float scale = 1 - 0.3f * v;
        if (scale > 1) {
            scale = 1;
        }
        getView().getNewDesignView().setScaleX(scale);
        getView().getNewDesignView().setScaleY(scale);
        getView().getNewDesignView().setPivotY(0);
        getView().getDeviceNameView().setAlpha(1 - v);
        if (getView().getDeviceNameView().getAlpha() < 0.2) {
            getView().getDeviceNameContainer().setVisibility(View.GONE);
        } else {
            getView().getDeviceNameContainer().setVisibility(View.VISIBLE);
        }
        float y = (initialY + targetY + v * (-initialY + targetY)) / 2;
        getView().getNewDesignView().setY(y);
    }

    /**
     * Hiding the sheet refreshes the dot, reloads devices and pauses the detail fragment. A
     * collapsed state is pushed on to hidden, so the sheet only rests expanded or hidden.
     */
    @Override
    public void onSheetStateChange(int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            updateIndicator(getView().getViewPager().getCurrentItem());
            loadDevices();
            if (detailFragment != null) {
                detailFragment.onPause();
            }
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            getView().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void toggleSheet() {
        // An expanded sheet is hidden. Otherwise the activity hook is cleared with null before
        // pressBack.
        if (getView().getBottomSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
            getView().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            runOnActivityUi(null);
            pressBack();
        }
    }

    /**
     * Undoes what onResume set up and sets firstLoad again, so the next resume runs the first-load
     * path once more. The pending coachmark runnable is cancelled.
     */
    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.onPause();
        }
        disposeQuietly(loadSubscription);
        firstLoad = true;
        unregisterConnectionListener();
        LogRecordObserver.getInstance().removeListener(refreshListener);
        runOnActivityUi(null);
        disposeQuietly(eventSubscription);
        disposeQuietly(reloadSubscription);
        handler.removeCallbacks(coachmarkRunnable);
        // Once the coachmark is shown it pauses this screen; the subscription must live on to get
        // its CoachmarkDoneEvent, and it ends itself then.
        if (!coachmarkShown) {
            disposeQuietly(coachmarkSubscription);
        }
        LogRecordObserver.getInstance().removeListener(logListener);
    }

    /**
     * Restyles the page and, when its item is a charger with a connection that is not
     * disconnected, calls connect and then disconnect 400 ms later.
     */
    @Override
    public void onPageShown(int page) {
        applyPageStyle(page);
        DeviceInfo di = adapter.getItem(page);
        if (di != null) {
            ChargerDevice bd = ObjectUtils.castTo(di, ChargerDevice.class);
            if (bd != null) {
                Connection c = findConnection(bd);
                if (c != null && c.getState() != ConnectionState.STATE_DISCONNECTED) {
                    c.connect();
                    new Handler().postDelayed(c::disconnect, 400);
                }
            }
        }
    }

    /**
     * Plays the toolbar entrance when asked and removes the flags so it plays only once. A
     * slide-and-fade from 300 px above is used when the translation flag is set, otherwise a fade
     * from 0.75.
     */
    @Override
    public void onViewCreated() {
        Bundle args = getView().getArguments();
        if (args != null) {
            if (args.getBoolean("ANIMATE_TOOLBAR")) {
                android.support.v4.app.FragmentActivity parent = currentActivity();
                if (parent instanceof GlobalActivity) {
                    AnimatorSet set = new AnimatorSet();
                    if (args.getBoolean("ANIMATE_TOOLBAR_TRANSLATION_Y")) {
                        set.playTogether(ObjectAnimator.ofFloat(((GlobalActivity) parent).getToolbar(), View.TRANSLATION_Y, -300, 0),
                                ObjectAnimator.ofFloat(((GlobalActivity) parent).getToolbar(), View.ALPHA, 0, 1));
                        args.remove("ANIMATE_TOOLBAR_TRANSLATION_Y");
                    } else {
                        set.play(ObjectAnimator.ofFloat(((GlobalActivity) parent).getToolbar(), View.ALPHA, 0.75f, 1));
                    }
                    set.setInterpolator(Easings.easeInOutCubic());
                    set.setDuration(600);
                    set.start();
                    args.remove("ANIMATE_TOOLBAR");
                }
            }
            // Taken from the arguments and removed there, so a later creation of the view does not
            // pick it up again.
            pendingDevice = (DeviceInfo) args.getSerializable("device");
            getView().getArguments().remove("device");
        }
        // Config gives minutes, defaulting to 7; multiplying by 60000 stores milliseconds, so 7
        // becomes 420000.
        repeatIntervalMs = ObjectUtils.castTo(ConfigManager.getInstance().getDefaultValue("BLE_GROUP_REPEAT_INTERVAL_M"), Double.class);
        if (repeatIntervalMs == null) {
            repeatIntervalMs = 7.0;
        }
        repeatIntervalMs *= (1000 * 60);
        loadDevices();
    }

    /**
     * Picking a device counts as seeing the coachmark, so the delayed coachmark is cancelled and
     * the flag persisted. If nothing scrolled since the last selection and the detail has a view,
     * the sheet simply reopens. Otherwise new arguments are built, with a charger re-read from the
     * repository by address.
     */
    @Override
    public void onItemSelected(int position) {
        handler.removeCallbacks(coachmarkRunnable);
        DeviceManager.getInstance().setDeviceCoachmarkShown(true);
        if (!scrollingPending && detailFragment != null && detailFragment.getView() != null) {
            getView().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            detailFragment.onResume();
        } else {
            DeviceInfo info = adapter.getItem(position);
            if (info != null) {
                if (info instanceof ChargerDevice) {
                    info = ChargerDeviceRepository.getInstance().getByAddress(info.getAddress());
                }
                Bundle args = new Bundle();
                args.putSerializable("device", info);
                // An attached detail fragment is reused with the new arguments; otherwise a new
                // one replaces the frame and the sheet opens on commit.
                if (detailFragment != null && getView().getChildFragmentManager().findFragmentById(detailFragment.getId()) != null) {
                    detailFragment.setArguments(args);
                    getView().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                    detailFragment.onResume();
                } else {
                    detailFragment = new DeviceDetailFragment();
                    detailFragment.setArguments(args);

                    getView().getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.device_detail_frame, detailFragment)
                            .runOnCommit(this::collapseSheet)
                            .commit();
                }
                // Cleared only when an item was found, so the next tap on the same page reopens
                // the detail without rebuilding it.
                scrollingPending = false;
            }

        }

    }

    @Override
    public void onAddDeviceClick() {
        sendSimpleEvent("PAIR_BLUETOOTH_30_SCAN");
    }

    /**
     * Lays out once now and again on each layout change of the root. After the third pass in which
     * top and bottom are unchanged, the listener removes itself and opens the pending device, if
     * the adapter holds it.
     */
    @Override
    public void onLayoutReady() {
        adjustLayout();

        getView().getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            int layoutPasses = 0;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                adjustLayout();
                // Re-adds the shared listener so the sheet's start and target Y are measured after
                // each root layout.
                getView().getNewDesignView().addOnLayoutChangeListener(layoutListener);

                if (oldTop == top && oldBottom == bottom) {
                    if (++layoutPasses > 2) {
                        getView().getView().removeOnLayoutChangeListener(this);
                        if (adapter != null && pendingDevice != null && getView().getViewPager() != null) {
                            int pos = adapter.getItemPosition(pendingDevice);
                            if (pos >= 0) {
                                // Set before scrolling so onItemSelected takes the path that
                                // builds fresh detail arguments.
                                scrollingPending = true;
                                getView().getViewPager().setCurrentItem(pos);
                                onItemSelected(pos);
                            }
                            pendingDevice = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Chargers come first, then pending chargers, and pending chargers only when a sign-in token
     * exists.
     */
    private static ObservableSource buildDeviceList() {
        ArrayList<DeviceInfo> allDevices = new ArrayList<>(DeviceManager.getInstance().getChargers());
        if (SettingsStore.getInstance().hasAuthToken()) {
            allDevices.addAll(DeviceManager.getInstance().getPendingChargers());
        }
        return Observable.just(allDevices);
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {


        @Override
        public void onPageScrollStateChanged(int position) {
            super.onPageScrollStateChanged(position);
            if (adapter != null) {
                adapter.onPageAction(position, getView().getViewPager().getCurrentItem());
            }
        }

        // Starts the name fade and marks scrolling pending. The trailing page hides name and dot;
        // a charger page gets a brief connection, connecting at 200 ms and disconnecting at 400
        // ms. A collapsed sheet is pushed to hidden.
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            fadeOutPage(position);
            scrollingPending = true;
            if (position == adapter.getCount() - 1) {
                getView().getDeviceNameView().setVisibility(View.GONE);
                getView().getNotificationImage().setVisibility(View.GONE);
            } else {
                getView().getDeviceNameView().setVisibility(View.VISIBLE);

                /* Briefly connect and disconnect the selected device; the last page has no device. */
                ChargerDevice bd = ObjectUtils.castTo(adapter.getItem(position), ChargerDevice.class);
                if (bd != null) {
                    final Connection c = DeviceConnectionManager.getInstance().getConnection(bd);
                    if (c != null) {
                        new Handler().postDelayed(c::connect, 200);
                        new Handler().postDelayed(c::disconnect, 400);
                    }
                }
            }

            BottomSheetBehavior behavior = getView().getBottomSheetBehavior();
            if (behavior != null) {
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        }
    };

    /**
     * An adapter data change is answered with the same scan event as the add-device button.
     */
    @Override
    public void onDataChanged() {
        sendSimpleEvent("PAIR_BLUETOOTH_30_SCAN");
    }

    /**
     * Records the pager container's resting Y and the target Y from the scroll-offset dimension.
     * It removes itself after the first layout in which the top did not move.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            initialY = getView().getNewDesignView().getY();
            targetY = currentActivity().getResources().getDimension(R.dimen.device_scroll_offset);
            if (oldTop == top) {
                getView().getNewDesignView().removeOnLayoutChangeListener(layoutListener);
            }
        }
    }

    /**
     * Result of the background dot check; both flags start false, so a page that fails a check
     * shows no dot.
     */
    private class ContentFlags {
        private boolean groupErrors;
        private boolean firmwareUpdate;

        void setFirmwareUpdate(boolean b) {
            firmwareUpdate = b;
        }

        boolean getFirmwareUpdate() {
            return firmwareUpdate;
        }

        public void setGroupErrors(boolean e) {
            groupErrors = e;
        }

        public boolean getGroupErrors() {
            return groupErrors;
        }
    }

    private static final String TAG = "c";

}
