/*
 * Drives a device detail screen. It matches the chosen DeviceInfo against the stored device list,
 * then fills the view with the name, charger battery level, holder status, vibration switches,
 * error badges and update counts. User actions go either to the connection's driver or out as
 * screen events. setDevice must run before onStart, because it sets device, charger and
 * repeatIntervalMs, which onStart and the listeners read. onStart starts a background
 * HandlerThread, registers the connection, plug-state and log-record listeners and three event-bus
 * subscriptions, and onStop undoes them. The inner listeners keep the latest connection and plug
 * states, which the switch and badge helpers read back.
 */
package com.brarera.iqos.main.fragments.device.detail;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Browser;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.obdefen.support.executor.TaskRunnerProvider;
import com.obdefen.support.loader.ThreadedLoadTask;
import com.google.gson.reflect.TypeToken;
import com.brarera.iqos.api.model.ConsumerProduct;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.connection.ConnectionAdapter;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.InputPopupListener;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.ProductInfoRequest;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.DeviceRegistrationEvent;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.events.models.StorageHolder;
import com.brarera.iqos.main.events.models.StorageWrapper;
import com.brarera.iqos.main.events.models.StoreWrapper;
import com.brarera.iqos.main.fragments.selector.LanguageItem;
import com.brarera.iqos.main.fragments.selector.SelectorDialogFragment;
import com.brarera.iqos.notifications.LogRecordObserver;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;
import com.brarera.iqos.reader.storage.device.WildcardMatcher;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.sdk.callbacks.CleaningStatusCallback;
import com.brarera.iqossdk.sdk.callbacks.DeviceAttributesCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderAttributesCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderChargedVibrationCallback;
import com.brarera.iqossdk.sdk.callbacks.VibrationSettingsCallback;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSpec;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;
import com.brarera.iqossdk.sdk.scp.status.Limits;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter behind DeviceDetailView. Nearly every view helper below reads the shared fields
 * device, charger, cleaningState and the two listener states, so the order in which state
 * callbacks arrive decides what the screen shows.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class DeviceDetailPresenterImpl extends BasePresenter<DeviceDetailView> implements DeviceDetailPresenter
{
    private static final String TAG = "c";
    /**
     * The selected device as given to setDevice, or its stored copy once selectDevice finds a
     * match. It is never reset to null after setDevice.
     */
    private DeviceInfo device;
    /**
     * Always the same object as device cast to ChargerDevice, or null when device is not a
     * ChargerDevice, because setDevice and selectDevice assign both together. refreshBatteryLevel
     * is the one place that replaces charger alone, with a fresh copy read from
     * ChargerDeviceRepository.
     */
    private ChargerDevice charger;
    /**
     * Filled by loadQureLinks from configuration. openQureLink opens qureUrl and sends
     * qureRedirectUrl with the device's code identify appended to it.
     */
    private String qureUrl;
    private String qureRedirectUrl;

    /**
     * The three listener instances are created once, so the objects that onStart registers are the
     * same ones that onStop removes.
     */
    private ConnectionStateListener connectionListener = new ConnectionStateListener();
    private DeviceStateListener stateListener = new DeviceStateListener();
    private LogListener logListener = new LogListener();
    /**
     * Kept so that a second rename request dismisses the popup already open before a new one is
     * shown.
     */
    private BasePopupFragment renamePopup;

    /**
     * Bound to the main looper. It is used for the delayed popup dismissal after reset (10000 ms)
     * and after unpair (2000 ms).
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created and started in onStart, then quit and set to null in onStop. handler posts
     * background work, such as reloadDevice and badge refreshes, to this thread's looper.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Event-bus subscriptions opened in onStart and disposed in onStop. Each one receives every
     * bus event and filters by type in its handler method.
     */
    private io.reactivex.disposables.Disposable startSubscription;
    private io.reactivex.disposables.Disposable stopSubscription;
    private io.reactivex.disposables.Disposable connectionSubscription;
    /**
     * Plug-state flags (holder absent, charging, cleaning, cleaning enabled). DeviceStateListener
     * and refreshUi write them, and updateControls and startCleaning read them.
     */
    private DeviceHeatingState cleaningState = new DeviceHeatingState();

    /**
     * Stays null until setDevice runs. It holds the error repeat window in milliseconds, which
     * LogListener compares against error ages.
     */
    private Double repeatIntervalMs;

    /**
     * On a connection-manager reset it re-reads the charger battery level after the base reset has
     * run.
     */
    private ConnectionAdapter connectionAdapter = new ConnectionAdapter()
    {
        @Override
        public void reset()
        {
            super.reset();
            refreshBatteryLevel();
        }

    };

    /**
     * Recomputes the error badges from the error log. It is called on every inserted record, after
     * each connection or plug change, and during reloads. The queries run on the caller's thread,
     * and only the view updates are handed to runOnUi.
     */
    private class LogListener implements LogRecordObserver.LogRecordListener
    {
        @Override
        public void onLogRecordInserted()
        {
            // With no charger, or a charger without a serial number, there is nothing to look up,
            // so both the count and the status badge are hidden.
            if (charger == null || charger.getSerialNumber() == null)
            {
                runOnUi(this::hideErrorBadges);
            }
            else
            {
                // Grouped mode shows a single coloured status badge. The other mode shows a
                // numeric count of distinct error keys.
                if (ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS"))
                {
                    // Passes -1 as the holder number when there is no holder or the holder is
                    // unplugged, so holder errors are looked up under -1 instead of a real device
                    // number.
                    long holder = (charger.getHolderDevice() == null || stateListener.state == BatteryEvent.BatteryState.UNPLUGGED)? -1 : charger.getHolderDevice().getDeviceNumber();

                    // Merges the charger's own errors with the holder's errors and keeps only
                    // contact-reaction errors or errors created within repeatIntervalMs.
                    // distinct() then drops entries that are equal to each other.
                    List<ErrorLogEntry> recentErrors = com.annimon.stream.Stream.concat(com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findChargerErrorsNonHolder(charger.getSerialNumber())),
                            com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findHolderErrors(holder)))
                            .filter((com.annimon.stream.function.Predicate<ErrorLogEntry>) entry -> isContactOrRecent(entry))
                            .distinct()
                            .toList();

                    // Badge calls are issued in this order, and each later call overwrites the
                    // background set by earlier ones. For example, a connected charger with one
                    // contact error goes green, then yellow "!", then red "!". A disconnected
                    // charger whose only error fails the repeat check ends gray with empty text,
                    // since showStatusBadge sets no text on that branch.
                    runOnUi(this::showIdleBadge);

                    if (!recentErrors.isEmpty())
                    {
                        // A warning is shown only when at least one kept error passes the repeat
                        // test in isRecentError.
                        boolean hasRepeat = com.annimon.stream.Stream.of(recentErrors).anyMatch(entry -> isRecentError(entry));
                        if (hasRepeat) runOnUi(this::showWarningBadge);

                        runOnUi(this::showStatusBadge);

                        boolean hasContact = com.annimon.stream.Stream.of(recentErrors).anyMatch(entry -> isContactError(entry));
                        if (hasContact) runOnUi(this::showErrorBadge);
                    }
                }
                else
                {
                    // Keeps one entry per distinct error key across all of the charger's errors.
                    // showErrorCount uses only the size of the list.
                    List uniqueCodes = com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findChargerErrors(charger.getSerialNumber()))
                            .distinctBy((com.annimon.stream.function.Function<ErrorLogEntry, String>) ErrorLogEntry::getErrorKey)
                            .toList();

                    runOnUi(() -> showErrorCount(uniqueCodes));
                }
            }
        }

        private void hideErrorBadges()
        {
            getView().getNotificationCount().setVisibility(View.GONE);
            getView().getConnectedCareStatus().setVisibility(View.GONE);
        }

        /**
         * Hides the count when it is zero. Otherwise it shows the size as text, so three distinct
         * error keys display "3".
         */
        private void showErrorCount(List<String> uniqueCodes)
        {
            if (uniqueCodes.size() == 0)
            {
                getView().getNotificationCount().setVisibility(View.GONE);
            }
            else
            {
                getView().getNotificationCount().setVisibility(View.VISIBLE);
                getView().getNotificationCount().setTextSaveStyle(String.valueOf(uniqueCodes.size()));
            }
        }

        /**
         * While disconnected, only the background turns gray and the text keeps whatever an
         * earlier call set. While connected, it shows a yellow badge marked "!".
         */
        private void showStatusBadge()
        {
            getView().getConnectedCareStatus().setVisibility(View.VISIBLE);

            if (connectionListener.state == ConnectionState.STATE_DISCONNECTED)
            {
                getView().getConnectedCareStatus().setBackgroundResource(R.drawable.ellipse_gray);
            }
            else
            {
                getView().getConnectedCareStatus().setTextSaveStyle("!");
                getView().getConnectedCareStatus().setBackgroundResource(R.drawable.ellipse_yellow);
            }
        }

        /**
         * A contact error also re-enables the connected-care entry, so the user can open it even
         * after a disconnect had disabled it.
         */
        private void showErrorBadge()
        {
            getView().getConnectedCareStatus().setTextSaveStyle("!");
            getView().getConnectedCareStatus().setBackgroundResource(R.drawable.ellipse_red);

            setViewEnabled(getView().getConnectedCareLayout(), true);
        }

        private void showWarningBadge()
        {
            getView().getConnectedCareStatus().setTextSaveStyle("!");
            getView().getConnectedCareStatus().setBackgroundResource(R.drawable.ellipse_yellow);
        }

        /**
         * Base state for grouped mode: a visible badge with empty text, gray when disconnected and
         * green otherwise.
         */
        private void showIdleBadge()
        {
            getView().getConnectedCareStatus().setVisibility(View.VISIBLE);

            if (connectionListener.state == ConnectionState.STATE_DISCONNECTED)
            {
                getView().getConnectedCareStatus().setBackgroundResource(R.drawable.ellipse_gray);
            }
            else
            {
                getView().getConnectedCareStatus().setBackgroundResource(R.drawable.ellipse_green);
            }

            getView().getConnectedCareStatus().setTextSaveStyle("");
        }

        private boolean isContactError(ErrorLogEntry e)
        {
            return e.getReactionType() == ReaderCodes.DeviceMode.CONTACT;
        }

        private boolean isRecentError(ErrorLogEntry error)
        {
            // The last group time is looked up under the holder's device number as text for holder
            // errors, and under the charger serial otherwise, together with the error key.
            String url = (error.isHolderError())? String.valueOf(error.getHolderDeviceNumber()) : error.getChargerSerialNumber();
            long lastError = DeviceManager.getInstance().getErrorGroupTime(url, error.getErrorKey());
            // An error counts as a repeat only if it is repeatable, a previous occurrence time is
            // known (>0), and that time lies within the interval. For example, with a last
            // occurrence 5 minutes ago and the 7 minute default, 300000 < 420000 gives true.
            // M3 is the one reaction a repeat never escalates (ErrorLogRepository.upsertError).
            return error.getReactionType() != ReaderCodes.DeviceMode.M3 && lastError > 0 && (System.currentTimeMillis() - lastError < repeatIntervalMs);
        }

        /**
         * Example: with the default 420000 ms window, a non-contact error created 10 minutes ago
         * (600000 ms) is dropped, while a contact error is always kept regardless of its age.
         */
        private boolean isContactOrRecent(ErrorLogEntry entry)
        {
            return (entry.getReactionType() == ReaderCodes.DeviceMode.CONTACT || System.currentTimeMillis() - entry.getCreationTimeStamp() < repeatIntervalMs);
        }
    }

    /**
     * Records the latest connection state in state, which is null until the first callback. The
     * badge helpers, both switch updaters and the reset callbacks read this field.
     */
    private class ConnectionStateListener implements DeviceConnectionManager.ConnectionStateCallback
    {
        ConnectionState state;

        @Override
        public void onConnectionStateChanged(ConnectionState newState)
        {
            // state is stored before any UI work is queued, so the helpers that run later read the
            // new value.
            state = newState;

            if (newState == ConnectionState.STATE_CONNECTED)
            {
                runOnUi(this::applyConnected);
            }
            else if (newState == ConnectionState.STATE_READY_TO_USE)
            {
                // VESPUCCI chargers read their vibration settings as soon as the device is ready
                // to use. Other chargers only refresh control enablement here and wait for
                // DeviceStateListener's READY_TO_USE.
                if (charger != null && charger.getProductType() == DeviceInfo.ProductType.VESPUCCI)
                {
                    subscribeVibrationSettings();
                }
                else
                {
                    runOnUi(this::applyReadyToUse);
                }
                // setQureLoading only enables or disables the reset button. The button is enabled
                // on ready-to-use, disabled on any state other than connected, and left unchanged
                // on STATE_CONNECTED.
                setQureLoading(true);
            }
            else
            {
                setQureLoading(false);
                runOnUi(this::applyDisconnected);
            }

            // Every state change, including the one showDisconnectedState fakes, re-runs the badge
            // logic on the background thread. handler must already exist, which onStart ensures
            // before either path can run.
            handler.post(this::refreshLogBadges);
        }

        private void applyConnected()
        {
            toggleChargerLayout(true);
            setViewEnabled(getView().getConnectedCareLayout(), true);
        }

        private void applyReadyToUse()
        {
            // Passing true lets updateControls enable the switches when the holder is present and
            // not cleaning.
            setVibrationLoading(true);
            setViewEnabled(getView().getConnectedCareLayout(), true);
        }

        private void applyDisconnected()
        {
            // Hides the battery area, turns VESPUCCI switches off and disables connected care.
            toggleChargerLayout(false);
            if (charger != null && charger.getProductType() == DeviceInfo.ProductType.VESPUCCI)
            {
                updateVibrationSwitches(false);
                setVibrationLoading(false);
            }
            setViewEnabled(getView().getConnectedCareLayout(), false);
        }

        private void refreshLogBadges()
        {
            logListener.onLogRecordInserted();
        }
    }

    /**
     * Tracks the holder's plug state, starting from UNPLUGGED. onStart registers it only for
     * non-VESPUCCI chargers, so for VESPUCCI it changes only through showDisconnectedState.
     */
    private class DeviceStateListener implements DeviceConnectionManager.PlugStateCallback
    {
        private BatteryEvent.BatteryState state = BatteryEvent.BatteryState.UNPLUGGED;
        BatteryEvent.BatteryState getState()
        {
            return state;
        }

        @Override
        public void onPlugStateChanged(BatteryEvent.BatteryState batteryState)
        {
            // a repeated state is ignored, except UNPLUGGED which is always handled
            if (state == batteryState && batteryState != BatteryEvent.BatteryState.UNPLUGGED) return;

            state = batteryState;

            switch (batteryState)
            {
                // A holder that is ready to use clears all three flags. It then reads the device
                // attributes and the vibration settings, and also reads the charged-vibration
                // setting when the feature and the device support it.
                case READY_TO_USE:
                {
                    cleaningState.setHolderAbsent(false);
                    cleaningState.setCharging(false);
                    cleaningState.setCleaning(false);

                    runOnUi(this::showHolderPresentInitially);
                    subscribeFirmwareUpdate();
                    subscribeVibrationSettings();
                    if (ConfigManager.getInstance().isFeatureOn("HOLDER_CHARGED_VIBRATION_SETTINGS") && DeviceFeatures.supportsHolderChargedVibration(charger))
                    {
                        subscribeChargedVibration();
                    }
                } break;

                // Only the cleaning flag is set here. The charging and absent flags keep whatever
                // values they had before.
                case CLEANING:
                {
                    cleaningState.setCleaning(true);
                    runOnUi(this::showHolderPresentAndRefresh);
                } break;

                case CHARGING:
                {
                    cleaningState.setCharging(true);
                    runOnUi(this::showHolderPresentNoRefresh);
                } break;

                // Marks the holder as absent and not charging, leaving the cleaning flag as it
                // was. It also recomputes the badges, because LogListener now queries holder
                // errors under -1.
                case UNPLUGGED:
                {
                    cleaningState.setHolderAbsent(true);
                    cleaningState.setCharging(false);

                    runOnUi(this::showHolderAbsent);
                    handler.post(this::refreshLogRecords);
                } break;
            }
        }

        private void refreshLogRecords()
        {
            logListener.onLogRecordInserted();
        }

        private void showHolderAbsent()
        {
            getView().getCleaningModProgress().setVisibility(View.INVISIBLE);
            // The absent text is shown only for a charger that is a holder. Otherwise the field is
            // cleared.
            getView().getHolderStatusText().setTextSaveStyle((charger == null || !charger.isHolder())? "" : ConfigManager.getInstance().getString("PROFILE_DEVICE_DETAIL_HOLDER_ABSENT"));

            setVibrationLoading(false);
        }

        /**
         * Passes true, so switches may become enabled, unlike the CLEANING and CHARGING cases,
         * which pass false.
         */
        private void showHolderPresentInitially()
        {
            setVibrationLoading(true);

            getView().getCleaningModProgress().setVisibility(View.INVISIBLE);
            getView().getHolderStatusText().setTextSaveStyle(ConfigManager.getInstance().getString("PROFILE_DEVICE_DETAIL_HOLDER_PRESENT"));
        }

        private void showHolderPresentAndRefresh()
        {
            getView().getCleaningModProgress().setVisibility(View.VISIBLE);
            getView().getHolderStatusText().setTextSaveStyle(ConfigManager.getInstance().getString("PROFILE_DEVICE_DETAIL_HOLDER_PRESENT"));

            setVibrationLoading(false);
        }

        private void showHolderPresentNoRefresh()
        {
            setVibrationLoading(false);
            getView().getCleaningModProgress().setVisibility(View.VISIBLE);
            getView().getHolderStatusText().setTextSaveStyle(ConfigManager.getInstance().getString("PROFILE_DEVICE_DETAIL_HOLDER_PRESENT"));
        }
    }

    DeviceDetailPresenterImpl(DeviceDetailView view)
    {
        super(view);
    }

    /**
     * Walks the stored device list and adopts the first entry that matches by a non-zero equal
     * device number or by isSameDevice or matchesDevice. When nothing matches, device and charger
     * keep their current values.
     */
    private void selectDevice()
    {
        List<DeviceInfo> devices = DeviceManager.getInstance().getAllDevices();

        for (int i = 0; i < devices.size(); i++)
        {
            DeviceInfo item = devices.get(i);

            if (((device.getDeviceNumber() != 0) && (device.getDeviceNumber() == item.getDeviceNumber())) ||
                    isSameDevice(device, item) ||
                    matchesDevice(device, item))
            {
                device = item;
                charger = ObjectUtils.castTo(device, ChargerDevice.class);
                break;
            }
        }
    }

    /**
     * A null serial or address on the left side fails that one test. Serials compare without
     * regard to case, code identifiers go through WildcardMatcher, and addresses must be exactly
     * equal. Any single match is enough.
     */
    private boolean isSameDevice(DeviceInfo left, DeviceInfo right)
    {
        boolean sameSerial = left.getSerialNumber() != null && left.getSerialNumber().equalsIgnoreCase(right.getSerialNumber());
        boolean sameCode = WildcardMatcher.matches(left.getCodeIdentify(), right.getCodeIdentify());
        boolean sameAddress = left.getAddress() != null && left.getAddress().equals(right.getAddress());

        return sameSerial || sameCode || sameAddress;
    }

    private boolean matchesDevice(DeviceInfo left, DeviceInfo right)
    {
        boolean sameSerial = left.getSerialNumber() != null && left.getSerialNumber().equalsIgnoreCase(right.getSerialNumber());
        boolean sameCode = WildcardMatcher.matches(left.getCodeIdentify(), right.getCodeIdentify());

        return sameSerial || sameCode;
    }

    /**
     * Shared entry point for recomputing section visibility through runOnUi. onStart calls it, and
     * so does a successful device-attribute read.
     */
    private void postDeviceViewUpdate()
    {
        runOnUi(this::updateViewsForDevice);
    }

    /**
     * Called directly from onStart. It shows the name, or an empty string when the name is null or
     * empty, then starts the battery load and recomputes the update badge.
     */
    private void refreshUi()
    {
        if (device != null)
        {
            String name = device.getName();
            getView().getNameText().setTextSaveStyle((name == null || name.isEmpty())? "" : name);
        }

        refreshBatteryLevel();

        if (charger != null)
        {
            toggleChargerLayout(charger.isHolder());

            if (charger.getProductType() == DeviceInfo.ProductType.VESPUCCI)
            {
                // VESPUCCI chargers have no plug-state callback, so the holder is marked present
                // here before the vibration settings are read.
                cleaningState.setHolderAbsent(false);
                setVibrationLoading(true);
                subscribeVibrationSettings();
            }

            // The plug state is kept in a field, so on a first onStart it is still UNPLUGGED and
            // this read is skipped. It only happens when onStart runs again after a plug state has
            // arrived.
            if (ConfigManager.getInstance().isFeatureOn("HOLDER_CHARGED_VIBRATION_SETTINGS") &&
                    DeviceFeatures.supportsHolderChargedVibration(charger) && stateListener.state != BatteryEvent.BatteryState.UNPLUGGED)
            {
                subscribeChargedVibration();
            }
        }

        updateNotificationCount();
    }

    /**
     * Loads the battery level off the UI thread when the charger is a holder. Otherwise it shows
     * the unavailable state straight away.
     */
    private void refreshBatteryLevel()
    {
        if (charger != null && charger.isHolder())
        {
            TaskRunnerProvider.getTaskRunner().execute(new ThreadedLoadTask<Integer>()
            {
                @Override
                public void onStart()
                {
                    // no-op
                }

                @Override
                public Integer doInBackground()
                {
                    int level = 0;
                    // Checked again inside the task because charger can change between scheduling
                    // and running. A charger that is missing from the repository yields level 0.
                    if (charger != null && charger.isHolder())
                    {
                        ChargerDevice freshCharger = ChargerDeviceRepository.getInstance().findBySerialNumber(charger.getSerialNumber());
                        if (freshCharger != null)
                        {
                            // Replaces the charger field with the repository copy, so later reads
                            // of charger use the refreshed object.
                            charger = freshCharger;
                            level = charger.getBatteryLevel();
                        }
                    }
                    return level;
                }

                @Override
                public void onSuccess(Integer level)
                {
                    // A level of 0 covers both no data and a real 0%, and both show NOT_AVAILABLE.
                    // A level of 85 shows "85%" and sets the icon to 85. On the 0 branch the icon
                    // is hidden but the text stays visible.
                    if (level != null && level > 0)
                    {
                        getView().getChargerBatteryText().setVisibility(View.VISIBLE);
                        getView().getChargerBatteryIcon().setVisibility(View.VISIBLE);

                        getView().getChargerBatteryText().setTextSaveStyle(level + "%");
                        getView().getChargerBatteryIcon().setValue(level);
                    }
                    else
                    {
                        getView().getChargerBatteryText().setTextSaveStyle(ConfigManager.getInstance().getString("NOT_AVAILABLE"));
                        getView().getChargerBatteryIcon().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Object error)
                {
                    runOnUi(DeviceDetailPresenterImpl.this::showBatteryUnavailable);
                }

                @Override
                protected boolean shouldPostToMainThread()
                {
                    return true;
                }

            });
        }
        else
        {
            runOnUi(this::showBatteryUnavailable);
        }
    }

    /**
     * Runs on the background thread from onStart. It fills in any missing product data, decides
     * whether the link button is shown, and recomputes badges.
     */
    private void reloadDevice()
    {
        fetchMissingDeviceInfo();
        loadQureLinks();

        logListener.onLogRecordInserted();
    }

    /**
     * Decides section visibility from the charger, the feature flags and the description texts.
     * Blocks later in the method overwrite earlier ones: for example, the IS_GROUP_ERRORS block
     * runs last and so decides connected-care visibility over the FIRMWARE_UPDATE_PRESENCE block.
     */
    private void updateViewsForDevice()
    {
        if (charger != null)
        {
            getView().getLocateDeviceLayout().setVisibility(View.VISIBLE);
            getView().getCleaningModLayout().setVisibility(DeviceFeatures.isCleaningAvailable(charger)? View.VISIBLE : View.GONE);
            getView().getHolderStatusLayout().setVisibility(charger.getProductType() != DeviceInfo.ProductType.VESPUCCI? View.VISIBLE : View.GONE);

            if (ConfigManager.getInstance().isFeatureOn("HOLDER_CHARGED_VIBRATION_SETTINGS") && DeviceFeatures.supportsHolderChargedVibration(charger))
            {
                getView().getVibrationSwitch().setVisibility(View.VISIBLE);
            }
            else
            {
                getView().getVibrationSwitch().setVisibility(View.GONE);
            }

            // A HOLDER_2_4_THS holder hides the heating status section and the vibration switch
            // even when the lines above made the switch visible.
            if (charger.getHolderDevice() != null && charger.getHolderDevice().getProductType() == DeviceInfo.ProductType.HOLDER_2_4_THS)
            {
                getView().getHeatingStatusLayout().setVisibility(View.GONE);
                getView().getVibrationSwitch().setVisibility(View.GONE);
            }
        }
        else if (device instanceof PendingChargerDevice)
        {
            DeviceInfo.ProductType type = device.getProductType();
            getView().getHolderStatusLayout().setVisibility(type != DeviceInfo.ProductType.VESPUCCI? View.VISIBLE : View.GONE);
            getView().getLocateDeviceLayout().setVisibility(View.GONE);
            getView().getCleaningModLayout().setVisibility(View.GONE);
            getView().getVibrationSwitch().setVisibility(View.GONE);
        }

        // Each description line is hidden when its text is empty, so empty rows take no space.
        getView().getPreheatSwitch().getDescription().setVisibility(getView().getPreheatSwitch().getDescription().getText().toString().isEmpty()? View.GONE : View.VISIBLE);
        getView().getHeatSwitch().getDescription().setVisibility(getView().getHeatSwitch().getDescription().getText().toString().isEmpty()? View.GONE : View.VISIBLE);
        getView().getBeginEndSwitch().getDescription().setVisibility(getView().getBeginEndSwitch().getDescription().getText().toString().isEmpty()? View.GONE : View.VISIBLE);
        getView().getEndSwitch().getDescription().setVisibility(getView().getEndSwitch().getDescription().getText().toString().isEmpty()? View.GONE : View.VISIBLE);
        getView().getLocateDeviceDescription().setVisibility(getView().getLocateDeviceDescription().getText().toString().isEmpty()? View.GONE : View.VISIBLE);
        getView().getCleaningModDescription().setVisibility(getView().getCleaningModDescription().getText().toString().isEmpty()? View.GONE : View.VISIBLE);
        getView().getVibrationSwitch().getDescription().setVisibility(getView().getVibrationSwitch().getDescription().getText().toString().isEmpty()? View.GONE : View.VISIBLE);

        // All three extra switches and the restore button appear only with extended haptics.
        getView().getHeatSwitch().setVisibility(DeviceFeatures.isExtendedHapticAvailable(charger)? View.VISIBLE : View.GONE);
        getView().getBeginEndSwitch().setVisibility(DeviceFeatures.isExtendedHapticAvailable(charger)? View.VISIBLE : View.GONE);
        getView().getEndSwitch().setVisibility(DeviceFeatures.isExtendedHapticAvailable(charger)? View.VISIBLE : View.GONE);
        getView().getRestoreDefaultsButton().setVisibility(DeviceFeatures.isExtendedHapticAvailable(charger)? View.VISIBLE : View.GONE);

        if (DeviceFeatures.isExtendedHapticAvailable(charger))
        {
            // With extended haptics the preheat switch gets its own title. Otherwise it alone
            // stands for the whole heating status vibration setting.
            getView().getPreheatSwitch().getTitle().setTextSaveStyle("HOLDER_HAPTIC_PROFILE_BEGIN_PREHEAT");
            getView().getHeatSwitch().getTitle().setTextSaveStyle("HOLDER_HAPTIC_PROFILE_PREHEAT");
            getView().getBeginEndSwitch().getTitle().setTextSaveStyle("HOLDER_HAPTIC_PROFILE_BEGIN_END");
            getView().getEndSwitch().getTitle().setTextSaveStyle("HOLDER_HAPTIC_PROFILE_END");
        }
        else
        {
            getView().getPreheatSwitch().getTitle().setTextSaveStyle("DEVICE_DETAIL_HEATING_STATUS_VIBRATION_TITLE");
        }

        getView().getLearnMoreButton().setVisibility(ConfigManager.getInstance().isFeatureOn("DEVICE_LEARN_MORE_BUTTON_PRESENCE")? View.VISIBLE : View.GONE);

        if (ConfigManager.getInstance().isFeatureOn("FIRMWARE_UPDATE_PRESENCE"))
        {
            getView().getFirmwareUpdateLayout().setVisibility(View.VISIBLE);
            getView().getSystemLayout().setVisibility(View.GONE);
            getView().getResetButton().setVisibility(View.GONE);
            getView().getConnectedCareLayout().setVisibility(View.GONE);
            getView().getRemoveButton().setVisibility(View.GONE);
        }
        else
        {
            getView().getFirmwareUpdateLayout().setVisibility(View.GONE);
            getView().getSystemLayout().setVisibility(View.VISIBLE);
            getView().getResetButton().setVisibility(View.VISIBLE);
            getView().getConnectedCareLayout().setVisibility(View.VISIBLE);
            getView().getRemoveButton().setVisibility(View.VISIBLE);
        }

        if (ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS"))
        {
            getView().getNotificationsLayout().setVisibility(View.GONE);
            getView().getConnectedCareLayout().setVisibility(View.VISIBLE);
        }
        else
        {
            getView().getNotificationsLayout().setVisibility(View.VISIBLE);
            getView().getConnectedCareLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Used when there is no charger or it is UNPAIRED. It feeds a fake DISCONNECTED and UNPLUGGED
     * to the listeners so the shared code paths produce the offline view. UNPLUGGED is handled
     * even though the state already starts as UNPLUGGED.
     */
    private void showDisconnectedState()
    {
        setViewEnabled(getView().getNotificationsLayout(), false);
        setViewEnabled(getView().getConnectedCareLayout(), false);

        setupInitialViewState();
        setVibrationLoading(false);

        connectionListener.onConnectionStateChanged(ConnectionState.STATE_DISCONNECTED);
        stateListener.onPlugStateChanged(BatteryEvent.BatteryState.UNPLUGGED);

        // Runs after the fake UNPLUGGED has queued showHolderAbsent, and clears the holder text
        // directly.
        getView().getHolderStatusText().setTextSaveStyle("");
        getView().getConnectedCareLayout().setVisibility(View.GONE);

        getView().getPairButton().setVisibility(View.VISIBLE);
    }

    /**
     * Locate and cleaning are disabled only when the charger supports them. Reset and all switches
     * are always disabled.
     */
    private void setupInitialViewState()
    {
        if (device instanceof ChargerDevice)
        {
            if (DeviceFeatures.supportsFindHolder((ChargerDevice) device))
            {
                setViewEnabled(getView().getLocateDeviceLayout(), false);
            }
            if (DeviceFeatures.isCleaningAvailable((ChargerDevice) device))
            {
                setViewEnabled(getView().getCleaningModLayout(), false);
                cleaningState.setCleaningEnabled(false);
            }
        }

        setViewEnabled(getView().getResetButton(), false);

        updateVibrationSwitches(false);
        updateHolderSwitch(false);
    }

    /**
     * Called only when charger is non-null and not UNPAIRED. The pair button stays visible while
     * the charger has no address.
     */
    private void showPairedState()
    {
        if (charger.getAddress() != null) getView().getPairButton().setVisibility(View.GONE);

        setViewEnabled(getView().getNotificationsLayout(), true);
        setViewEnabled(getView().getConnectedCareLayout(), true);
    }

    private void showBatteryUnavailable()
    {
        getView().getChargerBatteryText().setTextSaveStyle(ConfigManager.getInstance().getString("NOT_AVAILABLE"));
        getView().getChargerBatteryIcon().setVisibility(View.GONE);
    }

    /**
     * Disables the switches before reading, so they stay disabled when there is no connection,
     * when the read fails, or when the mode is not 0, 3 or 16.
     */
    private void subscribeVibrationSettings()
    {
        runOnUi(this::disableVibration);

        Connection connection = findConnection(charger);
        if (connection != null)
        {
            connection.getDriver().getVibrationSettings(new VibrationSettingsCallback()
            {
                @Override
                public void onError()
                {
                    runOnUi(DeviceDetailPresenterImpl.this::disableVibration);
                }

                @Override
                public void onResult(Range range)
                {
                    runOnUi(() -> applyVibrationProfile(range));
                }

                // Mode 0 unchecks the preheat switch and mode 3 checks it. Mode 16 sets all four
                // switches from the range fields. On extended-haptic devices, mode 3 also writes
                // the default settings back.
                private void applyVibrationProfile(Range range)
                {
                    final int power = range.getMode();
                    if (power == 0)
                    {
                        getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(null);
                        getView().getPreheatSwitch().getSwitchCompat().setChecked(false);
                        getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                        updateVibrationSwitches(true);
                    }
                    else if (range.getMode() == 3)
                    {
                        if (DeviceFeatures.isExtendedHapticAvailable(charger)) restoreVibration();
                        getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(null);
                        getView().getPreheatSwitch().getSwitchCompat().setChecked(true);
                        getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                        updateVibrationSwitches(true);
                    }
                    else if (range.getMode() == 16)
                    {
                        // Every field must be 0 or its one allowed value. Otherwise the defaults
                        // are written and the switches stay disabled until restoreVibration's
                        // callback runs. For example, startPreheat 1, preheat 0, startEnd 2 and
                        // end 0 show on, off, on, off, but preheat 1 triggers a restore.
                        if (!isVibrationOff(range))
                        {
                            restoreVibration();
                            return;
                        }

                        getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(null);
                        getView().getHeatSwitch().getSwitchCompat().setOnClickListener(null);
                        getView().getBeginEndSwitch().getSwitchCompat().setOnClickListener(null);
                        getView().getEndSwitch().getSwitchCompat().setOnClickListener(null);

                        getView().getPreheatSwitch().getSwitchCompat().setChecked(range.getStartPreheat() == 1);
                        getView().getHeatSwitch().getSwitchCompat().setChecked(range.getPreheat() == 2);
                        getView().getBeginEndSwitch().getSwitchCompat().setChecked(range.getStartEnd() == 2);
                        getView().getEndSwitch().getSwitchCompat().setChecked(range.getEnd() == 1);

                        getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                        getView().getHeatSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                        getView().getBeginEndSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                        getView().getEndSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);

                        updateVibrationSwitches(true);
                    }
                }
            });
        }
    }

    /**
     * Disables the holder switch first. SOYUZ reads holder attribute 0 and counts as on only when
     * its first spec is enabled, so an empty spec list reads as off. Other products read a status
     * and count as on for any non-zero value.
     */
    private void subscribeChargedVibration()
    {
        runOnUi(this::disableHolderSwitch);

        Connection connection = findConnection(charger);
        if (connection != null)
        {
            if (charger.getProductType() == DeviceInfo.ProductType.SOYUZ)
            {
                connection.getDriver().getHolderAttributes((short) 0, new HolderAttributesCallback()
                {
                    @Override
                    public void onError()
                    {
                        runOnUi(DeviceDetailPresenterImpl.this::disableHolderSwitch);
                    }

                    @Override
                    public void onResult(ScpAttributeValue value)
                    {
                        runOnUi(() -> applyHolderAttributes(value));
                    }

                    private void applyHolderAttributes(ScpAttributeValue value)
                    {
                        getView().getVibrationSwitch().getSwitchCompat().setOnClickListener(null);
                        boolean holderPower = value.getSpecs().size() > 0 && value.getSpecs().get(0).isEnabled();
                        getView().getVibrationSwitch().getSwitchCompat().setChecked(holderPower);
                        getView().getVibrationSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onHolderSwitchClicked);
                        updateHolderSwitch(true);
                    }
                });
            }
            else
            {
                connection.getDriver().getHolderChargedVibration(new HolderChargedVibrationCallback()
                {
                    @Override
                    public void onError()
                    {
                        runOnUi(DeviceDetailPresenterImpl.this::disableHolderSwitch);
                    }

                    @Override
                    public void onResult(ScpStatus status)
                    {
                        runOnUi(() -> applyHolderStatus(status));
                    }

                    private void applyHolderStatus(ScpStatus status)
                    {
                        getView().getVibrationSwitch().getSwitchCompat().setOnClickListener(null);
                        getView().getVibrationSwitch().getSwitchCompat().setChecked(status.getValue() != 0);
                        getView().getVibrationSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onHolderSwitchClicked);
                        updateHolderSwitch(true);
                    }
                });
            }
        }
    }

    /**
     * The attribute set itself is not used. A successful read only recomputes section visibility,
     * and errors are ignored.
     */
    private void subscribeFirmwareUpdate()
    {
        Connection connection = findConnection(charger);
        if (connection != null)
        {
            connection.getDriver().readDeviceAttributes(new DeviceAttributesCallback()
            {
                @Override
                public void onError()
                {
                    // no-op
                }

                @Override
                public void onResult(final ScpAttributeSet attributes)
                {
                    runOnUi(DeviceDetailPresenterImpl.this::postDeviceViewUpdate);
                }
            });
        }
    }

    /**
     * When the device or its holder lacks a code identifier, requests product info by serial
     * number. Only the first returned product is used. A null or empty result changes nothing, and
     * the two requests can run independently.
     */
    private void fetchMissingDeviceInfo()
    {
        if (device != null)
        {
            if (device.getCodeIdentify() == null || device.getCodeIdentify().isEmpty())
            {
                new ProductInfoRequest(new BaseCallback()
                {
                    @Override
                    public void onError(Exception ex)
                    {
                        super.onError(ex);
                    }

                    @Override
                    public void onSuccess(String result, int requestCode)
                    {
                        super.onSuccess(result, requestCode);

                        List<ConsumerProduct> products = JsonUtils.fromJsonType(result, new TypeToken<ArrayList<ConsumerProduct>>() {}.getType());
                        if (products != null && products.size() > 0)
                        {
                            device.setCodeIdentify(products.get(0).getCodentifyId());
                            device.setProductId(products.get(0).getProductId());
                            // The data is saved only for charger or pending types. Any other
                            // device type is updated only in memory. Afterwards the device is
                            // matched again and the link visibility recomputed.
                            if (device instanceof ChargerDevice)
                                ChargerDeviceRepository.getInstance().updateFieldsOf((ChargerDevice) device);
                            else if (device instanceof PendingChargerDevice)
                                PendingChargerRepository.getInstance().saveDevice((PendingChargerDevice) device);

                            selectDevice();
                            loadQureLinks();
                        }
                    }

                    @Override
                    public void onFailure(String result, int requestCode)
                    {
                        super.onFailure(result, requestCode);
                    }

                }, currentActivity(), device.getSerialNumber()).execute();
            }

            HolderDevice holder = (device instanceof ChargerDevice)
                    ? ((ChargerDevice) device).getHolderDevice()
                    : null;

            if (holder != null)
            {
                if (holder.getCodeIdentify() == null || holder.getCodeIdentify().isEmpty())
                {
                    final HolderDevice target = holder;
                    new ProductInfoRequest(new BaseCallback()
                    {
                        @Override
                        public void onError(Exception ex)
                        {
                            super.onError(ex);
                        }

                        @Override
                        public void onSuccess(String result, int requestCode)
                        {
                            super.onSuccess(result, requestCode);

                            List<ConsumerProduct> products = JsonUtils.fromJsonType(result, new TypeToken<ArrayList<ConsumerProduct>>() {}.getType());
                            if (products != null && products.size() > 0)
                            {
                                target.setCodeIdentify(products.get(0).getCodentifyId());
                                target.setProductId(products.get(0).getProductId());
                                // Unlike the device branch, the holder also takes its device
                                // serial number from the response before it is saved.
                                target.setDeviceSerialNumber(products.get(0).getDeviceSerialNumber());
                                HolderDeviceDao.getInstance().updateDeviceFields(target);

                                selectDevice();
                                loadQureLinks();
                            }
                        }

                        @Override
                        public void onFailure(String result, int requestCode)
                        {
                            super.onFailure(result, requestCode);
                        }

                    }, currentActivity(), holder.getSerialNumber()).execute();
                }
            }
        }
    }

    /**
     * The first config value decides isLegacy for both keys: plain strings are used as they are,
     * and maps go through getLocalizedUrl. The button shows only for a registered device, with
     * both URLs present, a code identifier and a logged-in user.
     */
    private void loadQureLinks()
    {
        Object qureDevice = ConfigManager.getInstance().getNestedValue("QURE_DEVICE", "QURE_DEVICE_URL");

        boolean isLegacy = qureDevice instanceof String;

        qureUrl = (isLegacy)? ObjectUtils.castTo(qureDevice, String.class) : ConfigManager.getLocalizedUrl(ObjectUtils.toMap(qureDevice));

        qureDevice = ConfigManager.getInstance().getNestedValue("QURE_DEVICE", "QURE_REDIRECT_URL");

        qureRedirectUrl = (isLegacy)? ObjectUtils.castTo(qureDevice, String.class) : ConfigManager.getLocalizedUrl(ObjectUtils.toMap(qureDevice));

        runOnUi((device.getStatus() != DeviceInfo.RegistrationStatus.REGISTERED || qureUrl == null || qureRedirectUrl == null || device.getCodeIdentify() == null || !SettingsStore.getInstance().isUserLoggedIn())? this::hideQure : this::showQure);
    }

    /**
     * Despite its name, its only effect is the reset button's enabled state, set through runOnUi.
     */
    private void setQureLoading(boolean loading)
    {
        runOnUi(() -> setChargerActive(loading));
    }

    private void setChargerActive(boolean active)
    {
        setViewEnabled(getView().getResetButton(), active);
    }

    private void showQure()
    {
        getView().getQureButton().setVisibility(View.VISIBLE);
    }

    private void hideQure()
    {
        getView().getQureButton().setVisibility(View.GONE);
    }

    private void disableHolderSwitch()
    {
        updateHolderSwitch(false);
    }


    /**
     * Looks up the connection on the calling thread and passes it to updateControls, so the UI
     * step does not look it up again.
     */
    private void setVibrationLoading(boolean cleanUpInProgress)
    {
        final Connection connection = findConnection(charger);

        runOnUi(() -> updateControls(connection, cleanUpInProgress));
    }

    /**
     * Example for a non-VESPUCCI charger: in READY_TO_USE with no flags set and true passed,
     * locate, cleaning and both switches are enabled and the spinners hidden. After UNPLUGGED the
     * holder-absent flag leads to the last branch: the switches are disabled and the spinners stay
     * hidden because the state is UNPLUGGED.
     */
    private void updateControls(Connection connection, boolean cleanUpInProgress)
    {
        if ((charger != null)&&(connection == null))
        {
            // Without a connection, locate depends only on DeviceManager knowing a device under
            // the charger address, and cleaning is always disabled.
            setViewEnabled(getView().getLocateDeviceLayout(), DeviceManager.getInstance().findDeviceByCode(charger.getAddress()) != null);
            setViewEnabled(getView().getCleaningModLayout(), false);
        }
        else if (charger != null)
        {
            if (DeviceFeatures.supportsFindHolder(charger))
            {
                setViewEnabled(getView().getLocateDeviceLayout(), !cleaningState.isCleaning() && !cleaningState.isHolderAbsent());
            }
            else
            {
                setViewEnabled(getView().getLocateDeviceLayout(), DeviceManager.getInstance().findDeviceByCode(charger.getAddress()) != null);
            }
            // Cleaning is enabled when the plug state is READY_TO_USE or CLEANING, or for
            // VESPUCCI, and never while a cleaning is running.
            setViewEnabled(getView().getCleaningModLayout(), (stateListener.getState() == BatteryEvent.BatteryState.READY_TO_USE || stateListener.getState() == BatteryEvent.BatteryState.CLEANING || charger.getProductType() == DeviceInfo.ProductType.VESPUCCI) && !cleaningState.isCleaning());
        }

        if ((charger != null)&&(charger.getProductType() != DeviceInfo.ProductType.VESPUCCI && !cleaningState.isCleaning() && !cleaningState.isHolderAbsent()))
        {
            updateVibrationSwitches(cleanUpInProgress);
            updateHolderSwitch(cleanUpInProgress);

            getView().getCleaningModProgress().setVisibility(View.INVISIBLE);
            getView().getLocateDeviceProgress().setVisibility(View.INVISIBLE);
        }
        else if ((charger != null) && (charger.getProductType() == DeviceInfo.ProductType.VESPUCCI) && (!cleaningState.isCharging() && !cleaningState.isHolderAbsent()))
        {
            updateVibrationSwitches(cleanUpInProgress);

            getView().getCleaningModProgress().setVisibility(View.INVISIBLE);
            getView().getLocateDeviceProgress().setVisibility(View.INVISIBLE);
        }
        else
        {
            updateVibrationSwitches(false);
            updateHolderSwitch(false);

            // Spinners show while a holder is plugged in but busy. The locate spinner also
            // requires find-holder support.
            getView().getCleaningModProgress().setVisibility((stateListener.getState() != BatteryEvent.BatteryState.UNPLUGGED)? View.VISIBLE : View.INVISIBLE);
            getView().getLocateDeviceProgress().setVisibility((stateListener.getState() != BatteryEvent.BatteryState.UNPLUGGED && DeviceFeatures.supportsFindHolder(charger))? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void disableVibration()
    {
        updateVibrationSwitches(false);
    }

    private void toggleChargerLayout(boolean show)
    {
        if (show)
        {
            getView().getChargerDisconnectedText().setVisibility(View.GONE);
            getView().getChargerBatteryLayout().setVisibility(View.VISIBLE);
        }
        else
        {
            getView().getChargerBatteryLayout().setVisibility(View.GONE);
            getView().getChargerDisconnectedText().setVisibility(View.VISIBLE);
        }
    }

    private void showRenamePopup(InputPopupListener listener, String text)
    {
        if (renamePopup != null) renamePopup.dismissPopup();
        renamePopup = PopupManager.showEditPopup(currentActivity(), "DEVICE_RENAME_POPUP", listener, text);
    }

    /**
     * Adds the charger's pending update count and its holder's. For example, 2 plus 1 shows "3".
     * When logged out or without a charger the count is 0 and the badge is hidden.
     */
    private void updateNotificationCount()
    {
        int count;
        if (SettingsStore.getInstance().isUserLoggedIn() && charger != null)
        {
            count = DeviceManager.getInstance().getChargerUpdateCount(charger);
            HolderDevice holder = charger.getHolderDevice();
            if (holder != null)
            {
                count += DeviceManager.getInstance().getHolderUpdateCount(holder);
            }
        }
        else
        {
            count = 0;
        }

        if (count == 0)
        {
            getView().getSystemUpdateCount().setVisibility(View.GONE);
        }
        else
        {
            getView().getSystemUpdateCount().setVisibility(View.VISIBLE);
            getView().getSystemUpdateCount().setTextSaveStyle(String.valueOf(count));
        }
    }

    /**
     * Disables all switches, then writes the state built from the switches' current checked
     * values. On error the clicked switch is flipped back. Without a connection the switches stay
     * disabled.
     */
    @Override
    public void onVibrationSwitchClicked(View view)
    {
        if (view instanceof SwitchCompat)
        {
            AnalyticsTracker.getInstance().logEvent("change_heating_status_vibration_click", null);

            final SwitchCompat switcher = (SwitchCompat) view;
            switcher.setChecked(switcher.isChecked());

            updateVibrationSwitches(false);

            Connection connection = findConnection(charger);
            if (connection != null)
            {
                CleaningStatusCallback callback = new CleaningStatusCallback()
                {
                    @Override
                    public void onError()
                    {
                        runOnUi(() -> toggle(view));
                    }

                    @Override
                    public void onSuccess()
                    {
                        runOnUi(() -> refreshVibration());
                    }

                    private void refreshVibration()
                    {
                        updateVibrationSwitches(true);
                    }

                    private void toggle(View v)
                    {
                        SwitchCompat switchView = (SwitchCompat) v;
                        switchView.setChecked(!switchView.isChecked());
                    }
                };
                // Without extended haptics only the preheat switch counts, as (3,0) or (0,0). With
                // them, preheat on, heat off, begin-end on and end on give Limits(16,0,1,0,2,1).
                Limits limits = (!DeviceFeatures.isExtendedHapticAvailable(charger))
                        ? ((getView().getPreheatSwitch().getSwitchCompat().isChecked()
                            ? new Limits((short) 3, (short) 0)
                            : new Limits((short) 0, (short) 0)))
                        : new Limits((short) 16,
                            (short) 0,
                            getView().getPreheatSwitch().getSwitchCompat().isChecked()? (short) 1 : (short) 0,
                            getView().getHeatSwitch().getSwitchCompat().isChecked()? (short) 2 : (short) 0,
                            getView().getBeginEndSwitch().getSwitchCompat().isChecked()? (short) 2 : (short) 0,
                            getView().getEndSwitch().getSwitchCompat().isChecked()? (short) 1 : (short) 0);
                connection.getDriver().setVibrationSettings(callback, limits);
            }
        }
    }

    /**
     * The repeat interval is configured in minutes. When it is missing or castTo yields null, 7 is
     * used. For example, 7 becomes 420000 ms and 5 becomes 300000 ms.
     */
    @Override
    public void setDevice(DeviceInfo selected)
    {
        device = selected;
        charger = ObjectUtils.castTo(device, ChargerDevice.class);
        repeatIntervalMs = ObjectUtils.castTo(ConfigManager.getInstance().getDefaultValue("BLE_GROUP_REPEAT_INTERVAL_M"), Double.class);
        if (repeatIntervalMs == null) repeatIntervalMs = 7d;
        repeatIntervalMs = repeatIntervalMs * 60000.0;

        getView().getNotificationCount().setVisibility(View.GONE);
    }

    /**
     * Can run more than once without onStop in between, since onDeviceRemoved calls it again. The
     * thread and handler are reused while they exist.
     */
    @Override
    public void onStart()
    {
        // After onStop has quit and cleared the thread, a new one is created, because a Java
        // thread cannot be started twice.
        if (handlerThread == null)
        {
            handlerThread = new HandlerThread("DeviceDetailThread");
        }

        if (!handlerThread.isAlive())
        {
            handlerThread.start();
        }

        if (handler == null)
        {
            handler = new Handler(handlerThread.getLooper());
        }

        Runnable runnable;
        // An UNPAIRED charger gets the same offline treatment as no charger at all.
        if (charger != null && charger.getStatus() != DeviceInfo.RegistrationStatus.UNPAIRED)
        {
            DeviceConnectionManager.getInstance().addConnectionCallback(charger, connectionListener);
            // VESPUCCI chargers get no plug-state callback.
            if (charger.getProductType() != DeviceInfo.ProductType.VESPUCCI) DeviceConnectionManager.getInstance().addPlugStateCallback(charger, stateListener);
            LogRecordObserver.getInstance().addListener(logListener);
            runnable = this::showPairedState;
        }
        else
        {
            runnable = this::showDisconnectedState;
        }
        // The paired or disconnected state is queued before the section visibility update and
        // refreshUi. The slower reload then follows on the background thread.
        runOnUi(runnable);
        postDeviceViewUpdate();
        refreshUi();

        handler.post(this::reloadDevice);

        DeviceConnectionManager.getInstance().addListener(connectionAdapter);

        // Each subscription is replaced only when null or when its isDisposed() check returns true, so
        // repeated onStart calls do not add another one while the current one is kept.
        if (startSubscription == null || startSubscription.isDisposed())
        {
            startSubscription = IQOSApplication.getInstance().getEventBus()
                    .toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onDeviceRemoved);
        }

        if (stopSubscription == null || stopSubscription.isDisposed())
        {
            stopSubscription = IQOSApplication.getInstance().getEventBus()
                    .toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onDeviceEvent);
        }

        if (connectionSubscription == null || connectionSubscription.isDisposed())
        {
            // This subscription has no observeOn, so onConnectionEvent runs on an io scheduler
            // thread. Its view work goes through runOnUi inside LogListener.
            connectionSubscription = IQOSApplication.getInstance().getEventBus()
                    .toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(this::onConnectionEvent);
        }
    }

    /**
     * A storage change re-matches the device against the stored list and recomputes the badges.
     */
    private void onConnectionEvent(Object device)
    {
        if (device instanceof StorageWrapper)
        {
            selectDevice();
            logListener.onLogRecordInserted();
        }
    }

    /**
     * Matches by equals against the device field.
     */
    private void onDeviceRemoved(Object removed)
    {
        // an event for the shown device restarts the screen's subscriptions
        if ((removed instanceof StorageHolder) && ((StorageHolder) removed).getStorage().equals(this.device))
        {
            onStart();
        }
    }

    /**
     * Only this event type triggers a recount of pending updates.
     */
    private void onDeviceEvent(Object device)
    {
        if (device instanceof StoreWrapper) updateNotificationCount();
    }


    /**
     * Enables or disables the preheat switch, plus the three extra switches and restore button
     * with extended haptics. A switch is visible instead of its spinner when enabled, when a
     * non-VESPUCCI holder is unplugged, or when disconnected. A connected holder that is disabled
     * shows spinners.
     */
    private void updateVibrationSwitches(boolean enable)
    {
        setViewEnabled(getView().getHeatingStatusLayout(), enable);
        setViewEnabled(getView().getPreheatSwitch().getSwitchCompat(), enable);

        if(DeviceFeatures.isExtendedHapticAvailable(charger))
        {
            setViewEnabled(getView().getHeatSwitch().getSwitchCompat(), enable);
            setViewEnabled(getView().getBeginEndSwitch().getSwitchCompat(), enable);
            setViewEnabled(getView().getEndSwitch().getSwitchCompat(), enable);
            setViewEnabled(getView().getRestoreDefaultsButton(), enable);
        }

        if (enable || (charger != null && charger.getProductType() != DeviceInfo.ProductType.VESPUCCI && stateListener.state == BatteryEvent.BatteryState.UNPLUGGED) ||
                connectionListener.state == ConnectionState.STATE_DISCONNECTED)
        {
            getView().getPreheatSwitch().getProgressBar().setVisibility(View.INVISIBLE);
            getView().getPreheatSwitch().getSwitchCompat().setVisibility(View.VISIBLE);
            if(DeviceFeatures.isExtendedHapticAvailable(charger))
            {
                getView().getHeatSwitch().getProgressBar().setVisibility(View.INVISIBLE);
                getView().getBeginEndSwitch().getProgressBar().setVisibility(View.INVISIBLE);
                getView().getEndSwitch().getProgressBar().setVisibility(View.INVISIBLE);
                getView().getHeatSwitch().getSwitchCompat().setVisibility(View.VISIBLE);
                getView().getBeginEndSwitch().getSwitchCompat().setVisibility(View.VISIBLE);
                getView().getEndSwitch().getSwitchCompat().setVisibility(View.VISIBLE);
            }
        }
        else
        {
            getView().getPreheatSwitch().getProgressBar().setVisibility(View.VISIBLE);
            getView().getPreheatSwitch().getSwitchCompat().setVisibility(View.INVISIBLE);
            if(DeviceFeatures.isExtendedHapticAvailable(charger))
            {
                getView().getHeatSwitch().getProgressBar().setVisibility(View.VISIBLE);
                getView().getBeginEndSwitch().getProgressBar().setVisibility(View.VISIBLE);
                getView().getEndSwitch().getProgressBar().setVisibility(View.VISIBLE);
                getView().getHeatSwitch().getSwitchCompat().setVisibility(View.INVISIBLE);
                getView().getBeginEndSwitch().getSwitchCompat().setVisibility(View.INVISIBLE);
                getView().getEndSwitch().getSwitchCompat().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each field must be 0 or its single allowed non-zero value: 1 for startPreheat, 2 for
     * preheat, 2 for startEnd and 1 for end. Any other value returns false.
     */
    private boolean isVibrationOff(Range range)
    {
        return (range.getStartPreheat() == 1 || range.getStartPreheat() == 0) && (range.getPreheat() == 2 || range.getPreheat() == 0) && (range.getStartEnd() == 2|| range.getStartEnd() == 0) && (range.getEnd() == 1 || range.getEnd() == 0) && true;
    }

    /**
     * Disables the holder switch and writes the checked state. On error the switch is flipped
     * back. It also requires a non-null driver, unlike the vibration write.
     */
    @Override
    public void onHolderSwitchClicked(View view)
    {
        if (view instanceof SwitchCompat)
        {
            AnalyticsTracker.getInstance().logEvent("change_holder_charged_vibration_click", null);

            final SwitchCompat switcher = (SwitchCompat) view;
            switcher.setChecked(switcher.isChecked());

            updateHolderSwitch(false);

            Connection connection = findConnection(charger);
            if (connection != null && connection.getDriver() != null)
            {
                CleaningStatusCallback callback = new CleaningStatusCallback()
                {
                    @Override
                    public void onError()
                    {
                        runOnUi(() -> toggle(view));
                    }

                    @Override
                    public void onSuccess()
                    {
                        runOnUi(() -> refreshHolder());
                    }

                    private void toggle(View v)
                    {
                        SwitchCompat switchView = (SwitchCompat) v;
                        switchView.setChecked(!switchView.isChecked());
                    }

                    private void refreshHolder()
                    {
                        updateHolderSwitch(true);
                    }
                };

                // Products other than SOYUZ take a status of 1 or 0. SOYUZ takes attribute 0
                // holding one spec with the checked flag and value 10.
                if (charger.getProductType() != DeviceInfo.ProductType.SOYUZ)
                {
                    ScpStatus status = new ScpStatus((switcher.isChecked())? (short) 1 : (short) 0, 0);
                    connection.getDriver().setHolderChargedVibration(status, callback);
                }
                else
                {
                    List<ScpAttributeSpec> attributeSpecList = new ArrayList<>();
                    attributeSpecList.add(new ScpAttributeSpec(switcher.isChecked(), (short) 10));

                    ScpAttributeValue attributeValue = new ScpAttributeValue((short) 0x0000 ,attributeSpecList);

                    connection.getDriver().setHolderAttributes(attributeValue, callback);
                }
            }
        }
    }

    /**
     * Uses the same visibility rule as updateVibrationSwitches, applied to the single holder
     * switch and its spinner.
     */
    private void updateHolderSwitch(boolean enable)
    {

        setViewEnabled(getView().getVibrationSwitch(), enable);
        setViewEnabled(getView().getVibrationSwitch().getSwitchCompat(), enable);

        if (enable || (charger != null && charger.getProductType() != DeviceInfo.ProductType.VESPUCCI && stateListener.state == BatteryEvent.BatteryState.UNPLUGGED) ||
                connectionListener.state == ConnectionState.STATE_DISCONNECTED)
        {
            getView().getVibrationSwitch().getProgressBar().setVisibility(View.INVISIBLE);
            getView().getVibrationSwitch().getSwitchCompat().setVisibility(View.VISIBLE);
        }
        else
        {
            getView().getVibrationSwitch().getProgressBar().setVisibility(View.VISIBLE);
            getView().getVibrationSwitch().getSwitchCompat().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listeners are removed only for a non-null charger. The subscriptions are disposed and the
     * thread is quit, and handler is set to null so the next onStart builds a new one.
     */
    @Override
    public void onStop()
    {
        if (charger != null)
        {
            DeviceConnectionManager.getInstance().removeConnectionCallback(charger, connectionListener);
            if (charger.getProductType() != DeviceInfo.ProductType.VESPUCCI) DeviceConnectionManager.getInstance().removePlugStateCallback(charger, stateListener);
            LogRecordObserver.getInstance().removeListener(logListener);
        }

        DeviceConnectionManager.getInstance().removeListener(connectionAdapter);

        disposeQuietly(startSubscription);
        disposeQuietly(stopSubscription);
        disposeQuietly(connectionSubscription);

        if (handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
        }

        handler = null;
    }

    @Override
    public void onBackClicked()
    {
        goBack();
    }

    @Override
    public void openDeviceErrors()
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", charger);

        sendEvent("DEVICE_ERRORS", null, bundle);
    }

    /**
     * The live locate screen is chosen only when find-holder is supported, a holder other than
     * HOLDER_2_4_THS is present and a connection exists. Otherwise the last known location screen
     * opens.
     */
    @Override
    public void openFindDevice()
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);

        String targetScreen = (DeviceFeatures.supportsFindHolder(charger)
                                    && charger.getHolderDevice() != null
                                    && charger.getHolderDevice().getProductType() != DeviceInfo.ProductType.HOLDER_2_4_THS
                                    && findConnection(charger) != null)
                ? "FIND_DEVICE"
                : "LAST_KNOWN_LOCATION";

        sendEvent(targetScreen, null, bundle);
    }

    @Override
    public void startCleaning()
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", charger);
        // The flag carries the holder-absent state, so it is true after UNPLUGGED and false after
        // READY_TO_USE.
        bundle.putBoolean("cleaning_active", cleaningState.isHolderAbsent());

        sendEvent("START_CLEANING", null, bundle);
    }

    /**
     * Blank or whitespace-only input leaves the name unchanged, though the keyboard is still
     * hidden. A valid name is set in memory and shown before it is saved by device type. A device
     * type outside CHARGER, HOLDER and PENDING is only updated in memory.
     */
    @Override
    public void editName()
    {
        showRenamePopup(new InputPopupListener()
        {
            @Override
            public void onFirstInput(EditText editText)
            {
                ConfigManager.hideKeyboard(currentActivity(), editText.getWindowToken());
            }

            @Override
            public void onSecondInput(EditText editText)
            {
                if (device != null)
                {
                    if (!editText.getText().toString().trim().isEmpty())
                    {
                        device.setName(editText.getText().toString());
                        getView().getNameText().setTextSaveStyle(editText.getText().toString());

                        switch (device.getDeviceType())
                        {
                            case CHARGER:
                            {
                                // The update event is tracked only when renameCharger reports
                                // success.
                                if (DeviceManager.getInstance().renameCharger((ChargerDevice) device))
                                {
                                    AnalyticsTracker.getInstance().trackEvent(new DeviceRegistrationEvent(DeviceRegistrationEvent.RegistrationAction.UPDATE));
                                }
                            } break;

                            case HOLDER:
                            {
                                DeviceManager.getInstance().saveHolder((HolderDevice) device);
                            } break;

                            case PENDING:
                            {
                                DeviceManager.getInstance().renamePendingCharger(device.getSerialNumber(), device.getName());
                            } break;
                        }
                    }

                    ConfigManager.hideKeyboard(currentActivity(), editText.getWindowToken());
                }
            }

            @Override
            public void negativeClick()
            {

            }
        }, device.getName());

        AnalyticsTracker.getInstance().logEvent("edit_name_click", null);
    }

    @Override
    public void openAbout()
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);

        sendEvent("DEVICE_ABOUT", null, bundle);
    }

    /**
     * With a connection, shows a non-cancelable progress popup and disables reset. An error
     * dismisses it at once, while success dismisses it after 10000 ms. Either way, reset is
     * enabled again only if the connection is ready to use by then. Both analytics events are
     * logged even without a connection.
     */
    @Override
    public void resetDevice()
    {
        AnalyticsTracker.getInstance().logEvent("deviceReset", null);

        Connection connection = findConnection(charger);
        if (connection != null)
        {
            AnimatedProgressFragment popup = AnimatedProgressFragment.createProgress("DEVICE_WAIT_POPUP");
            popup.setCancelable(false);
            popup.showPopupWithTag(currentActivity(), "DEVICE_WAIT_POPUP");

            setViewEnabled(getView().getResetButton(), false);

            connection.getDriver().resetDevice(new CleaningStatusCallback()
            {
                @Override
                public void onError()
                {
                    mainHandler.post(() -> dismissAndRefresh(popup));
                }

                @Override
                public void onSuccess()
                {
                    mainHandler.postDelayed(() -> dismissAndRefreshLater(popup), 10000);
                }

                private void dismissAndRefresh(AnimatedProgressFragment popup)
                {
                    popup.dismissPopup();
                    setQureLoading(connectionListener.state == ConnectionState.STATE_READY_TO_USE);
                }

                private void dismissAndRefreshLater(AnimatedProgressFragment popup)
                {
                    popup.dismissPopup();
                    setQureLoading(connectionListener.state == ConnectionState.STATE_READY_TO_USE);
                }

            }, (short) 0);
        }

        AnalyticsTracker.getInstance().logEvent("reset_device_click", null);
    }

    /**
     * Forgets the charger, disconnects its address and navigates back. The progress popup is
     * dismissed on the main handler 2000 ms later.
     */
    @Override
    public void unpairDevice()
    {
        if (charger != null)
        {
            AnalyticsTracker.getInstance().logEvent("deviceUnpair", null);

            DeviceManager.getInstance().forgetCharger(charger);

            DeviceConnectionManager.getInstance().disconnect(charger.getAddress());

            AnimatedProgressFragment popup = AnimatedProgressFragment.createProgress("DEVICE_WAIT_POPUP");
            popup.showPopup(currentActivity());
            popup.setCancelable(false);

            goBack();

            mainHandler.postDelayed(popup::dismissPopup, 2000);

            AnalyticsTracker.getInstance().trackEvent(new DeviceRegistrationEvent(DeviceRegistrationEvent.RegistrationAction.REMOVE));
        }
    }

    @Override
    public void openHelpReconnect()
    {
        // Missing or non-map configuration opens nothing. Otherwise the map is passed on as JSON
        // text.
        Map config = ObjectUtils.castTo(ConfigManager.getInstance().getNestedValue("DEVICE_DETAIL_SETTINGS", "HELP_RECONNECT"), Map.class);
        if (config != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("SUB_CATEGORY_KEY", "help_reconnect");
            bundle.putString("ARGS_CONFIG_MAP", JsonUtils.toJson(config));

            sendEvent("SUPPORT_CATEGORY_DETAIL", null, bundle);
        }
    }

    @Override
    public void openPairing()
    {
        Bundle args = new Bundle();
        // Product types not listed here send the scan event without a device_type argument.
        switch (device.getProductType())
        {
            case ORDINARY_2_4:
            case ORDINARY_2_4_SMT:
                args.putString("device_type", "ORDINARY"); break;

            case SOYUZ:
            case CORTEZ:
                args.putString("device_type", "CORTEZ"); break;

            case VESPUCCI:
                args.putString("device_type", "VESPUCCI"); break;
        }

        sendEvent("PAIR_BLUETOOTH_30_SCAN", null, args);
    }

    /**
     * Writes Limits(16,0,1,2,2,0). By the per-field values that isVibrationOff allows, this means
     * preheat, heat and begin-end on and end off, which is the state the success path shows. An
     * error re-enables the switches without changing them.
     */
    @Override
    public void restoreVibration()
    {
        AnalyticsTracker.getInstance().logEvent("restore_heating_status_vibration_click", null);

        updateVibrationSwitches(false);

        Connection connection = findConnection(charger);
        if (connection != null)
        {
            CleaningStatusCallback callback = new CleaningStatusCallback()
            {
                @Override
                public void onError()
                {
                    runOnUi(() -> refreshVibration());
                }

                @Override
                public void onSuccess()
                {
                    runOnUi(() -> resetSwitches());
                }

                private void refreshVibration()
                {
                    updateVibrationSwitches(true);
                }

                private void resetSwitches()
                {
                    getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(null);
                    getView().getHeatSwitch().getSwitchCompat().setOnClickListener(null);
                    getView().getBeginEndSwitch().getSwitchCompat().setOnClickListener(null);
                    getView().getEndSwitch().getSwitchCompat().setOnClickListener(null);

                    getView().getPreheatSwitch().getSwitchCompat().setChecked(true);
                    getView().getHeatSwitch().getSwitchCompat().setChecked(true);
                    getView().getBeginEndSwitch().getSwitchCompat().setChecked(true);
                    getView().getEndSwitch().getSwitchCompat().setChecked(false);

                    getView().getPreheatSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                    getView().getHeatSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                    getView().getBeginEndSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);
                    getView().getEndSwitch().getSwitchCompat().setOnClickListener(DeviceDetailPresenterImpl.this::onVibrationSwitchClicked);

                    updateVibrationSwitches(true);
                }
            };
            Limits limits = new Limits((short) 16,
                        (short) 0,
                        (short) 1,
                        (short) 2,
                        (short) 2,
                        (short) 0);
            connection.getDriver().setVibrationSettings(callback, limits);
        }
    }

    /**
     * The charger entry always comes first. A holder entry is added only for a non-VESPUCCI device
     * whose registered holder has a code identifier and is plugged in. The selector opens only
     * with the feature on and two entries; otherwise the device's own link opens.
     */
    @Override
    public void chooseDevice()
    {
        List<LanguageItem> languages = new ArrayList<>();
        languages.add(new LanguageItem("CHARGER_DEVICE", "CHARGER"));

        HolderDevice holder = (device instanceof ChargerDevice)
                ? charger.getHolderDevice()
                : null;
        if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI && holder != null && holder.getStatus() == DeviceInfo.RegistrationStatus.REGISTERED && holder.getCodeIdentify() != null && stateListener.getState() != BatteryEvent.BatteryState.UNPLUGGED)
        {
            languages.add(new LanguageItem("HOLDER_DEVICE", "HOLDER"));
        }

        if(ConfigManager.getInstance().isFeatureOn("IS_SEPARATE_QURE_ENABLED") && languages.size() > 1)
        {
            final HolderDevice holderDevice = holder;

            SelectorDialogFragment dialogFragment = SelectorDialogFragment.newInstance(languages, l -> onDeviceSelected(holderDevice, l), "SELECT_DEVICE_TITLE", true);
            dialogFragment.show(currentFragmentManager(), null);
        }
        else
        {
            openQureLink(device);
        }
    }

    /**
     * CHARGER picks this presenter's device and HOLDER the captured holder. Any other value is
     * ignored.
     */
    private void onDeviceSelected(HolderDevice holderDevice, LanguageItem item)
    {
        DeviceInfo device = holderDevice;
        if (item.getValue().equals("CHARGER"))
        {
            device = this.device;
        }
        else if (!item.getValue().equals("HOLDER"))
        {
            return;
        }

        openQureLink(device);
    }

    /**
     * The link header is the redirect URL with the code identifier appended, so a redirect "R" and
     * code "ABC" give "RABC". Before LOLLIPOP the named browser package is launched directly. From
     * LOLLIPOP on, the in-app web view event gets both values.
     */
    private void openQureLink(DeviceInfo device)
    {
        Bundle headers = new Bundle();
        headers.putBoolean("is.qure.link", true);
        headers.putString("link", qureRedirectUrl + device.getCodeIdentify());

        boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        if (isLegacy)
        {
            try
            {
                PackageInfo pi = currentActivity().getPackageManager()
                        .getPackageInfo("com.android.chrome", 0);

                // The major version is the versionName up to its first dot: "45.0.1" gives 45,
                // which passes the check of 40 or more.
                int version = Integer.valueOf(pi.versionName.substring(0, pi.versionName.indexOf(".")));

                if (version >= 40)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qureUrl));

                    intent.putExtra(Browser.EXTRA_HEADERS, headers);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    currentActivity().startActivity(intent);
                }
                else
                {
                    PopupManager.showPopup(currentActivity(), "CHROME_NOT_FOUND_POPUP", (String) null, (NegativeClickListener) null);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                PopupManager.showPopup(currentActivity(), "CHROME_NOT_FOUND_POPUP", (String) null, (NegativeClickListener) null);
            }
            catch (ActivityNotFoundException ex)
            {
                PopupManager.showPopup(currentActivity(), "CHROME_NOT_FOUND_POPUP", (String) null, (NegativeClickListener) null);
            }
        }
        else
        {
            headers.putString("extra.url", qureUrl);

            sendEvent("BROWSER_WEB_VIEW", null, headers);
        }
    }

    @Override
    public void openHelp()
    {
        Map config = new HashMap();
        // Product types not listed leave the map empty before it is passed to handleClick.
        switch (device.getProductType())
        {
            case ORDINARY_2_4:
            case ORDINARY_2_4_SMT:
                config.put("configurable_url", "ORDINARY_HELP_URL"); break;

            case SOYUZ:
                config.put("configurable_url", "SOYUZ_HELP_URL"); break;

            case CORTEZ:
                config.put("configurable_url", "CORTEZ_HELP_URL"); break;

            case VESPUCCI:
                config.put("configurable_url", "VESPUCCI_HELP_URL"); break;
        }

        ConfigManager.getInstance().handleClick(currentActivity(), config, null);
    }

    @Override
    public void openConnectedCare()
    {
        // The charger, which may be null, goes to the connected-care screen, while openSystem
        // below passes device.
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", charger);

        sendEvent("CONNECTED_CARE", null, bundle);
    }

    @Override
    public void openSystem()
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);

        sendEvent("SYSTEM", null, bundle);
    }
}
