/*
 * Drives a device care screen for one charger. It reads recent error log entries for the charger
 * and its holder, picks one flow from them and shows it, then runs the matching device action when
 * the primary button is pressed. loadDevice sets the device and the repeat interval, resume
 * attaches connection, plug, event-bus and log-insert listeners, and pause detaches them. The
 * plug, event-bus and log-insert listeners can call refreshRecords, which rebuilds recordsByFlow
 * and sets flowStep and currentRecord for onCareClick and isActionEnabled to read. A reset or
 * clean goes through the connection driver and ResetCallback, which stamps the pending records and
 * either finishes at once or prompts for a reboot and finishes when the connection next becomes
 * ready; busy holds off most reloads meanwhile.
 */
package com.brarera.iqos.main.fragments.device.connectedcare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brarera.iqos.helpers.TransitionAnimation;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.events.models.StorageWrapper;
import com.brarera.iqos.main.fragments.device.connectedcare.inbox.InboxAdapter;
import com.brarera.iqos.notifications.LogRecordObserver;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.sdk.callback.CleaningStatusCallback;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectedCarePresenterImpl extends BasePresenter<DeviceScreenView> implements ConnectedCarePresenter {
    private static final String TAG = "c";

    /**
     * Created in resume only when none is live and disposed in pause; its events reach onLogEvent
     * on the main thread.
     */
    private io.reactivex.disposables.Disposable subscription;
    private ChargerDevice device;
    private ConnectionStateTracker connectionTracker = new ConnectionStateTracker();
    /**
     * Registered only for product types other than VESPUCCI, though resume seeds it from the
     * connection's extended header for any type.
     */
    private PlugStateTracker plugTracker = new PlugStateTracker();
    /**
     * First entry of the chosen M1, M2 or M3 list. A later load that shows the contact list or the
     * empty state leaves the previous value in place.
     */
    ErrorLogEntry currentRecord = null;
    /**
     * Rebuilt on every refreshRecords and keyed by reaction type. addRecord creates a list only
     * when it adds an entry, so every list present is non-empty.
     */
    private Map<ReaderCodes.DeviceMode, List<ErrorLogEntry>> recordsByFlow = new HashMap<>();
    /**
     * After a reset or clean completes, or the check flow is confirmed, each entry here is stamped
     * with the current time and marked viewed.
     */
    private List<ErrorLogEntry> pendingRecords = new ArrayList<>();
    /**
     * Set only by showResetState (M1), showCleanState (M2), showCheckState (M3) and showRecordList
     * (CONTACT), and null until one of them runs. showEmptyState leaves it unchanged.
     */
    private ReaderCodes.DeviceMode flowStep;
    /**
     * Holder number used by the last holder-error query, or -1 when no holder is known or the plug
     * state is UNPLUGGED.
     */
    private long lastLogId;
    /**
     * Holds milliseconds once loadDevice has run: the configured minutes, or 7, times 60000, so
     * the default is 420000.
     */
    private Double repeatIntervalMs;
    /**
     * True from a primary button press until onRebootFinished, or until the action cannot start.
     * While it is true, log events and plug changes other than UNPLUGGED do not reload records.
     */
    private boolean busy = false;

    /**
     * For these keys, a failed holder reset goes on to a device reset (in the clean flow, a
     * successful one does too), and the reset button also needs a plug state other than UNPLUGGED.
     */
    List<String> blockingErrorCodes =
            Arrays.asList(new String[]{"HOLDER_WARNING_HOLDER_COMMUNICATION_PROTOCOL_NS", "HOLDER_ERROR_HLDR_CHRG_TIMEOUT",
                    "HOLDER_WARNING_BAD_COMM", "HOLDER_WARNING_END_OF_LIFE"});

    /**
     * ResetCallback posts its finishing steps here, so the popup and view changes run on the main
     * looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConnectedCarePresenterImpl(DeviceScreenView view) {
        super(view);
    }

    /**
     * Shows the clean flow (M2). For product types other than VESPUCCI it shows a clean-holder
     * image: CORTEZ and SOYUZ share one image, and every other type uses the ordinary one.
     */
    private void showCleanState() {
        flowStep = ReaderCodes.DeviceMode.M2;
        getView().getFooterView().setVisibility(View.GONE);
        getView().getHeaderView().setVisibility(View.VISIBLE);
        getView().getStatusText().setVisibility(View.VISIBLE);
        getView().getPrimaryButton().setVisibility(View.VISIBLE);
        if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
            getView().getDeviceImage().setVisibility(View.VISIBLE);
            // Skipping the memory cache and disk storage makes Glide load the drawable afresh on
            // each show.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            int iconId = DeviceInfo.ProductType.CORTEZ == device.getProductType()
                            || DeviceInfo.ProductType.SOYUZ == device.getProductType()
                    ? R.drawable.cortez_holder_clean : R.drawable.ordinary_holder_clean;
            // With no current activity, the image stays visible but nothing new is loaded into it.
            Activity currentActivity = currentActivity();
            if (currentActivity != null) {
                Glide.with(currentActivity)
                        .load(iconId)
                        .apply(requestOptions).into(getView().getDeviceImage());
            }
        } else {
            getView().getDeviceImage().setVisibility(View.GONE);
        }

        getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                .getText("CONNECTED_CARE_CLEAN_FLOW_DESCRIPTION"));
        getView().getPrimaryButton().setTextSaveStyle(ConfigManager.getInstance()
                .getText("CONNECTED_CARE_CLEAN_BUTTON_TEXT"));
        // For M2, isActionEnabled is true whenever currentRecord is set, so the clean button does
        // not wait on connection or plug state.
        setViewEnabled(getView().getPrimaryButton(), isActionEnabled());
        getView().getSecondaryButton().setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the reset flow (M1) and leaves the device image as it is. ConnectionStateTracker
     * recomputes the button on every connection callback.
     */
    private void showResetState() {
        flowStep = ReaderCodes.DeviceMode.M1;
        getView().getFooterView().setVisibility(View.GONE);
        getView().getHeaderView().setVisibility(View.VISIBLE);
        getView().getStatusText().setVisibility(View.VISIBLE);
        getView().getPrimaryButton().setVisibility(View.VISIBLE);
        getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                .getText("CONNECTED_CARE_RESET_FLOW_DESCRIPTION"));
        getView().getPrimaryButton().setTextSaveStyle(ConfigManager.getInstance()
                .getText("DEVICE_DETAIL_RESET_DEVICE_TITLE"));
        setViewEnabled(getView().getPrimaryButton(), isActionEnabled());
        getView().getSecondaryButton().setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the empty message. flowStep and currentRecord keep their earlier values.
     */
    private void showEmptyState() {
        getView().getHeaderView().setVisibility(View.VISIBLE);
        getView().getFooterView().setVisibility(View.GONE);
        getView().getDeviceImage().setVisibility(View.GONE);
        getView().getPrimaryButton().setVisibility(View.GONE);
        getView().getStatusText().setVisibility(View.VISIBLE);
        getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                .getText("CONNECTED_CARE_EMPTY_STATE"));
        getView().getSecondaryButton().setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the Glide request keeps a pending load from filling the hidden image.
     */
    private void showRebootSuccess(Activity activity) {
        getView().getSecondaryButton().setVisibility(View.INVISIBLE);
        getView().getDeviceImage().setVisibility(View.GONE);
        getView().getPrimaryButton().setVisibility(View.GONE);
        Glide.with(activity)
                .clear(getView().getDeviceImage());
        getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                .getText("CONNECTED_CARE_SUCCESSFULLY_REBOOT"));
        getView().getSecondaryButton().setVisibility(View.INVISIBLE);
    }

    /**
     * With no device, only the empty message is shown and nothing is registered, so pause then has
     * nothing to remove.
     */
    @Override
    public void resume() {
        if (device == null) {
            getView().getHeaderView().setVisibility(View.VISIBLE);
            getView().getFooterView().setVisibility(View.GONE);
            getView().getDeviceImage().setVisibility(View.GONE);
            getView().getPrimaryButton().setVisibility(View.GONE);
            getView().getStatusText().setVisibility(View.VISIBLE);
            getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                    .getText("CONNECTED_CARE_EMPTY_STATE"));
        } else {
            DeviceConnectionManager.getInstance().addConnectionCallback(device, connectionTracker);
            if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
                DeviceConnectionManager.getInstance().addPlugStateCallback(device, plugTracker);
            }

            Connection connection = findConnection(device);
            if (connection != null) {
                // Seeding the trackers sets the button state before any callback arrives. A seeded
                // plug state equal to the tracker's current one causes no reload.
                connectionTracker.onConnectionStateChanged(connection.getState());
                if (connection.getProtocol() != null && connection.getProtocol().getExtendedHeader() != null) {
                    plugTracker.onPlugStateChanged(connection.getProtocol().getExtendedHeader().getState());
                }
            } else {
                // No connection counts as disconnected, which keeps the reset button disabled.
                connectionTracker.onConnectionStateChanged(ConnectionState.STATE_DISCONNECTED);
            }

            // Runs after seeding, so lastLogId follows the current plug state.
            refreshRecords();

            // Repeated resume calls keep a live subscription rather than adding a second one.
            if (subscription == null || subscription.isDisposed()) {
                subscription = IQOSApplication.getInstance().getEventBus().getEvents()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onLogEvent);
            }
            LogRecordObserver.getInstance().addListener(logListener);
        }
    }

    /**
     * Reloads on every inserted log record. Unlike onLogEvent and PlugStateTracker, it does not
     * check busy.
     */
    private class LogInsertListener implements LogRecordObserver.LogRecordListener {
        @Override
        public void onLogRecordInserted() {
            refreshRecords();
        }
    }

    private LogInsertListener logListener = new LogInsertListener();

    /**
     * Appends to the list for the entry's reaction type, so each list keeps the order of the
     * sorted stream.
     */
    private void addRecord(ErrorLogEntry record) {
        List<ErrorLogEntry> list = recordsByFlow.get(record.getReactionType());
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(record);
        recordsByFlow.put(record.getReactionType(), list);
    }

    /**
     * Re-reads the device first so a newly stored holder is seen, then computes the holder number
     * the way refreshRecords does. Example: lastLogId -1 and a newly stored, plugged holder 7
     * gives 7, so records reload unless busy; the next event gives 7 again and nothing reloads.
     */
    private void onLogEvent(Object event) {
        if (event instanceof StorageWrapper) {
            refreshDevice();
            long holderNumber = device.getHolderDevice() != null
                    && plugTracker.state != BatteryEvent.BatteryState.UNPLUGGED
                    ? device.getHolderDevice().getDeviceNumber() : -1;
            if (holderNumber != lastLogId && !busy) {
                refreshRecords();
            }
        }
    }

    private void showContactRecords(List<ErrorLogEntry> records) {
        // Keeps entries distinct by isHolderError, so at most two remain: the first holder error
        // and the first charger error in the given order.
        List holderRecords = com.annimon.stream.Stream.of(records)
                .distinctBy((com.annimon.stream.function.Function<ErrorLogEntry, Boolean>) ErrorLogEntry::isHolderError)
                .toList();

        runOnUi(() -> showRecordList(holderRecords));
    }

    /**
     * True when any record's error group was handled less than repeatIntervalMs ago. The lookup
     * key is the holder number as a string for holder errors, otherwise the charger serial, plus
     * the error key. On a hit it posts onRebootFinished, which clears busy. Example: with an
     * interval of 420000, a group handled 100000 ms ago gives true; a stored time of 0 or less
     * counts as never handled.
     */
    private boolean hasRecentRecord(List<ErrorLogEntry> list) {
        for (ErrorLogEntry record : list) {
            long previousTimestamp = DeviceManager.getInstance().getErrorGroupTime(
                    record.isHolderError() ? String.valueOf(record.getHolderDeviceNumber()) : record.getChargerSerialNumber(),
                    record.getErrorKey());
            if (previousTimestamp > 0 && System.currentTimeMillis() - previousTimestamp < repeatIntervalMs) {
                runOnUi(this::onRebootFinished);
                return true;
            }
        }
        return false;
    }

    /**
     * Contact entries pass at any age; other entries pass only when younger than repeatIntervalMs.
     * Example: with 420000, an entry 480000 ms old is dropped and one 300000 ms old is kept.
     */
    private boolean isRecordWithinWindow(ErrorLogEntry record) {
        return record.getReactionType() == ReaderCodes.DeviceMode.CONTACT
                || System.currentTimeMillis() - record.getCreationTimeStamp() < repeatIntervalMs;
    }

    /**
     * A primary press in this flow takes the default branch of onCareClick and goes back.
     */
    private void showRecordList(List entryList) {
        flowStep = ReaderCodes.DeviceMode.CONTACT;
        getView().getHeaderView().setVisibility(View.GONE);
        getView().getFooterView().setVisibility(View.VISIBLE);
        InboxAdapter adapter = new InboxAdapter(entryList);
        getView().getRecyclerView().setVisibility(View.VISIBLE);
        getView().getRecyclerView().setAdapter(adapter);
        getView().getSecondaryButton().setVisibility(View.VISIBLE);
    }

    /**
     * Must run before resume for any records to load, because resume shows only the empty message
     * while device is null.
     */
    @Override
    public void loadDevice(ChargerDevice device) {
        this.device = device;
        this.repeatIntervalMs = ObjectUtils.castTo(ConfigManager.getInstance()
                .getDefaultValue("BLE_GROUP_REPEAT_INTERVAL_M"), Double.class);
        // When castTo gives null, the value falls back to 7 minutes, so 7.0 * 60 * 1000 = 420000
        // ms.
        if (this.repeatIntervalMs == null) {
            this.repeatIntervalMs = 7.0;
        }
        // Configured in minutes, used in milliseconds
        this.repeatIntervalMs = this.repeatIntervalMs * 60 * 1000;
    }

    @Override
    public void pause() {
        if (device != null) {
            DeviceConnectionManager.getInstance().removeConnectionCallback(device, connectionTracker);
            if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
                DeviceConnectionManager.getInstance().removePlugStateCallback(device, plugTracker);
            }
            disposeQuietly(subscription);
            LogRecordObserver.getInstance().removeListener(logListener);
        }
    }

    @Override
    public void onCareClick() {
        // Set before the dispatch so log events stop triggering refreshRecords. onRebootFinished
        // clears it, and so does a reset or clean that cannot start.
        busy = true;
        // M1 and M2 start a driver reset, M3 confirms the records and leaves, and CONTACT or any
        // other value goes back.
        switch (flowStep) {
            case M1:
                startResetDevice();
                break;
            case M2:
                startCleanDevice();
                break;
            case M3:
                completePendingRecords();
                break;
            default:
                pressBack();
                break;
        }
    }

    /**
     * Confirms the check flow. Stamping each group with the current time makes hasRecentRecord
     * suppress it for repeatIntervalMs.
     */
    private void completePendingRecords() {
        for (ErrorLogEntry record : pendingRecords) {
            DeviceManager.getInstance().setErrorGroupTime(
                    record.isHolderError() ? String.valueOf(record.getHolderDeviceNumber()) : record.getChargerSerialNumber(),
                    record.getErrorKey(),
                    System.currentTimeMillis());
            ErrorLogRepository.getInstance().markViewedByReaction(record);
        }
        pressBack();
    }

    /**
     * Without an activity or a connection, it clears busy and returns with the screen unchanged.
     * Otherwise it shows a progress popup, which ResetCallback later dismisses.
     */
    private void startCleanDevice() {
        android.support.v4.app.FragmentActivity activity = currentActivity();
        if (activity == null) {
            busy = false;
            return;
        }
        Connection connection = findConnection(device);
        if (connection == null) {
            busy = false;
            return;
        }
        Glide.with((Activity) activity).clear(getView().getDeviceImage());
        getView().getDeviceImage().setVisibility(View.GONE);
        getView().getPrimaryButton().setVisibility(View.GONE);
        getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                .getText("CONNECTED_CARE_RESET_FLOW_PERFORMING_RESET"));
        AnimatedProgressFragment progress = AnimatedProgressFragment.createProgress("");
        progress.showPopup(activity);

        // Holder errors reset the holder first; other errors go straight to a device reset.
        if (currentRecord.isHolderError()) {
            connection.getDriver().resetHolder(new ResetCallback(progress) {
                // Blocking holder errors fall back to a device reset
                @Override
                public void onSuccess() {
                    // On this path the nested ResetCallback does the stamping and finishing when
                    // the device reset reports; super.onSuccess handles only non-blocking keys.
                    if (blockingErrorCodes.contains(currentRecord.getErrorKey())) {
                        connection.getDriver().resetDevice(new ResetCallback(progress), (short) 0);
                    } else {
                        super.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    // Non-blocking keys take the failure path, which leads to the delayed reboot
                    // prompt.
                    if (blockingErrorCodes.contains(currentRecord.getErrorKey())) {
                        connection.getDriver().resetDevice(new ResetCallback(progress), (short) 0);
                    } else {
                        super.onFailure();
                    }
                }
            });
        } else {
            connection.getDriver().resetDevice(new ResetCallback(progress), (short) 0);
        }
    }

    /**
     * Uses the same guards as startCleanDevice, but falls back to a device reset only when the
     * holder reset fails.
     */
    private void startResetDevice() {
        android.support.v4.app.FragmentActivity activity = currentActivity();
        if (activity == null) {
            busy = false;
            return;
        }
        Connection connection = findConnection(device);
        if (connection == null) {
            busy = false;
            return;
        }
        getView().getPrimaryButton().setVisibility(View.GONE);
        getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                .getText("CONNECTED_CARE_RESET_FLOW_PERFORMING_RESET"));
        AnimatedProgressFragment progress = AnimatedProgressFragment.createProgress("");
        progress.showPopup(activity);

        if (currentRecord.isHolderError()) {
            // With no onSuccess override, a successful holder reset finishes the flow for every
            // key.
            connection.getDriver().resetHolder(new ResetCallback(progress) {
                @Override
                public void onFailure() {
                    if (blockingErrorCodes.contains(currentRecord.getErrorKey())) {
                        connection.getDriver().resetDevice(new ResetCallback(progress), (short) 0);
                    } else {
                        super.onFailure();
                    }
                }
            });
        } else {
            connection.getDriver().resetDevice(new ResetCallback(progress), (short) 0);
        }
    }

    /**
     * Either outcome stamps every pending record's group and marks it viewed, so a reload within
     * repeatIntervalMs shows no flow for those records.
     */
    class ResetCallback implements CleaningStatusCallback {

        AnimatedProgressFragment progress;

        public ResetCallback(AnimatedProgressFragment progress) {
            this.progress = progress;
        }

        private void promptReboot(ConnectedCarePresenterImpl presenter) {
            presenter.showRebootPrompt();
        }

        private void finishSuccess() {
            progress.dismissPopup();
            onRebootFinished();
        }

        private void finishFailure() {
            progress.dismissPopup();
            // The prompt comes 30 * 1000 = 30000 ms after the failure. busy stays true until
            // showRebootPrompt or a later connection change calls onRebootFinished.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> promptReboot(ConnectedCarePresenterImpl.this), 30 * 1000);
        }

        @Override
        public void onSuccess() {
            for (ErrorLogEntry record : pendingRecords) {
                DeviceManager.getInstance().setErrorGroupTime(
                        record.isHolderError() ? String.valueOf(record.getHolderDeviceNumber()) : record.getChargerSerialNumber(),
                        record.getErrorKey(),
                        System.currentTimeMillis());
                ErrorLogRepository.getInstance().markViewedByReaction(record);
            }
            mainHandler.post(this::finishSuccess);
        }

        @Override
        public void onFailure() {
            for (ErrorLogEntry record : pendingRecords) {
                DeviceManager.getInstance().setErrorGroupTime(
                        record.isHolderError() ? String.valueOf(record.getHolderDeviceNumber()) : record.getChargerSerialNumber(),
                        record.getErrorKey(),
                        System.currentTimeMillis());
                ErrorLogRepository.getInstance().markViewedByReaction(record);
            }
            mainHandler.post(this::finishFailure);
        }
    }

    /**
     * Merges charger errors for the serial with holder errors for lastLogId, sorts them in reverse
     * of their natural order, filters them with isRecordWithinWindow and groups them. It then
     * shows the first group present in the order CONTACT, M1, M2, M3; if there is none, it shows
     * the empty state.
     */
    private void refreshRecords() {
        recordsByFlow.clear();
        // With no holder or an UNPLUGGED tracker, the holder query uses -1.
        lastLogId = device.getHolderDevice() != null && plugTracker.state != BatteryEvent.BatteryState.UNPLUGGED
                ? device.getHolderDevice().getDeviceNumber() : -1;
        com.annimon.stream.Stream.of(com.annimon.stream.Stream.concat(
                com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findChargerErrorsNonHolder(device.getSerialNumber())),
                com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findHolderErrors(lastLogId))
        )
                .sorted(Collections.reverseOrder())
                .filter((com.annimon.stream.function.Predicate<ErrorLogEntry>) this::isRecordWithinWindow)
                .toList())
                .forEach(this::addRecord);

        if (recordsByFlow.containsKey(ReaderCodes.DeviceMode.CONTACT)) {
            List<ErrorLogEntry> contactEntries = recordsByFlow.get(ReaderCodes.DeviceMode.CONTACT);

            if (contactEntries != null && !contactEntries.isEmpty()) {
                // C002 entries first, then the rest
                List<ErrorLogEntry> c002Entries = new ArrayList<>();
                List<ErrorLogEntry> otherEntries = new ArrayList<>();
                for (ErrorLogEntry entry : contactEntries) {
                    if (ReaderCodes.ErrorCode.C002.name().equals(entry.getErrorGroupCode())) {
                        c002Entries.add(entry);
                    } else {
                        otherEntries.add(entry);
                    }
                }
                c002Entries.addAll(otherEntries);
                // Example: [charger X, C002 holder Y, charger X] becomes [Y, X, X], and distinct
                // then leaves [Y, X].
                contactEntries = com.annimon.stream.Stream.of(c002Entries).distinct().toList();
            }
            showContactRecords(contactEntries);
        } else if (recordsByFlow.containsKey(ReaderCodes.DeviceMode.M1)) {
            // pendingRecords is replaced before the recent check. On an early return the old view
            // stays while pendingRecords already holds the new list.
            pendingRecords = recordsByFlow.get(ReaderCodes.DeviceMode.M1);
            if (pendingRecords == null || pendingRecords.isEmpty() || hasRecentRecord(pendingRecords)) {
                return;
            }
            // After the reverse sort, the first entry drives the button checks and the reset path.
            currentRecord = pendingRecords.get(0);
            showResetFlow();
        } else if (recordsByFlow.containsKey(ReaderCodes.DeviceMode.M2)) {
            // Reached only when there are no contact or M1 entries.
            pendingRecords = recordsByFlow.get(ReaderCodes.DeviceMode.M2);
            if (pendingRecords == null || pendingRecords.isEmpty() || hasRecentRecord(pendingRecords)) {
                return;
            }
            currentRecord = pendingRecords.get(0);
            showCleanFlow();
        } else if (recordsByFlow.containsKey(ReaderCodes.DeviceMode.M3)) {
            // Reached only when there are no contact, M1 or M2 entries. Its confirmation goes
            // through completePendingRecords, not a driver reset.
            pendingRecords = recordsByFlow.get(ReaderCodes.DeviceMode.M3);
            if (pendingRecords == null || pendingRecords.isEmpty() || hasRecentRecord(pendingRecords)) {
                return;
            }
            currentRecord = pendingRecords.get(0);
            showCheckFlow();
        } else {
            runOnUi(this::showEmptyState);
        }
    }

    /**
     * The reset, clean and check views are set through runOnUi, as are the contact list and the
     * empty state.
     */
    private void showResetFlow() {
        runOnUi(this::showResetState);
    }

    private void showCleanFlow() {
        runOnUi(this::showCleanState);
    }

    private void showCheckFlow() {
        runOnUi(this::showCheckState);
    }

    /**
     * Clears busy even when no activity is present; the success view needs one.
     */
    private void onRebootFinished() {
        busy = false;
        Activity activity = currentActivity();
        if (activity != null) {
            runOnUi(() -> showRebootSuccess(activity));
        }
    }

    /**
     * An M1 flow whose connection is already READY_TO_USE finishes at once. Otherwise it shows the
     * reboot text for M1 or M2, gives VESPUCCI its powered-off image, and arms onRebootFinished
     * for the next move into READY_TO_USE.
     */
    private void showRebootPrompt() {
        getView().getPrimaryButton().setVisibility(View.GONE);
        if (currentRecord.getReactionType() == ReaderCodes.DeviceMode.M1
                && connectionTracker.state == ConnectionState.STATE_READY_TO_USE) {
            onRebootFinished();
        } else {
            if (currentRecord.getReactionType() == ReaderCodes.DeviceMode.M1) {
                getView().getStatusText().setTextSaveStyle(device.getProductType() == DeviceInfo.ProductType.VESPUCCI
                        ? ConfigManager.getInstance().getText("CONNECTED_CARE_RESET_REBOOT_DESCRIPTION_VESPUCCI")
                        : ConfigManager.getInstance().getText("CONNECTED_CARE_RESET_REBOOT_DESCRIPTION"));
            } else if (currentRecord.getReactionType() == ReaderCodes.DeviceMode.M2) {
                getView().getStatusText().setTextSaveStyle(device.getProductType() == DeviceInfo.ProductType.VESPUCCI
                        ? ConfigManager.getInstance().getText("CONNECTED_CARE_CLEAN_REBOOT_DESCRIPTION_VESPUCCI")
                        : ConfigManager.getInstance().getText("CONNECTED_CARE_CLEAN_REBOOT_DESCRIPTION"));
            }

            if (device.getProductType() == DeviceInfo.ProductType.VESPUCCI) {
                getView().getDeviceImage().setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Activity currentActivity = currentActivity();
                if (currentActivity != null) {
                    Glide.with(currentActivity)
                            .load(getRebootIconRes())
                            .apply(requestOptions).into(getView().getDeviceImage());
                }
            } else {
                getView().getDeviceImage().setVisibility(View.GONE);
            }

            getView().getSecondaryButton().setVisibility(View.INVISIBLE);
            // Replaces any earlier pending action.
            connectionTracker.setPendingAction(this::onRebootFinished);
        }
    }

    /**
     * VESPUCCI has its own image, CORTEZ and SOYUZ share one, and every other type gets the
     * configured default.
     */
    private int getRebootIconRes() {
        switch (device.getProductType()) {
            case VESPUCCI:
                return R.drawable.vespucci_off;
            case CORTEZ:
            case SOYUZ:
                return R.drawable.cortez_off;
            default:
                return getDefaultIconRes();
        }
    }

    /**
     * Only "PAIR_SCAN_ANIMATION_B_BUTTON" picks the b_button drawable. A missing or any other key
     * gives the q_button drawable.
     */
    private int getDefaultIconRes() {
        String key = ObjectUtils.castTo(ConfigManager.getInstance()
                .getNestedValue("PAIR_DEVICE_SETTINGS", "PAIR_SCAN_ANIMATION_KEY"), String.class);
        if (key == null) {
            return R.drawable.iqos_2_4_on_q_button;
        }
        switch (key) {
            case "PAIR_SCAN_ANIMATION_B_BUTTON":
                return R.drawable.iqos_2_4_on_b_button;
            default:
                return R.drawable.iqos_2_4_on_q_button;
        }
    }

    /**
     * Replaces device with the DeviceManager entry that has the same device number. A device
     * number of 0 never matches, so the held object stays.
     */
    private void refreshDevice() {
        List<DeviceInfo> allDevices = DeviceManager.getInstance().getAllDevices();
        for (int i = 0; i < allDevices.size(); i++) {
            DeviceInfo item = allDevices.get(i);
            if (device.getDeviceNumber() != 0 && device.getDeviceNumber() == item.getDeviceNumber()) {
                device = ObjectUtils.castTo(item, ChargerDevice.class);
                break;
            }
        }
    }

    @Override
    public void onInboxClick() {
        Bundle args = new Bundle();
        args.putBoolean("CAME_FROM_CARE", true);
        sendEventWithCallback("INBOX", null, args, TransitionAnimation.LEFT_RIGHT_ANIMATION);
    }

    /**
     * Keeps the latest connection state for isActionEnabled and showRebootPrompt.
     */
    private class ConnectionStateTracker implements DeviceConnectionManager.ConnectionStateCallback {
        /**
         * Null until the first callback or resume's seeding; null counts as not ready.
         */
        ConnectionState state;
        Runnable pendingAction = null;

        private void refreshButtonState() {
            setViewEnabled(getView().getPrimaryButton(), isActionEnabled());
        }

        @Override
        public void onConnectionStateChanged(ConnectionState newState) {
            // Compares with the old state before overwriting it. Example: DISCONNECTED then
            // READY_TO_USE runs the action, but READY_TO_USE twice does not.
            if (this.state != ConnectionState.STATE_READY_TO_USE
                    && newState == ConnectionState.STATE_READY_TO_USE) {
                if (pendingAction != null) {
                    runOnUi(pendingAction);
                    pendingAction = null;
                }
            }
            this.state = newState;
            // Every callback, changed or not, recomputes the primary button.
            runOnUi(this::refreshButtonState);
        }

        void setPendingAction(Runnable action) {
            this.pendingAction = action;
        }
    }

    /**
     * False until a flow and a record are set. M1 needs READY_TO_USE, and a blocking key also
     * needs a plug state other than UNPLUGGED; every other step is enabled. Example: key
     * HOLDER_WARNING_BAD_COMM, ready but unplugged, gives false.
     */
    private boolean isActionEnabled() {
        if (currentRecord == null || flowStep == null) {
            return false;
        }
        switch (flowStep) {
            case M1:
                return blockingErrorCodes.contains(currentRecord.getErrorKey())
                        ? connectionTracker.state == ConnectionState.STATE_READY_TO_USE
                        && plugTracker.state != BatteryEvent.BatteryState.UNPLUGGED
                        : connectionTracker.state == ConnectionState.STATE_READY_TO_USE;
            default:
                return true;
        }
    }

    /**
     * Chooses the temperature or voltage text with ReaderCodes.isTemperatureError on the current
     * key, and always enables the OK button.
     */
    private void showCheckState() {
        flowStep = ReaderCodes.DeviceMode.M3;
        getView().getFooterView().setVisibility(View.GONE);
        getView().getHeaderView().setVisibility(View.VISIBLE);
        if (ReaderCodes.isTemperatureError(currentRecord.getErrorKey())) {
            getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                    .getText("CONNECTED_CARE_TEMP_DESCRIPTION"));
        } else {
            getView().getStatusText().setTextSaveStyle(ConfigManager.getInstance()
                    .getText("CONNECTED_CARE_VOLTAGE_DESCRIPTION"));
        }
        getView().getDeviceImage().setVisibility(View.GONE);
        getView().getPrimaryButton().setTextSaveStyle(ConfigManager.getInstance()
                .getText("GLOBAL_POPUP_OK"));
        setViewEnabled(getView().getPrimaryButton(), true);
        getView().getSecondaryButton().setVisibility(View.INVISIBLE);
    }

    private class PlugStateTracker implements DeviceConnectionManager.PlugStateCallback {
        /**
         * Starting at UNPLUGGED means holder errors are queried with -1 until a plugged state
         * arrives.
         */
        private BatteryEvent.BatteryState state = BatteryEvent.BatteryState.UNPLUGGED;

        @Override
        public void onPlugStateChanged(BatteryEvent.BatteryState newState) {
            // Only changes count. A change reloads records so that holder errors are queried with
            // the number matching the new state and the button enablement is updated; while busy,
            // only a move to UNPLUGGED does, so a running reset is not replaced.
            if (state != newState) {
                state = newState;
                if (!busy || state == BatteryEvent.BatteryState.UNPLUGGED) {
                    refreshRecords();
                }
            }
        }
    }
}
