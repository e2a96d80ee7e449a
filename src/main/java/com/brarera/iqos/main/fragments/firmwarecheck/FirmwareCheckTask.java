/*
 * Runs up to two firmware-update lookups, one for a charger and one for a holder, and merges their
 * outcomes into one listener signal. The Builder stores each source and raises its has-flag;
 * start() runs one FirmwareUpdateService per configured source, each with its own callback. Each
 * callback records its done and ok flags, writes the found update count into DeviceManager, then
 * calls its dispatchState. dispatchState reports at once when the other lookup is not configured;
 * otherwise it waits until the other is done, then calls onSuccess if either succeeded and
 * onPending only if both failed.
 */
package com.brarera.iqos.main.fragments.firmwarecheck;

import android.app.Activity;
import android.content.Context;

import com.brarera.iqos.helpers.webservices.firmware.FirmwareUpdateCallback;
import com.brarera.iqos.helpers.webservices.firmware.FirmwareUpdateService;
import com.brarera.iqos.helpers.webservices.firmware.response.FirmwareUpdateItem;
import com.brarera.iqos.helpers.webservices.firmware.response.ResultResponse;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class FirmwareCheckTask {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Set only in start() when the context is an Activity; while it stays null, onFailure shows no
     * popup.
     */
    private Activity activity;
    /**
     * Shared by both callbacks, so an onFailure on one request skips the popup if the other
     * request already showed it.
     */
    private final AtomicBoolean dialogShown = new AtomicBoolean(false);
    private ChargerDevice firmwareSource;
    /**
     * The has-flags are set only by the Builder and decide both which services start() runs and
     * whether dispatchState waits for the other request.
     */
    private final AtomicBoolean hasFirmwareSource = new AtomicBoolean(false);
    private final AtomicBoolean hasVersionSource = new AtomicBoolean(false);
    private final AtomicBoolean imageRequestDone = new AtomicBoolean(false);
    /**
     * Handles the charger lookup; its dispatchState mirrors the holder callback's, with the two
     * requests' roles swapped.
     */
    private FirmwareUpdateCallback imageCallback = new FirmwareUpdateCallback() {
        // Example with both sources set: if the holder lookup finished first and failed, then this
        // image lookup succeeding gives onSuccess; if this lookup also failed, onPending. If the
        // holder is still running, this returns and the holder callback reports later.
        private void dispatchState() {
            if(!hasVersionSource.get()) {
                if(imageRequestOk.get()) {
                    if(listener == null) {
                        return;
                    }
                    listener.onSuccess();
                }
                else {
                    if(listener == null) {
                        return;
                    }
                    listener.onPending();
                }
            }
            else {
                if(!versionRequestDone.get()) {
                    return;
                }
                if(!imageRequestOk.get() && !versionRequestOk.get()) {
                    if(listener == null) {
                        return;
                    }
                    listener.onPending();
                }
                else {
                    if(listener == null) {
                        return;
                    }
                    listener.onSuccess();
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            // onFailure, unlike onErrorResponse, may show the error popup before the state is
            // dispatched.
            super.onFailure(e);
            imageRequestDone.set(true);
            imageRequestOk.set(false);
            if(!dialogShown.get() && FirmwareCheckTask.this.activity != null) {
                showErrorPopupFrom(FirmwareCheckTask.this.activity);
                dialogShown.set(true);
            }
            dispatchState();
        }

        @Override
        public void onFirmwareUpdate(int httpCode, ResultResponse response) {
            int updatesCount = 0;
            // Any call here marks the request ok, even with a non-200 code or an unsuccessful
            // result; only the count then stays 0. Only items whose firmware type is "IMG" in any
            // letter case are counted, so types [IMG, FW, img] give 2.
            if(httpCode == 200 && response.getResult().isSuccess() && response.getResult().getItems() != null) {
                for(FirmwareUpdateItem update : response.getResult().getItems()) {
                    if(update.getFirmwareType().equalsIgnoreCase("IMG")) {
                        updatesCount++;
                    }
                }
            }
            // The count is stored before the flags are set, so DeviceManager is already updated
            // when a listener sees onSuccess.
            DeviceManager.getInstance().setChargerUpdateCount(firmwareSource, updatesCount);
            imageRequestDone.set(true);
            imageRequestOk.set(true);
            dispatchState();
        }

        @Override
        public void onErrorResponse(String error, int code) {
            super.onErrorResponse(error, code);
            imageRequestDone.set(true);
            imageRequestOk.set(false);
            dispatchState();
        }
    };
    private final AtomicBoolean imageRequestOk = new AtomicBoolean(false);
    /**
     * Optional in the shown code: every dispatch path checks for null and then returns without
     * reporting.
     */
    private FirmwareCheckListener listener;
    private final AtomicBoolean versionRequestDone = new AtomicBoolean(false);
    /**
     * Handles the holder lookup; unlike the charger callback, it counts every returned item, not
     * only IMG ones.
     */
    private FirmwareUpdateCallback versionCallback = new FirmwareUpdateCallback() {
        private void dispatchState() {
            if(!hasFirmwareSource.get()) {
                if(versionRequestOk.get()) {
                    if(listener == null) {
                        return;
                    }
                    listener.onSuccess();
                }
                else {
                    if(listener == null) {
                        return;
                    }
                    listener.onPending();
                }
            }
            else {
                if(!imageRequestDone.get()) {
                    return;
                }
                if(!imageRequestOk.get() && !versionRequestOk.get()) {
                    if(listener == null) {
                        return;
                    }
                    listener.onPending();
                }
                else {
                    if(listener == null) {
                        return;
                    }
                    listener.onSuccess();
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            versionRequestDone.set(true);
            versionRequestOk.set(false);
            if(!dialogShown.get() && FirmwareCheckTask.this.activity != null) {
                showErrorPopupFrom(FirmwareCheckTask.this.activity);
                dialogShown.set(true);
            }
            dispatchState();
        }

        @Override
        public void onFirmwareUpdate(int httpCode, ResultResponse response) {
            int updatesCount = 0;
            // isSuccess() is unboxed here through booleanValue(); the charger callback uses the
            // same value directly in its condition.
            if(httpCode == 200 && response.getResult().isSuccess().booleanValue() && response.getResult().getItems() != null) {
                updatesCount = response.getResult().getItems().size();
            }
            DeviceManager.getInstance().setHolderUpdateCount(versionSource, updatesCount);
            versionRequestDone.set(true);
            versionRequestOk.set(true);
            dispatchState();
        }

        @Override
        public void onErrorResponse(String error, int code) {
            super.onErrorResponse(error, code);
            versionRequestDone.set(true);
            versionRequestOk.set(false);
            dispatchState();
        }
    };
    private final AtomicBoolean versionRequestOk = new AtomicBoolean(false);
    private HolderDevice versionSource;

    /**
     * Private so instances come only from builder().
     */
    private FirmwareCheckTask() {
    }

    /**
     * Stores the Activity before any request starts, so a failing callback can show the popup.
     * onStart fires before either request. With no source configured, only onStart is called and
     * no result ever follows.
     */
    public void start(Context context) {
        if(context instanceof Activity) {
            activity = (Activity)context;
        }
        if(listener != null) {
            listener.onStart();
        }
        if(hasFirmwareSource.get()) {
            new FirmwareUpdateService(firmwareSource, imageCallback, context).execute();
        }
        if(hasVersionSource.get()) {
            new FirmwareUpdateService(versionSource, versionCallback, context).execute();
        }
    }

    /**
     * onStart comes once from start(); onSuccess or onPending follows per the combining rules in
     * dispatchState.
     */
    public interface FirmwareCheckListener {
        void onStart();

        void onPending();

        void onSuccess();
    }

    /**
     * Each Builder wraps a single task created up front; build() returns that same instance every
     * time, and later with calls change it. The two with methods can be called in either order.
     */
    public static class Builder {
        private FirmwareCheckTask task = new FirmwareCheckTask();

        private Builder() {
        }

        public Builder withFirmwareSource(ChargerDevice imageSource) {
            task.firmwareSource = imageSource;
            task.hasFirmwareSource.set(true);
            return this;
        }

        public FirmwareCheckTask build() {
            return task;
        }

        public Builder withVersionSource(HolderDevice versionSource) {
            task.versionSource = versionSource;
            task.hasVersionSource.set(true);
            return this;
        }
    }
}
