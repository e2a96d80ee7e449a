package com.brarera.iqos.main.fragments.pairing.bluetooth.scan;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.connection.ConnectionAdapter;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.permissions.PermissionCallbackSetter;
import com.brarera.iqos.helpers.permissions.PermissionRequester;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.schedulers.DeviceRegistrar;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.consumer.AssetSyncCallback;
import com.brarera.iqos.helpers.webservices.consumer.ProductInfoRequest;
import com.brarera.iqos.helpers.webservices.products.ConsumerBaseRequest;
import com.brarera.iqos.helpers.webservices.products.ConsumerRegisterRequest;
import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.errors.AnalyticsEvent;
import com.brarera.iqos.main.analytics.errors.BluetoothError;
import com.brarera.iqos.main.analytics.errors.MobileDeviceError;
import com.brarera.iqos.main.fragments.firmwarecheck.FirmwareCheckTask;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.iqossdk.connection.ble.service.BLEService;
import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.callback.AttributesCallback;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Requires API 21 per the annotation. Holds the state of one pairing screen; goBackStep from STEP5
 * and RetryScanListener rewind the scan state so another round can start.
 */
@TargetApi(21)
class BluetoothPairingPresenter extends BasePresenter<ScanView> implements PairingScanView {

    private static final String TAG = "c";
    /**
     * Single worker thread that runs only the 3-second onScanTimeout polls; those never touch the
     * view but post handleScanResult back to uiHandler.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private BluetoothAdapter bluetoothAdapter;
    private String deviceType;
    /**
     * Steps removed from the displayed numbering because STEP2 was skipped: computeNextStep sets 1
     * when setup was already satisfied and 0 when STEP2 is shown.
     */
    private int stepOffset = 0;
    /**
     * Full step count for the chosen type, 5 for ORDINARY and 6 otherwise; displayed totals
     * subtract stepOffset and, when skipFirstStep is set, one more.
     */
    private int totalStepCount;
    private PairingScanView.Step currentStep = PairingScanView.Step.STEP1;
    /**
     * True when the device type came in the fragment arguments, so the chooser on STEP1 is never
     * shown; stepping back onto STEP1 then closes the screen instead.
     */
    private boolean skipFirstStep;
    private com.bumptech.glide.request.RequestOptions glideOptions;
    /**
     * Set once a single device was picked and a connect was requested; it blocks startScan and
     * makes onScanTimeout and onNoDeviceFound stand down.
     */
    private boolean connecting;
    /**
     * Set by advanceStep and goBackStep and cleared only by resumeStep, so taps during a
     * transition are ignored.
     */
    private boolean stepTransitioning;
    /**
     * Makes the location popup or permission request in checkLocationPermission happen at most
     * once per presenter.
     */
    private boolean locationPermissionRequested;
    /**
     * Set by markStopped; nothing in this class clears it, and while it is set
     * onPermissionsChecked ignores results.
     */
    private boolean paused;
    /**
     * The ChargerDevice built in isDeviceReady; abortPairing unpairs it and onDeviceReady hands it
     * to DeviceConnectionManager.
     */
    private ChargerDevice pendingDevice;
    /**
     * Main-thread handler for the scan timeouts (noDeviceRunnable, retryRunnable), scan result
     * handling and the delayed confirmDeviceName; several paths wipe it wholesale with
     * removeCallbacksAndMessages(null).
     */
    private Handler uiHandler;
    /**
     * Separate main-thread handler for the delayed STEP4 text swaps; it is cleared on each step
     * render so stale text never lands on another step.
     */
    private Handler stepHandler;
    /**
     * Pending 3-second poll; stopScan cancels it with interruption.
     */
    private ScheduledFuture scanTimeoutTask = null;
    private boolean scanning = false;
    /**
     * Devices reported by DeviceListener.onConnected. synchronizedList makes each add, clear, size
     * and get call atomic. handleScanResult acts on the size, and requestDeviceConnect always
     * takes index 0.
     */
    private List<Connection> foundDevices = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set when a ready connection is accepted; after that a Bluetooth-off broadcast no longer asks
     * to re-enable, and DeviceListener ignores further ready states.
     */
    private boolean pairingStarted = false;
    private boolean handlingDevice = false;
    /**
     * Kept so the popup's confirm action can dismiss it before requesting permissions.
     */
    private BasePopupFragment locationPopup = null;
    /**
     * Posted 45 s after a scan starts; removed when a single device is found or when the screen
     * closes.
     */
    private Runnable noDeviceRunnable = () -> onNoDeviceFound();
    /**
     * Posted 45 s after a connect is requested; isDeviceReady removes it once the connection is
     * ready, otherwise it shows the pairing-failed dialog.
     */
    private Runnable retryRunnable = () -> onPairingTimeout();
    private DeviceListener deviceListener = new DeviceListener();
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The -1 default means the extra was missing; it matches no adapter state and
                    // is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Bluetooth was switched off before pairing started: ask to turn it back on
                    if (state == BluetoothAdapter.STATE_OFF && !pairingStarted) {
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Request code 1 is the only one onActivityResult reacts to.
                        getView().startActivityForResult(enableBtIntent, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    BluetoothPairingPresenter(final ScanView view) {
        super(view);
    }

    /**
     * Every permission is passed as optional, so the success callback still fires when some are
     * denied and receives the denied subset. A missing activity skips the request, and the
     * activity must implement PermissionCallbackSetter or the cast fails.
     */
    private void requestBluetoothPermissions() {
        final android.support.v4.app.FragmentActivity activity = currentActivity();
        if (activity == null) {
            return;
        }
        List<String> optionalPermissions = new ArrayList<>();
        optionalPermissions.add("android.permission.BLUETOOTH");
        optionalPermissions.add("android.permission.BLUETOOTH_ADMIN");
        optionalPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        optionalPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        new PermissionRequester((PermissionCallbackSetter) activity)
                .setOptionalPermissions(optionalPermissions)
                .setSuccessCallback(deniedOptionalPermissions -> onPermissionsChecked(deniedOptionalPermissions))
                .requestRequiredPermissions();
    }

    /**
     * Starts one scan round, and the guard prevents a second overlapping round. Two timers run in
     * parallel: a 45 s give-up on uiHandler and a 3 s poll on the scheduler that re-arms itself
     * through handleScanResult while no device is found. Example: a device reported at 7 s is
     * acted on at the poll near 9 s, and no device by 45 s brings the no-device dialog. The BLE
     * scan itself starts only if ConnectionCallback was started.
     */
    private void startScan() {
        if (connecting || scanning) {
            return;
        }
        scanning = true;
        uiHandler.postDelayed(noDeviceRunnable, 45000L);
        scanTimeoutTask = scheduler.schedule(() -> onScanTimeout(),
                3000L, TimeUnit.MILLISECONDS);
        if (ConnectionCallback.getInstance().isStarted()) {
            ConnectionCallback.getInstance().whenServiceReady(BluetoothPairingPresenter::startBleService);
        }
    }

    /**
     * Cancels the pending poll and stops the BLE scan; the 45 s uiHandler timers are left for
     * callers to remove.
     */
    private void stopScan() {
        if (scanTimeoutTask != null) {
            scanTimeoutTask.cancel(true);
        }
        // Unlike stopBleService, this calls stopScanning without checking isScanning first.
        ConnectionCallback.getInstance().whenServiceReady(BLEService::stopScanning);
        scanning = false;
    }

    /**
     * Forward transition table. From STEP1 it also fixes stepOffset: STEP2 when setup is still
     * needed (offset 0), otherwise straight to STEP4 for ORDINARY or STEP3 for other types (offset
     * 1). ORDINARY never visits STEP3. STEP5 and any unknown step give null. needsPermissionSetup
     * dereferences bluetoothAdapter, so the adapter must be assigned before the first call.
     */
    private Step computeNextStep() {
        switch (currentStep) {
            case STEP1:
                if (needsPermissionSetup()) {
                    stepOffset = 0;
                    return Step.STEP2;
                }
                if ("ORDINARY".equalsIgnoreCase(deviceType)) {
                    stepOffset = 1;
                    return Step.STEP4;
                }
                stepOffset = 1;
                return Step.STEP3;
            case STEP2:
                if ("ORDINARY".equalsIgnoreCase(deviceType)) {
                    return Step.STEP4;
                }
                return Step.STEP3;
            case STEP3:
                return Step.STEP4;
            case STEP4:
                return Step.STEP5;
            default:
                break;
        }
        return null;
    }

    /**
     * Backward table, and not the mirror of computeNextStep: STEP2 is never revisited going back,
     * so STEP3 and ORDINARY's STEP4 return straight to STEP1. STEP1 gives null.
     */
    private Step computePreviousStep() {
        switch (currentStep) {
            case STEP5:
                return Step.STEP4;
            case STEP4:
                if ("ORDINARY".equalsIgnoreCase(deviceType)) {
                    return Step.STEP1;
                }
                return Step.STEP3;
            case STEP3:
                return Step.STEP1;
            case STEP2:
                return Step.STEP1;
            case STEP1:
                return null;
            default:
                break;
        }
        return null;
    }

    /**
     * Reads a nested config value. "PAIR_SCAN_ANIMATION_B_BUTTON" selects the b-button drawable;
     * any other string or a null result selects the q-button drawable.
     */
    private int getScanAnimationRes() {
        String animationConfig = ObjectUtils.castTo(ConfigManager.getInstance()
                .getNestedValue("PAIR_DEVICE_SETTINGS", "PAIR_SCAN_ANIMATION_KEY"), String.class);
        if (animationConfig != null) {
            switch (animationConfig) {
                case "PAIR_SCAN_ANIMATION_B_BUTTON":
                    return R.drawable.iqos_2_4_on_b_button;
                default:
                    return R.drawable.iqos_2_4_on_q_button;
            }
        }
        return R.drawable.iqos_2_4_on_q_button;
    }

    /**
     * Restarts the app when hosted in GlobalActivity; in any other host it does nothing.
     */
    private void openLocationSettings() {
        android.support.v4.app.FragmentActivity activity = currentActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).restartApp();
        }
    }

