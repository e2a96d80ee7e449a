/*
 * Drives the device system screen: it keeps the selected device, plus a charger view of it from
 * ObjectUtils.castTo, and pushes the device name, firmware status and enabled states into the
 * DeviceView. setDevice refreshes the view at once. onResume re-reads the device from
 * DeviceManager, registers a connection listener for the charger and subscribes to the app event
 * bus. onPause removes that listener and disposes the subscription, so the two calls must come in
 * pairs. Rename, reset, unpair and navigation requests arrive from the view through DeviceActions;
 * reset and unpair results come back on the main-looper handler before popups or buttons are
 * touched.
 */
package com.brarera.iqos.main.fragments.device.system;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.InputPopupListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.events.models.StoreWrapper;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.DeviceRegistrationEvent;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.sdk.callbacks.CleaningStatusCallback;
import com.brarera.store.PMIAPPM05578.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class DevicePresenter extends BasePresenter<DeviceView> implements DeviceActions {

    private static final String TAG = "c";

    /**
     * Bound to the main looper so the reset callbacks and the delayed unpair step dismiss popups
     * and change buttons on the UI thread, including the runs posted 2 and 10 seconds later.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance is reused so the object added in onResume is the same one removed in onPause;
     * it also keeps the last reported state for the reset callbacks.
     */
    private ConnectionStateCallback connectionListener = new ConnectionStateCallback();

    /**
     * Last rename popup shown, kept so that a new one is dismissed and replaced rather than
     * stacked on top.
     */
    private BasePopupFragment popup;
    private DeviceInfo device;
    /**
     * Result of ObjectUtils.castTo on device; a null value is handled as no charger, which
     * disables reset, remove and the firmware row.
     */
    private ChargerDevice charger;
    /**
     * Created in onResume only when null or disposed, so repeated resumes do not add a second
     * event bus subscriber.
     */
    private Disposable subscription;

    DevicePresenter(DeviceView view) {
        super(view);
    }

    private void showRenamePopup(InputPopupListener popupListener, String message) {
        if (popup != null) {
            popup.dismissPopup();
        }
        popup = PopupManager.showEditPopup(currentActivity(), "DEVICE_RENAME_POPUP", popupListener, message);
    }

    private void finishUnpair(AnimatedProgressFragment popupFragment) {
        popupFragment.dismissPopup();
        restartApp();
    }

    /**
     * Only StoreWrapper events trigger a recount of pending firmware updates; every other event
     * type is ignored.
     */
    private void onDeviceEvent(Object obj) {
        if (obj instanceof StoreWrapper) {
            updateFirmwareStatus();
        }
    }

    /**
     * Records every state for the reset callbacks, but changes the reset button only for states
     * other than STATE_CONNECTED: STATE_READY_TO_USE enables it, and any other non-connected state
     * such as STATE_DISCONNECTED disables it, while STATE_CONNECTED keeps whatever it was.
     */
    private class ConnectionStateCallback implements DeviceConnectionManager.ConnectionStateCallback {

        /**
         * Null until the first state arrives; onResume seeds it straight after registering, so the
         * reset callbacks see a value.
         */
        ConnectionState state;

        @Override
        public void onConnectionStateChanged(ConnectionState connectionState) {
            state = connectionState;
            if (connectionState != ConnectionState.STATE_CONNECTED) {
                postResetButtonState(connectionState == ConnectionState.STATE_READY_TO_USE);
            }
        }
    }

    private void setResetButtonEnabled(boolean flag) {
        setViewEnabled(getView().getResetButton(), flag);
    }

    /**
     * Both the connection callback and the reset completions change the button through this
     * runOnUi path rather than calling setResetButtonEnabled directly.
     */
    private void postResetButtonState(boolean flag) {
        runOnUi(() -> setResetButtonEnabled(flag));
    }

    /**
     * Adds the charger's pending updates to its holder's, e.g. charger 0 plus holder 1 gives 1,
     * which shows the red available text with the notify dot; a total of 0, including when there
     * is no charger, shows the inactive not-available text.
     */
    private void updateFirmwareStatus() {
        int updateCount = 0;

        // Pending updates of the charger plus its paired holder
        if (charger != null) {
            updateCount += DeviceManager.getInstance().getChargerUpdateCount(charger);

            HolderDevice holder = charger.getHolderDevice();
            if (holder != null) {
                updateCount += DeviceManager.getInstance().getHolderUpdateCount(holder);
            }
        }

        if (updateCount == 0) {
            getView().getFirmwareUpdateStatus().setTextColor(ContextCompat.getColor(currentActivity(), R.color.inactive_text));
            getView().getFirmwareUpdateStatus().setText(ConfigManager.getInstance().getText("DEVICE_FIRMWARE_NOT_AVAILABLE_STATUS"));
            // Zero ids clear the red dot the other branch may have set earlier.
            getView().getFirmwareUpdateStatus().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            getView().getFirmwareUpdateStatus().setText(ConfigManager.getInstance().getText("DEVICE_FIRMWARE_AVAILABLE_STATUS"));
            getView().getFirmwareUpdateStatus().setTextColor(ContextCompat.getColor(currentActivity(), R.color.red));
            getView().getFirmwareUpdateStatus().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ellipse_red_notify, 0, 0, 0);

        }
    }

    /**
     * Shows the stored name when there is a device; with no charger or an UNPAIRED one it disables
     * reset, remove and the firmware row. Nothing here enables them again; only the connection
     * callback can turn reset back on.
     */
    private void refreshDeviceView() {
        if (device != null) {
            getView().getEditDeviceDescription().setTextSaveStyle(device.getName());
        }

        if (charger == null || charger.getStatus() == DeviceInfo.RegistrationStatus.UNPAIRED) {
            postResetButtonState(false);
            setViewEnabled(getView().getRemoveButton(), false);
            setViewEnabled(getView().getFirmwareUpdateContainer(), false);
        }
    }

    /**
     * Swaps in the DeviceManager copy that has the same device number, so changes saved since
     * setDevice are shown after a resume; a device number of 0 never matches and keeps the current
     * objects, and the loop stops at the first match.
     */
    private void reloadDevice() {
        List<DeviceInfo> devices = DeviceManager.getInstance().getAllDevices();
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo info = devices.get(i);
            if (device.getDeviceNumber() != 0 && device.getDeviceNumber() == info.getDeviceNumber()) {
                device = info;
                charger = ObjectUtils.castTo(device, ChargerDevice.class);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Reload comes first so the view refresh and the connection callback below both use the
        // current charger object.
        reloadDevice();
        refreshDeviceView();

        DeviceConnectionManager.getInstance().addConnectionCallback(charger, connectionListener);

        // Seeds the listener with the current state, since registration alone may only report
        // later changes; no connection counts as STATE_DISCONNECTED, which disables reset.
        Connection connection = findConnection(charger);
        if (connection != null) {
            connectionListener.onConnectionStateChanged(connection.getState());
        } else {
            connectionListener.onConnectionStateChanged(ConnectionState.STATE_DISCONNECTED);
        }

        // Without an auth token a blue prompt to log in replaces the update count.
        if (!SettingsStore.getInstance().hasAuthToken()) {
            getView().getFirmwareUpdateStatus().setTextColor(ContextCompat.getColor(currentActivity(), R.color.blue));
            getView().getFirmwareUpdateStatus().setText(ConfigManager.getInstance().getText("DEVICE_FIRMWARE_NEED_TO_LOGIN"));
        } else {
            updateFirmwareStatus();
        }

        if(subscription == null || subscription.isDisposed()) {
            // The bus is subscribed on the computation scheduler but events are delivered on the
            // main thread, because onDeviceEvent changes view text and colours.
            subscription = IQOSApplication.getInstance().getEventBus().toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> this.onDeviceEvent(o));
        }
    }

    @Override
    public void setDevice(DeviceInfo device) {
        this.device = device;
        charger = ObjectUtils.castTo(this.device, ChargerDevice.class);
        refreshDeviceView();
    }

    @Override
    public void onPause() {
        // Removes with the same charger and listener that onResume registered.
        DeviceConnectionManager.getInstance().removeConnectionCallback(charger, connectionListener);
        disposeQuietly(subscription);
    }

    @Override
    public void openFirmwareCheck() {
        Bundle params;
        String screenName;

        // Signed-out users go to SIGN_IN with FIRMWARE_CHECK as the next screen and the device
        // nested under EXTRA_BUNDLE; signed-in users open FIRMWARE_CHECK with the device at the
        // top level of the bundle.
        if (!SettingsStore.getInstance().hasAuthToken()) {
            params = new Bundle();
            Bundle extras = new Bundle();
            extras.putSerializable("device", device);
            params.putString("SCREEN_AFTER_SIGN_IN", "FIRMWARE_CHECK");
            params.putBundle("EXTRA_BUNDLE", extras);
            screenName = "SIGN_IN";
        } else {
            params = new Bundle();
            params.putSerializable("device", device);
            screenName = "FIRMWARE_CHECK";
        }

        sendEvent(screenName, null, params);
    }

    @Override
    public void openEditName() {
        showRenamePopup(new InputPopupListener() {
            @Override
            public void onFirstInput(EditText editText) {
                ConfigManager.hideKeyboard(currentActivity(), editText.getWindowToken());
            }

            @Override
            public void onSecondInput(EditText editText) {
                // The second input saves the name; blank or whitespace-only text is ignored, yet
                // the keyboard is still hidden, and the untrimmed text is what gets stored and
                // shown.
                if (device != null) {
                    if (!editText.getText().toString().trim().isEmpty()) {
                        device.setName(editText.getText().toString());
                        getView().getEditDeviceDescription().setTextSaveStyle(editText.getText().toString());
                        // Each device type is saved through its own DeviceManager call, and only a
                        // charger rename that returns true is tracked as a registration UPDATE.
                        switch (device.getDeviceType()) {
                            case CHARGER:
                                if (DeviceManager.getInstance().renameCharger((ChargerDevice) device)) {
                                    AnalyticsTracker.getInstance().trackEvent(new DeviceRegistrationEvent(DeviceRegistrationEvent.RegistrationAction.UPDATE));
                                }
                                break;
                            case HOLDER:
                                DeviceManager.getInstance().saveHolder((HolderDevice) device);
                                break;
                            case PENDING:
                                DeviceManager.getInstance().renamePendingCharger(device.getSerialNumber(), device.getName());
                                break;
                        }
                    }
                    ConfigManager.hideKeyboard(currentActivity(), editText.getWindowToken());
                }
            }

            @Override
            public void negativeClick() {
            }
        }, device.getName());

        AnalyticsTracker.getInstance().logEvent("edit_name_click", null);
    }

    @Override
    public void openAbout() {
        Bundle params = new Bundle();
        params.putSerializable("device", device);
        sendEvent("DEVICE_ABOUT", null, params);
    }

    @Override
    public void resetDevice() {
        AnalyticsTracker.getInstance().logEvent("deviceReset", null);

        Connection connection = findConnection(charger);
        if (connection != null) {
            AnimatedProgressFragment popupFragment = AnimatedProgressFragment.createProgress("DEVICE_WAIT_POPUP");
            popupFragment.setCancelable(false);
            popupFragment.showPopupWithTag(currentActivity(), "DEVICE_WAIT_POPUP");
            setViewEnabled(getView().getResetButton(), false);
            connection.getDriver().resetDevice(new CleaningStatusCallback() {
                @Override
                public void onSuccess() {
                    // Driver callbacks are posted to the main-looper handler because they dismiss
                    // a popup and touch the button.
                    handler.post(() -> finishWait(popupFragment));
                }

                private void finishWait(AnimatedProgressFragment fragment) {
                    fragment.dismissPopup();
                    postResetButtonState(connectionListener.state == ConnectionState.STATE_READY_TO_USE);
                }

                // On failure the wait popup stays up a while before closing
                @Override
                public void onFailure() {
                    handler.postDelayed(() -> finishWaitTimeout(popupFragment), 10 * 1000);
                }

                private void finishWaitTimeout(AnimatedProgressFragment fragment) {
                    fragment.dismissPopup();
                    postResetButtonState(connectionListener.state == ConnectionState.STATE_READY_TO_USE);
                }
            }, (short) 0);
        }

        AnalyticsTracker.getInstance().logEvent("reset_device_click", null);
    }

    @Override
    public void unpairDevice() {
        if (charger != null) {
            AnalyticsTracker.getInstance().logEvent("deviceUnpair", null);

            DeviceManager.getInstance().forgetCharger(charger);
            DeviceConnectionManager.getInstance().disconnect(charger.getAddress());

            AnimatedProgressFragment popupFragment = AnimatedProgressFragment.createProgress("DEVICE_WAIT_POPUP");
            popupFragment.showPopup(currentActivity());
            popupFragment.setCancelable(false);
            handler.postDelayed(() -> finishUnpair(popupFragment), 2 * 1000);

            AnalyticsTracker.getInstance().trackEvent(new DeviceRegistrationEvent(DeviceRegistrationEvent.RegistrationAction.REMOVE));
        }
    }
}
