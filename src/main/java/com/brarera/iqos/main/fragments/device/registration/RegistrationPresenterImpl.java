/*
 * Shows a device's registration status and drives its unregistration. setDevice must be called
 * before refresh or unregister, since both read the stored device directly. Unregistering first
 * asks for confirmation in a popup, and the confirming choice sends the unregister request behind
 * a progress popup. On success the device is marked unregistered and the change is stored
 * according to its type; then the screen goes back, or the app restarts. Failures and error
 * responses are passed to the base callback, and then the progress popup is closed.
 */
package com.brarera.iqos.main.fragments.device.registration;

import android.support.annotation.NonNull;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.products.ConsumerUnregisterRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.DeviceRegistrationEvent;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;

import java.util.Calendar;

public class RegistrationPresenterImpl extends BasePresenter<RegistrationView> implements RegistrationPresenter {

    /**
     * The device with the registration information.
     */
    DeviceInfo device;

    /**
     * Ctor.
     *
     * @param view The view.
     */
    public RegistrationPresenterImpl(@NonNull final RegistrationView view) {
        super(view);
    }

    /**
     * Update registration details.
     */
    private void updateDetails() {
        // Only a REGISTERED status fills the view, with that status's name; any other status, null
        // included, clears the text.
        if (DeviceInfo.RegistrationStatus.REGISTERED.equals(device.getStatus())) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(device.getRegistrationTime());
            getView().getValueView().setTextSaveStyle(device.getStatus().getStatusName());
        } else {
            getView().getValueView().setTextSaveStyle("");
        }
    }

    /**
     * Unregister the device.
     */
    @Override
    public void unregister() {
        final android.support.v4.app.FragmentActivity activity = currentActivity();
        final String productId = device.getProductId();
        final String publicId = device.getCodeIdentify();

        // The confirmation appears only when there is a live activity and at least one of the
        // product or public identifiers; otherwise the click does nothing.
        if (activity != null && (productId != null || publicId != null)) {
            // The configured popup text is formatted with one argument: the holder title for a
            // HolderDevice, and the device's own name for any other device.
            final MessagePopupFragment popup = MessagePopupFragment.createWithKeyAndText(
                    "UNREGISTER_DEVICE_POPUP",
                    false,
                    String.format(ConfigManager.getInstance().getText("DEVICE_UNREGISTER_POPUP_TEXT"),
                            device instanceof HolderDevice
                                    ? new Object[]{ConfigManager.getInstance().getText("DEVICE_ABOUT_HOLDER_TITLE")} : new Object[]{device.getName()}));
            // The positive action only closes the popup, so the unregister request is sent from
            // negativeClick.
            popup.setListener(new PositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    popup.dismissPopup();
                }

                @Override
                public void negativeClick() {
                    // The progress popup is shown before the request starts, and each of the three
                    // outcome callbacks below closes it.
                    final AnimatedProgressFragment progressPopup = AnimatedProgressFragment.createProgress("");
                    progressPopup.showPopup(activity);

                    new ConsumerUnregisterRequest(device, new ActivityErrorCallback(progressPopup, null, activity) {
                        // The activity is looked up again when the restart runs, and nothing
                        // happens unless it is a GlobalActivity.
                        private void restartApp() {
                            final android.support.v4.app.FragmentActivity activity = RegistrationPresenterImpl.this.currentActivity();

                            if (activity instanceof GlobalActivity) {
                                ((GlobalActivity) activity).restartApp();
                            }
                        }

                        @Override
                        public void onFailure(final Exception e) {
                            // The base callback, built with the progress popup and the activity,
                            // handles the failure before this popup is dismissed.
                            super.onFailure(e);
                            progressPopup.dismissPopup();
                        }

                        @Override
                        public void onSuccess(final String result, final int statusCode) {
                            super.onSuccess(result, statusCode);

                            AnalyticsTracker.getInstance().trackEvent(new DeviceRegistrationEvent(DeviceRegistrationEvent.RegistrationAction.REMOVE));
                            // The shared device object is changed in place, so the next refresh
                            // would show the cleared status.
                            device.setStatus(DeviceInfo.RegistrationStatus.UNREGISTERED);

                            // A restart is the default. Charger and holder devices have their
                            // stored status updated and go back instead. Any other device has its
                            // pending charger entries deleted by serial number and restarts the
                            // app.
                            boolean needsRestart = true;

                            if (device instanceof ChargerDevice) {
                                ChargerDeviceRepository.getInstance().updateStatusOf((ChargerDevice) device);
                                needsRestart = false;
                            } else if (device instanceof HolderDevice) {
                                HolderDeviceDao.getInstance().updateStatus((HolderDevice) device);
                                needsRestart = false;
                            } else {
                                PendingChargerRepository.getInstance().deleteAllBySerialNumber(device.getSerialNumber());
                            }

                            // The progress popup is closed before navigation is queued, so it
                            // never outlives the screen change.
                            progressPopup.dismissPopup();

                            if (needsRestart) {
                                // Both navigation paths run through runOnUi rather than from
                                // inside the callback.
                                RegistrationPresenterImpl.this.runOnUi(this::restartApp);
                            } else {
                                RegistrationPresenterImpl.this.runOnUi(RegistrationPresenterImpl.this::pressBack);
                            }
                        }

                        @Override
                        public void onErrorResponse(final String errorMessage, int responseCode) {
                            super.onErrorResponse(errorMessage, responseCode);
                            progressPopup.dismissPopup();
                        }
                    }, activity).execute();
                }
            });
            popup.setCancelable(false);
            // The popup is shown under the tag "FORCE_UPDATE_POPUP", not under the key it was
            // created with.
            popup.showPopupWithTag(activity, "FORCE_UPDATE_POPUP");
        }
    }

    /**
     * Refresh registration details.
     */
    @Override
    public void refresh() {
        updateDetails();
    }

    /**
     * Sets the device.
     */
    @Override
    public void setDevice(final DeviceInfo device) {
        this.device = device;
    }
}