    private void onLocationPopupConfirmed() {
        if (locationPopup != null) {
            locationPopup.dismissPopup();
        }
        requestBluetoothPermissions();
    }

    /**
     * Runs on the main thread through uiHandler. With zero devices it re-arms the 3 s poll. With
     * exactly one it commits: connecting blocks new scans, the step advances from STEP4 to STEP5,
     * removeCallbacksAndMessages drops noDeviceRunnable and anything else queued, and
     * retryRunnable starts a 45 s connect timeout. With two or more it stops the scan and lets the
     * user retry or leave.
     */
    private void handleScanResult() {
        if (foundDevices.isEmpty()) {
            scanTimeoutTask = scheduler.schedule(() -> onScanTimeout(),
                    3000L, TimeUnit.MILLISECONDS);
        } else if (foundDevices.size() == 1) {
            connecting = true;
            stopScan();
            // Queued until the BLE service is ready and reads index 0 at that moment, so the list
            // must not be cleared in between.
            ConnectionCallback.getInstance().whenServiceReady(this::requestDeviceConnect);
            runOnUi(this::advanceStep);
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.postDelayed(retryRunnable, 45000L);
        } else {
            AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(BluetoothError.MULTIPLE_DEVICE_FOUND));
            stopScan();
            getView().showMultipleDevicesDialog(new RetryScanListener(), this::onDialogCancel);
        }
    }

    /**
     * Reconnects by the address of the first found device.
     */
    private void requestDeviceConnect(BLEService service) {
        Connection connection = foundDevices.get(0);
        service.reconnectDevice(connection.getAddress());
    }

    /**
     * Retry restarts scanning with fresh state; dismiss closes the screen.
     */
    private void onPairingTimeout() {
        getView().showPairingFailedDialog(new RetryScanListener(), this::onDialogDismiss);
    }

    /**
     * Cancel on the multiple-devices dialog closes the screen, as do the two handlers below for
     * the other dialogs.
     */
    private void onDialogCancel(DialogInterface dialog, int which) {
        closeScreen();
    }

    private void onDialogNegative(DialogInterface dialog, int which) {
        closeScreen();
    }

    private void onDialogDismiss(DialogInterface dialog, int which) {
        closeScreen();
    }

    /**
     * Merges any stored pending record with the same serial into the device; applyPendingDevice
     * also persists it and deletes that record. It then registers the device with the consumer
     * service when the user has an auth token and the device is not yet REGISTERED. The status is
     * read after the merge, so a pending REGISTERED status suppresses the request.
     */
    private void saveAndPairDevice(ChargerDevice chargerDevice) {
        // isSameSerial requires every pending record to have a non-null serial.
        com.annimon.stream.Stream.of(PendingChargerRepository.getInstance().getAllDevices())
                .filter((com.annimon.stream.function.Predicate<PendingChargerDevice>) pendingCharger -> isSameSerial(chargerDevice, pendingCharger))
                .forEach(pendingCharger -> applyPendingDevice(chargerDevice, pendingCharger));

        boolean isLoggedIn = SettingsStore.getInstance().hasAuthToken();
        boolean isRegistered = DeviceInfo.RegistrationStatus.REGISTERED.equals(chargerDevice.getStatus());
        if (isLoggedIn && !isRegistered) {
            android.support.v4.app.FragmentActivity activity = currentActivity();
            new ConsumerRegisterRequest(chargerDevice, new ConsumerBaseRequest(activity) {
                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }

                @Override
                public void onSuccess(String response, int statusCode) {
                    super.onSuccess(response, statusCode);
                    // The activity may be gone when the response arrives, so the registrar is
                    // started only if one is still attached.
                    if (BluetoothPairingPresenter.this.currentActivity() != null) {
                        DeviceRegistrar.getInstance(BluetoothPairingPresenter.this.currentActivity())
                                .start();
                    }
                }

                @Override
                public void onErrorResponse(String error, int statusCode) {
                    super.onErrorResponse(error, statusCode);
                    DebugLogger.logError(TAG, error);
                }
            }, activity).execute();
        }
    }

    /**
     * Copies pending data onto the new device, with a rule for each field. Registration time falls
     * back to now when the pending value is 0. The failure reason and name are copied only when
     * present, and status, product id, code and creation timestamp always overwrite. Example:
     * pending time 0 and name "" give time = now and keep the connection's name. It then saves by
     * serial and deletes the pending record, so each pending entry is applied once. A null device
     * is a no-op.
     */
    private static void applyPendingDevice(ChargerDevice chargerDevice, PendingChargerDevice pendingChargerDevice) {
        if (chargerDevice != null) {
            chargerDevice.setRegistrationTime(pendingChargerDevice.getRegistrationTime() != 0
                    ? pendingChargerDevice.getRegistrationTime() : System.currentTimeMillis());
            chargerDevice.setStatus(pendingChargerDevice.getStatus());
            if (pendingChargerDevice.getRegistrationFailureReason() != null) {
                chargerDevice.setRegistrationFailureReason(pendingChargerDevice.getRegistrationFailureReason());
            }
            if (pendingChargerDevice.getName() != null && !pendingChargerDevice.getName().isEmpty()) {
                chargerDevice.setName(pendingChargerDevice.getName());
            }
            chargerDevice.setProductId(pendingChargerDevice.getProductId());
            chargerDevice.setCodeIdentify(pendingChargerDevice.getCodeIdentify());
            chargerDevice.setCreationTimeStamp(pendingChargerDevice.getCreationTimeStamp());
            ChargerDeviceRepository.getInstance().updateDeviceBySerial(chargerDevice);
            PendingChargerRepository.getInstance().deleteBySerialNumber(chargerDevice.getSerialNumber());
        }
    }

    /**
     * Called when the service is ready; skips starting a scan that is already running.
     */
    private static void startBleService(final BLEService service) {
        if (!service.isScanning()) {
            service.startScanning();
        }
    }

    /**
     * Any denied optional permission shows the location-needed popup, whose action restarts the
     * app. With none denied, the next button appears so the user can leave STEP2.
     */
    private void onPermissionsChecked(final List deniedOptionalPermissions) {
        if (paused) {
            return;
        }
        if (!deniedOptionalPermissions.isEmpty()) {
            PopupManager.showPopup(currentActivity(), "LOCATION_NEEDED_POPUP",
                    "", () -> openLocationSettings());
        } else {
            getView().getNextButtonContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the first connection reaches ready-to-use. It builds the ChargerDevice in pairing
     * mode and keeps it in pendingDevice, wipes uiHandler so the 45 s retryRunnable cannot fire,
     * and marks pairing as started. Attributes are read after 1 s, but only if the view has not
     * saved its instance state; otherwise nothing further is scheduled.
     */
    private void isDeviceReady(final Connection connection) {
        final ChargerDevice chargerDevice = new ChargerDevice();
        chargerDevice.setAddress(connection.getAddress());
        chargerDevice.setName(connection.getName());
        chargerDevice.setPairing(true);
        chargerDevice.setCreationTimeStamp(System.currentTimeMillis());
        pendingDevice = chargerDevice;

        uiHandler.removeCallbacksAndMessages(null);
        pairingStarted = true;
        if (!getView().isInstanceStateSaved()) {
            uiHandler.postDelayed(() -> confirmDeviceName(connection, chargerDevice), 1000);
        }
    }

    /**
     * A null driver or a failed attribute request ends the chain here, and the retry timeout was
     * already removed. The device continues to onDeviceReady only if DeviceManager accepts it as a
     * new charger.
     */
    private void confirmDeviceName(final Connection connection, final ChargerDevice chargerDevice) {
        DeviceSdk iqosDuo = connection.getDriver();
        if (iqosDuo != null) {
            iqosDuo.requestAttributes(new AttributesCallback() {
                @Override
                public void onAttributesReceived(ScpAttributeList scpAttributeList) {
                    chargerDevice.setDeviceSerialNumber(scpAttributeList.getSerialNumber());
                    chargerDevice.setDeviceSerialNumber(scpAttributeList.toString());
                    boolean isDeviceAdded = DeviceManager.getInstance().addCharger(chargerDevice);
                    if (isDeviceAdded) {
                        onDeviceReady(connection, chargerDevice);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Work runs in this order: repository updates, pending-record merge and registration, product
     * info sync, an optional firmware check for logged-in users when the feature flag is on, and
     * the connection handoff. Navigation to naming is posted to the UI thread last because this
     * runs inside the attribute callback. Without an activity nothing happens.
     */
    private void onDeviceReady(final Connection connection, final ChargerDevice chargerDevice) {
        final Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        ChargerDeviceRepository.getInstance().updateStatusOf(chargerDevice);
        ChargerDeviceRepository.getInstance().updateProductIdOf(chargerDevice);
        ChargerDeviceRepository.getInstance().updateParentProductIdOf(chargerDevice);

        saveAndPairDevice(chargerDevice);

        updateDeviceRecord(chargerDevice);


        if (ConfigManager.getInstance().isFeatureOn("FIRMWARE_UPDATE_PRESENCE")
                && SettingsStore.getInstance().hasAuthToken()) {
            FirmwareCheckTask.Builder builder = FirmwareCheckTask.builder()
                    .withFirmwareSource(chargerDevice);
            // The holder is added as version source only when the charger has one.
            HolderDevice holder = chargerDevice.getHolderDevice();
            if (holder != null) {
                builder.withVersionSource(holder);
            }
            builder.build().start(currentActivity());
        }
        // pendingDevice is the object built in isDeviceReady, the same one passed into this
        // method.
        DeviceConnectionManager.getInstance().connectDevice(connection, pendingDevice);

        activity.runOnUiThread(() -> showPairedState(chargerDevice));
    }

    /**
     * Sends a product info request for the device serial; AssetSyncCallback handles the response,
     * and the overrides only defer to it.
     */
    private void updateDeviceRecord(ChargerDevice chargerDevice) {
        new ProductInfoRequest(
                new AssetSyncCallback(
                        chargerDevice, currentActivity()
                ) {
                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }

                    @Override
                    public void onErrorResponse(String error, int statusCode) {
                        super.onErrorResponse(error, statusCode);
                    }
                },
                currentActivity(),
                chargerDevice.getSerialNumber()
        ).execute();
    }

    private void showPairedState(final ChargerDevice chargerDevice) {
        openNamingStep(chargerDevice);
    }

    /**
     * The 45 s give-up for a scan round. It acts only if the list is still empty and no connect is
     * under way. The last argument tells the dialog whether the type is VESPUCCI.
     */
    private void onNoDeviceFound() {
        if (currentActivity() == null) {
            return;
        }
        if (foundDevices.isEmpty() && !connecting) {
            stopScan();
            AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(BluetoothError.NO_DEVICE_FOUND));
            getView().showNoDeviceDialog(new RetryScanListener(), this::onDialogNegative, "VESPUCCI".equalsIgnoreCase(deviceType));
        }
    }

    /**
     * Runs on the scheduler thread, so it only checks for a live activity and an idle connect
     * before moving the work to the main thread.
     */
    private void onScanTimeout() {
        if (currentActivity() == null || connecting) {
            return;
        }
        uiHandler.post(this::handleScanResult);
    }

    /**
     * Calls equals on the pending serial, so a null pending serial throws.
     */
    private static boolean isSameSerial(ChargerDevice chargerDevice, PendingChargerDevice pendingChargerDevice) {
        return pendingChargerDevice.getSerialNumber().equals(chargerDevice.getSerialNumber());
    }

    private static void stopBleService(final BLEService service) {
        if (service.isScanning()) {
            service.stopScanning();
        }
    }

    /**
     * Takes the device out of pairing mode in storage and sends the naming event with the device
     * and its visible step count. Example: a non-ORDINARY type chosen in-app with setup already
     * done gives 6 - 1 - 0 = 5; the same with the type from arguments gives 6 - 1 - 1 = 4.
     */
    private void openNamingStep(ChargerDevice chargerDevice) {
        if (chargerDevice == null) {
            return;
        }
        chargerDevice.setPairing(false);
        ChargerDeviceRepository.getInstance().updatePairingOf(chargerDevice);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_CHARGER_DEVICE", chargerDevice);
        bundle.putString("CHARGER_DEVICE_SERIAL_NUMBER", chargerDevice.getSerialNumber());
        bundle.putBoolean("PAIR_FROM_OS_KEY", false);
        bundle.putInt("STEP_COUNT", totalStepCount - stepOffset - (skipFirstStep ? 1 : 0));
        ConfigManager.hideKeyboard(currentActivity(), getView().getView().getWindowToken());
        sendEvent("PAIR_BLUETOOTH_NAMING", null, bundle);
    }

    private void setStatusText(final String descriptionText) {
        getView().getDescriptionText().setTextSaveStyle(descriptionText);
    }

    /**
     * Keeps the text view at its current line count so a description of different length does not
     * change its height.
     */
    private void setTextPreservingLines(String newText) {
        final int lines = getView().getDescriptionText().getLineCount();
        getView().getDescriptionText().setTextSaveStyle(newText);
        getView().getDescriptionText().setLines(lines);
    }

    /**
     * If coarse location is missing and was not yet asked for, the explanatory popup comes first
     * and its confirm runs the permission request. If it is granted and not yet asked, the request
     * runs at once. Once asked, later STEP2 renders do neither.
     */
    private void checkLocationPermission() {
        android.support.v4.app.FragmentActivity activity = currentActivity();
        if (activity == null) {
            return;
        }
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && !locationPermissionRequested) {
            locationPopup = PopupManager.showPopup(currentActivity(),
                    "LOCATION_NEEDED_PAIRING_POPUP", "",
                    () -> onLocationPopupConfirmed());
            locationPermissionRequested = true;
        } else if (!locationPermissionRequested) {
            requestBluetoothPermissions();
        }
    }

    /**
     * True when any scanning prerequisite is missing: BLE support, at least one location provider,
     * Bluetooth enabled, or any of four permissions. BLE support is checked before the activity,
     * and with no activity the result is false. Example: Bluetooth on and permissions granted but
     * GPS and network location both off gives true, so STEP2 is shown.
     */
    private boolean needsPermissionSetup() {
        if (!AppPreferences.getInstance().isBluetoothLeSupported()) {
            return true;
        }
        final List<String> permissionList = new ArrayList<>();
        permissionList.add("android.permission.BLUETOOTH");
        permissionList.add("android.permission.BLUETOOTH_ADMIN");
        permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
        permissionList.add("android.permission.ACCESS_FINE_LOCATION");

        Activity activity = currentActivity();
        if (activity == null) {
            return false;
        }

        LocationManager manager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return true;
        }

        for (String permission : permissionList) {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Registers closeScreen as the runOnActivityUi action while resumed; onPause and closeScreen
     * clear it by passing null. Re-rendering restores the step after the user comes back from
     * settings or dialogs, and on STEP2 the next button appears once everything is set up.
     */
    @Override
    public void onResume() {
        runOnActivityUi(this::closeScreen);
        updateStepText();
        updateStepView();
        // The listener is attached only while resumed, so device reports that arrive while paused
        // are not seen.
        DeviceConnectionManager.getInstance().addListener(deviceListener);
        if (currentStep == Step.STEP2 && !needsPermissionSetup()) {
            getView().getNextButtonContainer().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        runOnActivityUi((Runnable) null);
        DeviceConnectionManager.getInstance().removeListener(deviceListener);
    }

    /**
     * Plays the one-time toolbar slide-in when asked, creates both handlers and resolves the
     * Bluetooth adapter; a missing adapter aborts. If the arguments already carry a device type,
     * the chooser is skipped: the total is set, ORDINARY starts scanning at once, and currentStep
     * moves on from STEP1 by the same table advanceStep uses.
     */
    @Override
    public void onViewCreated() {
        Bundle arguments = getView().getArguments();
        if (arguments != null && arguments.getBoolean("ANIMATE_TOOLBAR_TRANSLATION_Y")) {
            android.support.v4.app.FragmentActivity activity = currentActivity();
            if (activity instanceof GlobalActivity) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(((GlobalActivity) activity).getAppBar(),
                        View.TRANSLATION_Y, -300, 0),
                        ObjectAnimator.ofFloat(((GlobalActivity) activity).getAppBar(), View.ALPHA, 0, 1));
                // The flag is removed from the arguments so the animation does not replay when the
                // view is created again.
                arguments.remove("ANIMATE_TOOLBAR_TRANSLATION_Y");
                animatorSet.setInterpolator(Easings.easeInOutCubic());
                animatorSet.setDuration(400L);
                animatorSet.start();
            }
        }
        uiHandler = new Handler(Looper.getMainLooper());
        stepHandler = new Handler(Looper.getMainLooper());
        BluetoothManager bluetoothManager = (BluetoothManager) currentActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter must be set before computeNextStep below, which reads it through
        // needsPermissionSetup.
        bluetoothAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : null;

        if (bluetoothAdapter == null) {
            abortPairing();
        }

        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            String type = bundle.getString("device_type", null);
            if (type != null) {
                if ("ORDINARY".equalsIgnoreCase(type)) {
                    totalStepCount = 5;
                    startScan();
                } else {
                    totalStepCount = 6;
                }
                deviceType = type;
                currentStep = computeNextStep();
                skipFirstStep = true;
            }
        }
    }

    /**
     * Stops every timer, delayed text and scan, and clears the connect flag before leaving. A root
     * screen restarts the app instead of pressing back.
     */
    @Override
    public void closeScreen() {
        uiHandler.removeCallbacksAndMessages(null);
        stepHandler.removeCallbacksAndMessages(null);
        stopScan();
        connecting = false;
        runOnActivityUi((Runnable) null);
        android.support.v4.app.FragmentActivity activity = currentActivity();
        if (activity != null && activity instanceof BaseActivity && ((BaseActivity) activity).isRootScreen()) {
            restartApp();
        } else {
            pressBack();
        }
    }

    /**
     * Must be paired with unregisterStateReceiver on the same activity, because unregistering a
     * receiver that is not registered throws.
     */
    @Override
    public void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        currentActivity().registerReceiver(stateReceiver, filter);
    }

    @Override
    public void unregisterStateReceiver() {
        currentActivity().unregisterReceiver(stateReceiver);
        // Leaving also stops an active BLE scan, but only if the connection service was started.
        if (ConnectionCallback.getInstance().isStarted()) {
            ConnectionCallback.getInstance().whenServiceReady(BluetoothPairingPresenter::stopBleService);
        }
    }

    @Override
    public void markStopped() {
        paused = true;
    }

    /**
     * Ignored while a transition is pending, and the flag stays set until resumeStep. At STEP5
     * nothing advances and the flag stays set. Leaving STEP1 reads the chooser's type, sets the 5
     * or 6 total and logs a pair_<type>_device event before the table picks the next step.
     */
    @Override
    public void advanceStep() {
        if (stepTransitioning) {
            return;
        }
        stepTransitioning = true;
        if (currentStep == Step.STEP5) {
            return;
        }
        if (currentStep == Step.STEP1) {
            String selectedType = getView().getChooserFragment().getSelectedDeviceType();
            totalStepCount = "ORDINARY".equalsIgnoreCase(selectedType) ? 5 : 6;
            deviceType = selectedType;
            AnalyticsTracker.getInstance().logEvent("pair_" + deviceType + "_device", null);
        }
        currentStep = computeNextStep();
        getView().hideContent();
    }

    /**
     * Going back from STEP1 inside GlobalActivity leaves the screen. Going back from STEP5 cancels
     * the connect by dropping timers, scan, connect flag and found devices, so a fresh scan starts
     * when resumeStep lands on STEP4. Landing on a skipped STEP1 closes the screen because the
     * chooser was never shown.
     */
    @Override
    public void goBackStep() {
        if (stepTransitioning) {
            return;
        }
        stepTransitioning = true;
        if (currentStep == Step.STEP1 && currentActivity() instanceof GlobalActivity) {
            stopScan();
            closeScreen();
            return;
        }
        if (currentStep == Step.STEP5) {
            uiHandler.removeCallbacksAndMessages(null);
            stepHandler.removeCallbacksAndMessages(null);
            stopScan();
            connecting = false;
            foundDevices.clear();
        }
        currentStep = computePreviousStep();
        if (currentStep == Step.STEP1 && skipFirstStep) {
            closeScreen();
        } else {
            getView().showContent();
        }
    }

    /**
     * Ends a transition and starts scanning when the new step is STEP4; startScan's guard ignores
     * a repeat call while a round runs.
     */
    @Override
    public void resumeStep() {
        stepTransitioning = false;
        if (currentStep == Step.STEP4) {
            startScan();
        }
    }

    /**
     * Applies the step's non-text state. Each case clears stepHandler, and only STEP1 and STEP4
     * reach the final setVisibility; the others return early.
     */
    @Override
    public void updateStepView() {
        // The options skip Glide's memory and disk caches, so each step load decodes the drawable
        // anew.
        if (glideOptions == null) {
            glideOptions = new com.bumptech.glide.request.RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        }
        View targetView;
        switch (currentStep) {
            case STEP1:
                stepHandler.removeCallbacksAndMessages(null);
                targetView = getView().getNextButtonContainer();
                break;
            // STEP2 checks prerequisites in order and stops at the first one the user must act on.
            // Bluetooth off sends the enable request. Both location providers off shows the
            // location dialog, where positive aborts pairing and negative opens system location
            // settings. After that, BLE support decides between the permission check and the
            // unsupported screen. The next button stays hidden until onPermissionsChecked or
            // onResume shows it.
            case STEP2:
                stepHandler.removeCallbacksAndMessages(null);
                getView().getNextButtonContainer().setVisibility(View.GONE);

                if (!bluetoothAdapter.isEnabled()) {
                    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getView().startActivityForResult(enableBtIntent, 1);
                    return;
                }
                final Activity activity = currentActivity();
                if (activity != null) {
                    LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        if (getView().showLocationDialog(new PositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                abortPairing();
                            }
                            @Override
                            public void negativeClick() {
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })) {
                            // A true result from showLocationDialog stops the step here; false
                            // lets the remaining checks run.
                            return;
                        }
                    }
                }

                if (AppPreferences.getInstance().isBluetoothLeSupported()) {
                    checkLocationPermission();
                } else {
                    AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(MobileDeviceError.PAIRING_WITHOUT_BLE));
                    getView().showBluetoothUnsupported();
                }
                return;
            case STEP3:
                stepHandler.removeCallbacksAndMessages(null);
                android.support.v4.app.FragmentActivity activity2 = currentActivity();
                if (activity2 != null) {
                    com.bumptech.glide.Glide.with((Activity) activity2)
                            .load(getStepImageRes())
                            .apply(glideOptions)
                            .into(getView().getAnimationContainer());
                }

                getView().getProgressBar().setVisibility(View.INVISIBLE);
                getView().getButtonsContainer().setVisibility(View.VISIBLE);
                return;
            case STEP4:
                stepHandler.removeCallbacksAndMessages(null);
                getView().getNextButtonContainer().setVisibility(View.VISIBLE);
                android.support.v4.app.FragmentActivity activity3 = currentActivity();
                if (activity3 != null) {
                    com.bumptech.glide.Glide.with((Activity) activity3)
                            .load(getStepImageRes())
                            .apply(glideOptions)
                            .into(getView().getAnimationContainer());
                }
                // For ORDINARY the description changes twice: DESCRIPTION3 after about 7 s,
                // keeping the line count, then DESCRIPTION2 again after about 12 s.
                if ("ORDINARY".equalsIgnoreCase(deviceType)) {
                    final String description3 = ConfigManager.getInstance().getText("PAIR_BLUETOOTH_HOME_DESCRIPTION3");
                    stepHandler.postDelayed(() -> setTextPreservingLines(description3), 7020);
                    final String description2 = ConfigManager.getInstance().getText("PAIR_BLUETOOTH_HOME_DESCRIPTION2");
                    stepHandler.postDelayed(() -> setStatusText(description2), 12020);
                }
                getView().getButtonsContainer().setVisibility(View.INVISIBLE);
                targetView = getView().getProgressBar();
                break;
            case STEP5:
                getView().getProgressBar().setVisibility(View.INVISIBLE);
                stepHandler.removeCallbacksAndMessages(null);
                getView().getNextButtonContainer().setVisibility(View.GONE);
                android.support.v4.app.FragmentActivity activity4 = currentActivity();
                if (activity4 != null) {
                    com.bumptech.glide.Glide.with((Activity) activity4)
                            .load(getStepImageRes())
                            .apply(glideOptions)
                            .into(getView().getAnimationContainer());
                }
                return;
            default:
                return;
        }

        targetView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets titles, descriptions and the next-button label per step. The label format gets the
     * displayed position and total, each reduced by stepOffset and by 1 when skipFirstStep is set.
     * Example: a non-ORDINARY type chosen in-app with setup needed, at STEP2, has offset 0 and
     * total 6 - 0 - 0 = 6.
     */
    @Override
    public void updateStepText() {
        ConfigurableTextView nextButton;
        String nextLabel;
        Object[] nextLabelArgs;

        switch (currentStep) {
            case STEP1:
                getView().getTitleText().setTextSaveStyle(ConfigManager
                        .getInstance().getText("PAIR_BLUETOOTH_30_SCAN_TITLE_STEP1"));
                getView().getDescriptionText().setTextSaveStyle("");
                getView().getNextButtonTitle().setTextSaveStyle("");
                getView().getDescriptionText().setVisibility(View.GONE);
                getView().getNextButtonTitle().setVisibility(View.GONE);
                getView().getExplanationText().setVisibility(View.GONE);
                getView().getChooserContainer().setVisibility(View.VISIBLE);
                getView().getAnimationContainer().setVisibility(View.GONE);
                getView().getImageContainer().setVisibility(View.GONE);

                break;
            case STEP2:
                getView().getTitleText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_TITLE_STEP2"));
                getView().getDescriptionText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_DESCRIPTION_STEP2"));
                getView().getExplanationText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_EXPLANATION_STEP2"));
                getView().getNextButtonTitle().setTextSaveStyle(String.format(
                        ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_NEXT"),
                        currentStep.getStepNumber() - stepOffset - (skipFirstStep ? 1 : 0),
                        totalStepCount - stepOffset - (skipFirstStep ? 1 : 0)));

                getView().getChooserContainer().setVisibility(View.GONE);
                getView().getAnimationContainer().setVisibility(View.GONE);
                getView().getDescriptionText().setVisibility(View.VISIBLE);
                getView().getImageContainer().setVisibility(View.VISIBLE);
                break;
            case STEP3:
                getView().getExplanationText().setTextSaveStyle("");
                getView().getTitleText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_TITLE_STEP3"));
                getView().getDescriptionText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_DESCRIPTION_STEP3"));
                getView().getDescriptionText().setVisibility(View.VISIBLE);
                getView().getNextButtonTitle().setTextSaveStyle(String.format(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_NEXT"),
                        currentStep.getStepNumber() - stepOffset - (skipFirstStep ? 1 : 0),
                        totalStepCount - stepOffset - (skipFirstStep ? 1 : 0)));
                getView().getImageContainer().setVisibility(View.GONE);

                getView().getExplanationText().setVisibility(View.GONE);
                getView().getChooserContainer().setVisibility(View.GONE);
                getView().getAnimationContainer().setVisibility(View.VISIBLE);
                break;
            case STEP4:
                if ("ORDINARY".equalsIgnoreCase(deviceType)) {
                    getView().getImageContainer().setVisibility(View.GONE);
                    getView().getDescriptionText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_HOME_DESCRIPTION2"));
                    getView().getTitleText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_HOME_TITLE"));
                    nextButton = getView().getNextButtonTitle();
                    nextLabel = ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_NEXT");
                    // ORDINARY skips STEP3, so one more is subtracted to keep the shown position
                    // consecutive.
                    nextLabelArgs = new Object[]{
                            currentStep.getStepNumber() - 1 - stepOffset - (skipFirstStep ? 1 : 0),
                            totalStepCount - stepOffset - (skipFirstStep ? 1 : 0)};
                } else {
                    getView().getDescriptionText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_DESCRIPTION_STEP4"));
                    getView().getTitleText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_TITLE_STEP4"));
                    nextButton = getView().getNextButtonTitle();
                    nextLabel = ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_NEXT");
                    nextLabelArgs = new Object[]{
                            currentStep.getStepNumber() - stepOffset - (skipFirstStep ? 1 : 0),
                            totalStepCount - stepOffset - (skipFirstStep ? 1 : 0)};
                }
                nextButton.setTextSaveStyle(String.format(nextLabel, nextLabelArgs));
                getView().getExplanationText().setTextSaveStyle("");
                getView().getDescriptionText().setVisibility(View.VISIBLE);
                getView().getChooserContainer().setVisibility(View.GONE);
                getView().getExplanationText().setVisibility(View.GONE);
                getView().getAnimationContainer().setVisibility(View.VISIBLE);
                break;

            // There is no break; falling into the empty default adds nothing.
            case STEP5:
                getView().getNextButtonTitle().setTextSaveStyle("");
                getView().getExplanationText().setTextSaveStyle("");

                getView().getTitleText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_TITLE_STEP5"));
                getView().getDescriptionText().setTextSaveStyle(ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_DESCRIPTION_STEP5"));
                getView().getDescriptionText().setVisibility(View.VISIBLE);
                getView().getExplanationText().setVisibility(View.GONE);
                getView().getChooserContainer().setVisibility(View.GONE);
                getView().getAnimationContainer().setVisibility(View.VISIBLE);
            default:
        }
    }

    /**
     * Only request code 1, the Bluetooth enable request, is handled. A refusal on STEP2 steps back
     * and elsewhere closes the screen; other result codes are not acted on here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != 1) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            if (currentStep == Step.STEP2) {
                goBackStep();
            } else {
                closeScreen();
            }
        }
    }

    /**
     * Closes first, then unpairs the device built in isDeviceReady if pairing got that far.
     */
    public void abortPairing() {
        closeScreen();
        if (pendingDevice != null) {
            DeviceManager.getInstance().unpairCharger(pendingDevice);
        }
    }

    /**
     * Picks the drawable for STEP3 to STEP5 by type. VESPUCCI and ORDINARY have their own images,
     * and any other type uses the cortez set. ORDINARY's STEP4 image comes from config through
     * getScanAnimationRes. STEP1, STEP2 and any other step fall back to cortez_off.
     */
    public int getStepImageRes() {
        switch (currentStep) {
            case STEP3:
                if ("VESPUCCI".equalsIgnoreCase(deviceType)) {
                    return R.drawable.vespucci_off;
                }
                return R.drawable.cortez_off;
            case STEP4:
                if ("VESPUCCI".equalsIgnoreCase(deviceType)) {
                    return R.drawable.vespucci_on;
                }
                if ("ORDINARY".equalsIgnoreCase(deviceType)) {
                    return getScanAnimationRes();
                }
                return R.drawable.cortez_on;
            case STEP5:
                if ("VESPUCCI".equalsIgnoreCase(deviceType)) {
                    return R.drawable.pair_vespucci;
                } else if ("ORDINARY".equalsIgnoreCase(deviceType)) {
                    return R.drawable.pair_2_4;

                } else {
                    return R.drawable.pair_cortez;
                }

            default:
                return R.drawable.cortez_off;
        }
    }

    @Override
    public void onDeviceNameChanged(String deviceName) {
    }

    /**
     * Feeds DeviceConnectionManager callbacks into the scan and pairing flow; it is attached in
     * onResume and detached in onPause.
     */
    private class DeviceListener extends ConnectionAdapter {

        /**
         * The BLE service reports a newly found device through onConnected.
         */
        @Override
        public void onConnected(final Connection connection) {
            // Duplicates are not filtered, so the same device reported twice counts as two and
            // leads to the multiple-devices dialog.
            foundDevices.add(connection);
        }

        /**
         * Only the first connection that reaches STATE_READY_TO_USE is handled. handlingDevice is
         * set before isDeviceReady runs so that repeated state callbacks are ignored. Both flags
         * are reset only by RetryScanListener. The BLE service reports the CONNECTED and
         * READY_TO_USE states through onDisconnected.
         */
        @Override
        public void onDisconnected(final Connection connection) {
            if (connection.getState() == ConnectionState.STATE_READY_TO_USE
                    && !pairingStarted && !handlingDevice) {
                handlingDevice = true;
                isDeviceReady(connection);
            }
        }
    }

    /**
     * Retry action for the no-device, multiple-devices and pairing-failed dialogs. It resets the
     * list and every flag that startScan and DeviceListener check, then starts a new round;
     * currentStep is left as it is.
     */
    private class RetryScanListener implements NegativeClickListener {
        @Override
        public void negativeClick() {
            // startScan returns early while connecting or scanning is true, so both must be
            // cleared before the call.
            foundDevices.clear();
            connecting = false;
            pairingStarted = false;
            scanning = false;
            handlingDevice = false;
            startScan();
        }
    }
}
