/*
 * Drives an about screen for a charger and the holder paired with it. loadDevice fills the name,
 * model, firmware and registration fields, using a configured NOT_AVAILABLE text as fallback, and
 * looks up missing codentify names remotely, caching each serial's lookup. start and stop attach
 * and detach a plug-state listener; on charging or ready it asks the live connection for the
 * firmware version and the holder serial, and the holder serial feeds the same lookup path.
 * Registration clicks either open details or send a registration request whose result is persisted
 * and redrawn. loadDevice has to run first, because it sets the device fields and creates the
 * cache that lookups write to.
 */
package com.brarera.iqos.main.fragments.device.about;

import android.os.Bundle;
import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.google.gson.reflect.TypeToken;
import com.brarera.iqos.api.model.ConsumerProduct;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.ProductInfoRequest;
import com.brarera.iqos.helpers.webservices.products.ConsumerBaseRequest;
import com.brarera.iqos.helpers.webservices.products.ConsumerRegisterRequest;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.sdk.callbacks.FirmwareVersionCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderSerialNumberCallback;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DeviceAboutPresenterImpl extends BasePresenter<DeviceAboutView> implements DeviceAboutPresenter {

    private static final String TAG = "d";
    /**
     * The device shown on the screen; set by loadDevice and reloaded from ChargerDeviceRepository
     * after holder-serial reads and after successful registrations.
     */
    private DeviceInfo device;
    /**
     * device seen as a ChargerDevice; the plug listener and live connection reads run only when
     * this is non-null and not of the VESPUCCI product type.
     */
    private ChargerDevice deviceGroup;
    /**
     * One listener instance is kept for the presenter's whole life, so stop removes exactly the
     * callback that start added.
     */
    private ChargeStateListener stateListener = new ChargeStateListener();
    // Cached lookups per serial number; status 2 = request pending, 3 = failed, 4 = loaded
    private HashMap<String, DataHolder> resultCache;

    DeviceAboutPresenterImpl(DeviceAboutView view) {
        super(view);
    }

    /**
     * Routes every name update through runOnUi and applyText, so calls from network or device
     * callbacks reach the view the same way; a blank text becomes NOT_AVAILABLE.
     */
    private void postTextUpdate(final ConfigurableTextView view, final String text) {
        runOnUi(() -> applyText(view, text));
    }


    /**
     * Reacts to plug-state changes of the charger registered in start; states other than the three
     * handled here are ignored.
     */
    private class ChargeStateListener implements DeviceConnectionManager.PlugStateCallback {
        @Override
        public void onPlugStateChanged(BatteryEvent.BatteryState state) {
            switch (state) {
                // Both powered states trigger the same two live reads: the firmware version and
                // the holder serial, whose callbacks fill the firmware field, the holder name and
                // the carousel.
                case CHARGING:
                case READY_TO_USE:
                    subscribeFirmwareVersion();
                    subscribeConnection();
                    break;

                // On unplugging, the fields filled by live reads go back to NOT_AVAILABLE and the
                // carousel is hidden.
                case UNPLUGGED:
                    runOnUi(() -> resetDisplay());
                    break;
            }
        }

        private void resetDisplay() {
            getView().getFirmwareVersion().setTextSaveStyle(ConfigManager.getInstance().getText("NOT_AVAILABLE"));
            getView().getChildDeviceName().setTextSaveStyle(ConfigManager.getInstance().getText("NOT_AVAILABLE"));
            getView().getCarouselSection().setVisibility(View.GONE);
        }
    }

    /**
     * Registers the plug listener only for a non-VESPUCCI charger; in any other case, including
     * when no charger is loaded, the charger section is hidden.
     */
    @Override
    public void start() {
        if (deviceGroup != null && deviceGroup.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
            DeviceConnectionManager.getInstance().addPlugStateCallback(deviceGroup, stateListener);
        } else {
            getView().getChargerSection().setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the codentify name for a serial that belongs to either the charger or its holder. A
     * name already stored on the matching object is shown at once. Otherwise the cache decides,
     * and a new request starts only when there is no entry or the entry is active. Example: the
     * first call for serial S stores status 2 and fetches; a second call while that request is in
     * flight finds the inactive status-2 entry and returns without sending another.
     */
    private void refreshDevice(String serialNumber) {
        // Needed before the equals calls below; with no device loaded there is nothing to update.
        if (serialNumber == null || device == null) return;

        if (serialNumber.equals(device.getSerialNumber())
                && device.getCodeIdentify() != null
                && !device.getCodeIdentify().isEmpty()) {
            postTextUpdate(getView().getDeviceName(), device.getCodeIdentify());
            return;
        }

        // The holder branch applies only when the serial differs from the charger's own, so the
        // charger's serial never writes into the holder name field.
        if (deviceGroup != null
                && !serialNumber.equals(deviceGroup.getSerialNumber())
                && serialNumber.equals(deviceGroup.getHolderDevice().getSerialNumber())
                && deviceGroup.getHolderDevice().getCodeIdentify() != null
                && !deviceGroup.getHolderDevice().getCodeIdentify().isEmpty()) {
            postTextUpdate(getView().getChildDeviceName(), deviceGroup.getHolderDevice().getCodeIdentify());
            return;
        }

        // An inactive cached entry is reused. A finished one (failed or loaded) is applied to the
        // view again with no network call, while a pending one is left for its callback to
        // complete.
        DataHolder holderObj = resultCache.get(serialNumber);
        if (holderObj != null && !holderObj.isActive()) {
            if (holderObj.getStatus() != 2)
                applyFetchResult(serialNumber, resultCache.get(serialNumber));
            return;
        }

        // The pending marker is stored before the request is sent, so overlapping calls for the
        // same serial don't start duplicate requests.
        resultCache.put(serialNumber, new DataHolder(null, 2));
        fetchRemoteDetails(serialNumber);
    }

    /**
     * Sets up the screen for one device. It resets the cache, picks the title by product type,
     * fills the static fields with stored values or NOT_AVAILABLE, starts the name lookup, then
     * sets the firmware and settings sections from config.
     */
    @Override
    public void loadDevice(DeviceInfo deviceInfo) {
        device = deviceInfo;
        deviceGroup = ObjectUtils.castTo(device, ChargerDevice.class);
        // A fresh cache for each loaded device, so results cached for an earlier device never
        // carry over.
        resultCache = new HashMap<>();
        getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText(
                deviceInfo.getProductType() == DeviceInfo.ProductType.VESPUCCI ? "DEVICE_CAROUSEL_VESPUCCI_NAME" :
                        "DEVICE_ABOUT_CHARGER_TITLE"));
        if (device != null) {
            getView().getDeviceName().setTextSaveStyle(hasText(device.getCodeIdentify())
                    ? device.getCodeIdentify() : ConfigManager.getInstance().getText("NOT_AVAILABLE"));
            getView().getDeviceModel().setTextSaveStyle(hasText(device.getSoftwareRevision())
                    ? device.getSoftwareRevision() : ConfigManager.getInstance().getText("NOT_AVAILABLE"));
            // The holder name and firmware version start as NOT_AVAILABLE. The lookup and the live
            // reads started by the plug listener fill them in later.
            getView().getChildDeviceName().setTextSaveStyle(ConfigManager.getInstance().getText("NOT_AVAILABLE"));
            getView().getFirmwareVersion().setTextSaveStyle(ConfigManager.getInstance().getText("NOT_AVAILABLE"));

            refreshDevice(device.getSerialNumber());
        }
        // One feature flag shows or hides both firmware sections together.
        if (ConfigManager.getInstance().isFeatureOn("FIRMWARE_UPDATE_PRESENCE")) {
            getView().getFirmwareSection().setVisibility(View.VISIBLE);
            getView().getFirmwareDetailsSection().setVisibility(View.VISIBLE);
        } else {
            getView().getFirmwareSection().setVisibility(View.GONE);
            getView().getFirmwareDetailsSection().setVisibility(View.GONE);
        }

        updateSettingsVisibility();
    }

    /**
     * Copies a lookup result onto whichever device the serial belongs to, persists it and shows
     * the name. Only status 4 with a ConsumerProduct counts as a hit. Status 3, or status 4 with a
     * null product (for example an empty list from the service), shows NOT_AVAILABLE. Nothing
     * happens while device is null.
     */
    private void applyFetchResult(String serialNumber, DataHolder dataHolder) {
        if (device != null) {
            Object result = dataHolder.getData();

            String devName = "";
            if (dataHolder.getStatus() == 4 && result instanceof ConsumerProduct) {
                ConsumerProduct product = (ConsumerProduct) result;
                devName = product.getCodentifyId();

                // A ChargerDevice or a PendingChargerDevice is saved through its own repository;
                // any other DeviceInfo type keeps the copied values in memory only.
                if (serialNumber.equals(device.getSerialNumber())) {
                    device.setCodeIdentify(product.getCodentifyId());
                    device.setParentProductId(product.getParentProductId());
                    device.setParentCodeIdentify(product.getParentCodentifyId());
                    device.setProductId(product.getProductId());
                    if (device instanceof ChargerDevice) {
                        ChargerDeviceRepository.getInstance().updateFieldsOf((ChargerDevice) device);
                    } else if (device instanceof PendingChargerDevice) {
                        PendingChargerRepository.getInstance().saveDevice((PendingChargerDevice) device);
                    }
                } else if (deviceGroup != null
                        && deviceGroup.getHolderDevice() != null
                        && serialNumber.equals(deviceGroup.getHolderDevice().getSerialNumber())) {
                    HolderDevice holderDev = deviceGroup.getHolderDevice();
                    holderDev.setCodeIdentify(product.getCodentifyId());
                    holderDev.setParentProductId(product.getParentProductId());
                    holderDev.setParentCodeIdentify(product.getParentCodentifyId());
                    holderDev.setProductId(product.getProductId());
                    HolderDeviceDao.getInstance().updateDeviceFields(holderDev);
                }
            } else {
                devName = ConfigManager.getInstance().getText("NOT_AVAILABLE");
            }

            // A serial that matches neither the charger nor its holder changes nothing, neither
            // the stored data nor the view.
            if (serialNumber.equals(device.getSerialNumber())) {
                postTextUpdate(getView().getDeviceName(), devName);
            } else if (deviceGroup != null && deviceGroup.getHolderDevice() != null
                    && serialNumber.equals(deviceGroup.getHolderDevice().getSerialNumber())) {
                postTextUpdate(getView().getChildDeviceName(), devName);
            }
        }
    }

    /**
     * Sends the product-info request for one serial and records the outcome in the cache under
     * that serial. Only a success redraws the view. Failures and error responses just store status
     * 3, which a later refreshDevice call for the same serial turns into NOT_AVAILABLE if the
     * entry is inactive.
     */
    private void fetchRemoteDetails(final String serialNumber) {
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                resultCache.put(serialNumber, new DataHolder(null, 3));
            }

            @Override
            public void onSuccess(String response, int statusCode) {
                super.onSuccess(response, statusCode);
                ArrayList<ConsumerProduct> products = JsonUtils.fromJsonType(response, new TypeToken<ArrayList<ConsumerProduct>>() {
                }.getType());
                // Only the first product in the returned list is used. A null or empty list is
                // still stored as status 4 but with no data, so applyFetchResult shows
                // NOT_AVAILABLE.
                DataHolder resultHolder = new DataHolder(products != null && !products.isEmpty() ? products.get(0) : null, 4);
                resultCache.put(serialNumber, resultHolder);
                applyFetchResult(serialNumber, resultHolder);
            }

            @Override
            public void onErrorResponse(String errorCode, int statusCode) {
                super.onErrorResponse(errorCode, statusCode);
                resultCache.put(serialNumber, new DataHolder(null, 3));
            }
        };

        new ProductInfoRequest(callback, currentActivity(), serialNumber).execute();
    }


    /**
     * Asks the connected non-VESPUCCI charger for its holder's serial. A serial that matches the
     * stored holder and has a known name is shown directly; any other serial goes through
     * refreshDevice. In both cases the device objects are then reloaded and the carousel redrawn.
     * When there is no connection, or the read reports unavailable, the carousel is hidden.
     */
    private void subscribeConnection() {
        if (deviceGroup != null && deviceGroup.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
            Connection connection = findConnection(deviceGroup);
            if (connection != null) {
                connection.getDriver().requestHolderSerialNumber(new HolderSerialNumberCallback() {
                    @Override
                    public void onSerialNumberReceived(ScpAttributeList tree) {
                        // tree.toString() is taken as the holder serial. Because of the trim
                        // check, a name made only of whitespace doesn't count as known.
                        if (tree.toString().equals(deviceGroup.getHolderDevice().getSerialNumber()) && deviceGroup.getHolderDevice().getCodeIdentify() != null && !deviceGroup.getHolderDevice().getCodeIdentify().trim().isEmpty()) {

                            runOnUi(() -> showChildDeviceName());
                        } else {
                            refreshDevice(tree.toString());
                        }
                        // This runs after either branch, so the carousel reflects the reloaded
                        // holder even while a name lookup is still pending.
                        runOnUi(() -> reloadDeviceState());
                    }

                    @Override
                    public void onUnavailable() {
                        runOnUi(() -> hideCarousel());
                    }

                    private void showChildDeviceName() {
                        getView().getChildDeviceName().setTextSaveStyle(deviceGroup.getHolderDevice().getCodeIdentify());
                    }

                    private void reloadDeviceState() {
                        // device is reloaded first, so the second lookup uses the serial of the
                        // freshly loaded object; both fields then hold objects from
                        // ChargerDeviceRepository.
                        device = ChargerDeviceRepository.getInstance().findBySerialNumber(device.getSerialNumber());
                        deviceGroup = ChargerDeviceRepository.getInstance().findBySerialNumber(device.getSerialNumber());
                        updateCarouselVisibility();
                    }

                    private void hideCarousel() {
                        getView().getCarouselSection().setVisibility(View.GONE);
                    }
                });
            } else {
                // Without a live connection there is no holder data to show, so only the carousel
                // is hidden.
                runOnUi(() -> hideCarouselSection());
            }
        }
    }

    private void hideCarouselSection() {
        getView().getCarouselSection().setVisibility(View.GONE);
    }


    /**
     * Reads the firmware version from the live connection and shows its string form. An
     * unavailable read or a missing connection leaves the field as it was, which is NOT_AVAILABLE
     * after loadDevice or after unplugging.
     */
    private void subscribeFirmwareVersion() {
        if (deviceGroup != null && deviceGroup.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
            Connection connection = findConnection(deviceGroup);
            if (connection != null) {
                connection.getDriver().requestFirmwareVersion(new FirmwareVersionCallback() {
                    @Override
                    public void onFirmwareVersionReceived(ScpAttributeSet scpAttributeSet) {
                        runOnUi(() -> showFirmwareVersion(scpAttributeSet));
                    }

                    @Override
                    public void onUnavailable() {

                    }

                    private void showFirmwareVersion(ScpAttributeSet scpAttributeSet) {
                        getView().getFirmwareVersion().setTextSaveStyle(scpAttributeSet.toString());
                    }
                });
            }
        }
    }

    /**
     * Removes the listener under the same condition start used to add it, so start and stop calls
     * should stay paired.
     */
    @Override
    public void stop() {
        if (deviceGroup != null && deviceGroup.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
            DeviceConnectionManager.getInstance().removePlugStateCallback(deviceGroup, stateListener);
        }
    }

    /**
     * Null, empty and whitespace-only strings all count as having no text.
     */
    private boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    private void setTextOrNotAvailable(ConfigurableTextView textView, String value) {
        textView.setTextSaveStyle(hasText(value) ? value : ConfigManager.getInstance().getText("NOT_AVAILABLE"));
    }

    private void applyText(ConfigurableTextView textView, String value) {
        setTextOrNotAvailable(textView, value);
    }

    /**
     * The settings section, with its register button and status, is filled and shown only when
     * shouldShowDeviceSection allows it.
     */
    private void updateSettingsVisibility() {
        if (shouldShowDeviceSection()) {
            getView().getSettingsSection().setVisibility(View.VISIBLE);
            updateRegisterButton();
            updateRegistrationStatus();
        } else {
            getView().getSettingsSection().setVisibility(View.GONE);
        }
    }

    /**
     * The holder carousel needs the same config check, plus a non-VESPUCCI charger with a holder
     * attached.
     */
    private void updateCarouselVisibility() {
        if (shouldShowDeviceSection() && deviceGroup != null
                && deviceGroup.getProductType() != DeviceInfo.ProductType.VESPUCCI
                && deviceGroup.getHolderDevice() != null) {
            getView().getCarouselSection().setVisibility(View.VISIBLE);
            updateChildRegisterButton();
            updateChildRegistrationStatus();
        } else {
            getView().getCarouselSection().setVisibility(View.GONE);
        }
    }

    /**
     * Combines two config checks. For account access, when BOTTOM_NAVIGATION_MENU is not a map, a
     * nested presence flag for SIGN_IN decides; otherwise any menu item whose section_link is
     * SIGN_IN or PROFILE counts. Example: items linking to HOME and then PROFILE give true at the
     * second item. The DEVICE_REGISTRATION_PRESENCE flag under DEVICE_ABOUT_SETTINGS must also be
     * true.
     */
    private boolean shouldShowDeviceSection() {
        boolean hasActiveAccount = false;
        Map<Object, Object> bottomMenuConfig = ObjectUtils.castTo(ConfigManager.getInstance().getRawValue("BOTTOM_NAVIGATION_MENU"), Map.class);
        if (bottomMenuConfig == null) {
            hasActiveAccount = ConfigManager.getInstance().isNestedTrue("BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE", "SIGN_IN");
        } else {
            ArrayList<Object> menuItems = ObjectUtils.castTo(bottomMenuConfig.get("ITEMS"), ArrayList.class);
            if (menuItems != null) {
                for (Object menuItem : menuItems) {
                    Object sectionLink = ObjectUtils.toMap(menuItem).get("section_link");
                    if ("SIGN_IN".equals(sectionLink) || "PROFILE".equals(sectionLink)) {
                        hasActiveAccount = true;
                        break;
                    }
                }
            }
        }

        boolean registrationEnabled = ConfigManager.getInstance().isNestedTrue(
                "DEVICE_ABOUT_SETTINGS",
                "DEVICE_REGISTRATION_PRESENCE"
        );

        return hasActiveAccount && registrationEnabled;
    }

    /**
     * Sets the charger button label from the stored status when signed in: REGISTERED gives the
     * options label, FAILED a retry label and any other status the register label, while
     * REGISTERING hides the button. Only that branch changes visibility; the others set text only.
     * Without an auth token the label asks the user to sign in.
     */
    private void updateRegisterButton() {
        if (SettingsStore.getInstance().hasAuthToken()) {
            if (DeviceInfo.RegistrationStatus.REGISTERED.equals(device.getStatus())) {
                getView().getRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("OPTIONS_TEXT"));
            } else if (DeviceInfo.RegistrationStatus.REGISTERING.equals(device.getStatus())) {
                getView().getRegisterButton().setVisibility(View.GONE);
            } else if (DeviceInfo.RegistrationStatus.FAILED == device.getStatus()) {
                getView().getRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("DEVICE_ABOUT_RETRY_BUTTON_TEXT"));
            } else {
                getView().getRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("REGISTER_DEVICE_TEXT"));
            }
        } else {
            getView().getRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("SIGN_IN_TEXT"));
        }
    }

    /**
     * Applies the same label rules as updateRegisterButton to the holder; when there is no holder
     * the button is left unchanged.
     */
    private void updateChildRegisterButton() {
        if (SettingsStore.getInstance().hasAuthToken()) {
            HolderDevice holderDevice = deviceGroup.getHolderDevice();
            if (holderDevice == null) return;
            if (DeviceInfo.RegistrationStatus.REGISTERED.equals(holderDevice.getStatus())) {
                getView().getChildRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("OPTIONS_TEXT"));
            } else if (DeviceInfo.RegistrationStatus.REGISTERING.equals(holderDevice.getStatus())) {
                getView().getChildRegisterButton().setVisibility(View.GONE);
            } else if (DeviceInfo.RegistrationStatus.FAILED == holderDevice.getStatus()) {
                getView().getChildRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("DEVICE_ABOUT_RETRY_BUTTON_TEXT"));
            } else {
                getView().getChildRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("REGISTER_DEVICE_TEXT"));
            }
        } else {
            getView().getChildRegisterButton().setTextSaveStyle(ConfigManager.getInstance().getText("SIGN_IN_TEXT"));
        }
    }

    /**
     * Charger status text: REGISTERED and REGISTERING map to their configured texts. FAILED looks
     * up the stored failure reason as a text key, falling back to the FAILED text, and any other
     * status shows an empty text. Without an auth token NOT_AVAILABLE is shown.
     */
    private void updateRegistrationStatus() {

        String text = "";

        if (SettingsStore.getInstance().hasAuthToken()) {
            if (DeviceInfo.RegistrationStatus.REGISTERED.equals(device.getStatus())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(device.getRegistrationTime());
                text = ConfigManager.getInstance().getText("REGISTERED");

            } else if (DeviceInfo.RegistrationStatus.REGISTERING.equals(device.getStatus())) {
                text = ConfigManager.getInstance().getText("REGISTERING");

            } else if (DeviceInfo.RegistrationStatus.FAILED.equals(device.getStatus())) {
                String failText = device.getRegistrationFailureReason() != null
                        ? device.getRegistrationFailureReason()
                        : ConfigManager.getInstance().getText("FAILED");
                text = ConfigManager.getInstance().getText(failText);

            }
        } else {
            text = ConfigManager.getInstance().getText("NOT_AVAILABLE");
        }
        getView().getRegistrationStatus().setTextSaveStyle(text);
    }

    /**
     * Holder version of the status text. The field is cleared first, and with no holder or an
     * unlisted status the method returns early, leaving the field blank.
     */
    private void updateChildRegistrationStatus() {
        String text = "";

        if (SettingsStore.getInstance().hasAuthToken()) {
            HolderDevice holderDevice = deviceGroup.getHolderDevice();
            getView().getChildRegistrationStatus().setTextSaveStyle("");
            if (holderDevice == null) return;
            if (DeviceInfo.RegistrationStatus.REGISTERED.equals(holderDevice.getStatus())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(device.getRegistrationTime());
                text = ConfigManager.getInstance().getText("REGISTERED");

            } else if (DeviceInfo.RegistrationStatus.REGISTERING.equals(holderDevice.getStatus())) {
                text = ConfigManager.getInstance().getText("REGISTERING");

            } else if (DeviceInfo.RegistrationStatus.FAILED.equals(holderDevice.getStatus())) {
                String failText = holderDevice.getRegistrationFailureReason() != null
                        ? holderDevice.getRegistrationFailureReason()
                        : ConfigManager.getInstance().getText("FAILED");
                text = ConfigManager.getInstance().getText(failText);

            } else {
                return;
            }
        } else {
            text = ConfigManager.getInstance().getText("NOT_AVAILABLE");
        }

        getView().getChildRegistrationStatus().setTextSaveStyle(text);
    }

    /**
     * A registered holder opens the registration details, passing the holder as the "device"
     * extra; any other status starts registration with group set to true. Without an auth token
     * the user is sent to sign in.
     */
    @Override
    public void onHolderRegistrationClick() {
        if (SettingsStore.getInstance().hasAuthToken()) {
            HolderDevice holderDevice = deviceGroup.getHolderDevice();
            if (DeviceInfo.RegistrationStatus.REGISTERED.equals(holderDevice.getStatus())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", holderDevice);
                sendEvent("DEVICE_REGISTRATION_DETAILS", null, bundle);
            } else {
                registerDevice(true);
            }
        } else {
            sendSimpleEvent("SIGN_IN");
        }

    }

    /**
     * The same flow for the charger itself, using registerDevice(false).
     */
    @Override
    public void onChargerRegistrationClick() {
        if (SettingsStore.getInstance().hasAuthToken()) {
            if (DeviceInfo.RegistrationStatus.REGISTERED.equals(device.getStatus())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                sendEvent("DEVICE_REGISTRATION_DETAILS", null, bundle);
            } else {
                registerDevice(false);
            }
        } else {
            sendSimpleEvent("SIGN_IN");
        }
    }

    /**
     * Registers the holder (group true) or the charger (group false) with the consumer service. A
     * progress popup is shown first and dismissed in each response callback. When offline, the
     * offline popup is shown and no request is sent; without a current activity nothing happens.
     */
    private void registerDevice(boolean group) {
        android.support.v4.app.FragmentActivity hostActivity = currentActivity();
        if (hostActivity != null) {
            final AnimatedProgressFragment progress = AnimatedProgressFragment.createProgress("");
            progress.showPopup(hostActivity);

            // The target is deviceGroup, the charger view of device, or the holder attached to it.
            final DeviceInfo targetDevice = group ? deviceGroup.getHolderDevice() : deviceGroup;

            if (ConnectivityReceiver.isConnected()) {
                ConsumerRegisterRequest command = new ConsumerRegisterRequest(targetDevice, new ConsumerBaseRequest(hostActivity) {
                    @Override
                    public void onFailure(final Exception error) {
                        super.onFailure(error);
                        progress.dismissPopup();

                        // A ConnectException gets the offline popup and any other failure the
                        // generic error popup; the stored status is left unchanged.
                        if (error instanceof ConnectException) {
                            PopupManager.showOfflineScenarios(currentActivity());
                        } else {
                            showErrorPopupFrom(currentActivity());
                        }
                    }

                    @Override
                    public void onSuccess(final String response, int statusCode) {
                        super.onSuccess(response, statusCode);
                        progress.dismissPopup();
                        // The devices are reloaded from the repository first, so the redraw reads
                        // the stored status and not the objects held before the request.
                        runOnUi(() -> reloadAfterRegistration(group));
                    }

                    private void reloadAfterRegistration(boolean group) {
                        device = ChargerDeviceRepository.getInstance().findBySerialNumber(device.getSerialNumber());
                        deviceGroup = ChargerDeviceRepository.getInstance().findBySerialNumber(device.getSerialNumber());

                        if (group) {
                            updateChildRegisterButton();
                            updateChildRegistrationStatus();
                        } else {
                            updateRegisterButton();
                            updateRegistrationStatus();
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorCode, int statusCode) {
                        super.onErrorResponse(errorCode, statusCode);
                        progress.dismissPopup();
                        DebugLogger.logError(TAG, errorCode);
                        // An error code containing DEVICE_ALREADY_YOURS is only logged. Any other
                        // error marks the target FAILED and persists that status. A code
                        // containing 404_NOT_FOUND then shows the generic error popup and keeps no
                        // reason. Any other code is stored as the failure reason, which the status
                        // text later uses as a text key, and the status text is redrawn.
                        if (!errorCode.contains("DEVICE_ALREADY_YOURS")) {
                            targetDevice.setStatus(DeviceInfo.RegistrationStatus.FAILED);
                            if (group) {
                                HolderDeviceDao.getInstance().updateStatus((HolderDevice) targetDevice);
                            } else {
                                ChargerDeviceRepository.getInstance().updateStatusOf((ChargerDevice) targetDevice);
                            }

                            if (errorCode.contains("404_NOT_FOUND")) {
                                showErrorPopupFrom(currentActivity());
                            } else {
                                targetDevice.setRegistrationFailureReason(errorCode);
                                if (group) {
                                    HolderDeviceDao.getInstance().updateRegistrationFailure((HolderDevice) targetDevice);
                                } else {
                                    ChargerDeviceRepository.getInstance().updateRegistrationFailureOf((ChargerDevice) targetDevice);
                                }
                                runOnUi(() -> showRegistrationStatus(group));
                            }
                        }
                    }

                    private void showRegistrationStatus(boolean group) {
                        if (group == true) {
                            updateChildRegistrationStatus();
                        } else {
                            updateRegistrationStatus();
                        }
                    }
                }, hostActivity);

                command.execute();
            } else {
                PopupManager.showOfflineScenarios(hostActivity);
            }
        }
    }
}
