/*
 * Shows connected-care error log entries as inbox cards in a RecyclerView. Each holder binds one
 * entry: a date header relative to today, an error text built from a config template, and one
 * action button. The button's label and click action come from checks on a feature flag, the
 * stored auth token, the device's registration status, connectivity and, when online, a
 * voucher-eligibility request. Network callbacks post their view changes to the UI thread. The
 * adapter owns the item list, which shrinks through removeItem when the swipe handler deletes a
 * card.
 */
package com.brarera.iqos.main.fragments.device.connectedcare.inbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.navigation.Navigator;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.diagnostic.ProductDiagnosticRequest;
import com.brarera.iqos.helpers.webservices.diagnostic.response.VoucherEligibilityResponse;
import com.brarera.iqos.helpers.webservices.products.ConsumerRegisterRequest;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.store.PMIAPPM05578.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    private final static String TAG = "c";

    /**
     * Set by configureActionButton and read by onActionClicked at click time; they live on the
     * adapter, so the last card configured sets them for every card.
     */
    private String qureRedirectUrl;
    private String qureUrl;
    /**
     * Mutable list: removeItem deletes from it directly, and the presenter passes in a fresh
     * ArrayList for that.
     */
    private List<ErrorLogEntry> items;

    /**
     * Both formats use the default time zone with US digits; dateFormat gives year-month-day plus
     * hour and minute for entries two or more days old.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Adapter-wide, so the offline popup in bindDeviceState appears at most once per adapter
     * across all cards; nothing in this class sets it back to false.
     */
    private boolean loginPromptShown = false;

    public InboxAdapter(List<ErrorLogEntry> entries) {
        this.items = entries;
    }

    /**
     * Opens url with a header bundle that holds a flag and a link made of redirectUrl followed by
     * the device's code identifier. Below Lollipop it sends a VIEW intent to the browser package
     * named here, but only if its major version, the text before the first dot of versionName, is
     * at least 40: "45.0.1" gives 45 and opens, "39.2" gives 39 and shows the not-found popup. A
     * missing package or activity shows the same popup. From Lollipop on it navigates to the
     * in-app web view screen with the url added to the bundle.
     */
    private void openInBrowser(DeviceInfo deviceInfo, String url, String redirectUrl) {
        final FragmentActivity activity = ActivityContextHelper.getActivity();
        if(activity instanceof Navigator) {
            final Bundle args = new Bundle();
            args.putBoolean("is.qure.link", true);
            args.putString("link", redirectUrl + deviceInfo.getCodeIdentify());

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo("com.android.chrome", 0);
                    Integer versionNumber = Integer.valueOf(pInfo.versionName.substring(0, pInfo.versionName.indexOf(".")));
                    if (versionNumber >= 40) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.putExtra(Browser.EXTRA_HEADERS, args);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.android.chrome");
                        activity.startActivity(intent);
                    } else {
                        PopupManager.showPopup(activity, "CHROME_NOT_FOUND_POPUP", (String) null, (NegativeClickListener) null);
                    }
                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                    PopupManager.showPopup(activity, "CHROME_NOT_FOUND_POPUP", (String) null, (NegativeClickListener) null);
                }
            } else {
                args.putString("extra.url", url);
                ((Navigator) activity).navigateTo("BROWSER_WEB_VIEW", args);
            }
        }
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox_list, parent, false);
        return new InboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public ErrorLogEntry getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes by index and notifies only that row, so other holders keep their bound state; the
     * position must lie within 0 to size minus 1 or List.remove throws.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one card's views; because RecyclerView reuses holders, bind resets the button and
     * progress state before choosing the action again.
     */
    public class InboxViewHolder extends RecyclerView.ViewHolder {
        private View backgroundView;
        private View foregroundView;
        private ConfigurableTextView dateHeader;
        private ConfigurableTextView errorDescription;
        private ConfigurableButton contactButton;
        private ProgressBar progressBar;
        /**
         * Captured from the inflated layout so bind can undo the red text set for a critical
         * hardware error.
         */
        private final ColorStateList defaultButtonTextColors;

        public InboxViewHolder(View itemView) {
            super(itemView);
            dateHeader = (ConfigurableTextView) itemView.findViewById(R.id.date_header);
            errorDescription = (ConfigurableTextView) itemView.findViewById(R.id.error_description);
            backgroundView = itemView.findViewById(R.id.view_background);
            foregroundView = itemView.findViewById(R.id.view_foreground);
            contactButton = (ConfigurableButton) itemView.findViewById(R.id.contact_us_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.connected_care_progress_popup);
            defaultButtonTextColors = contactButton.getTextColors();
        }

        /**
         * Navigates only when the current activity is a Navigator; otherwise the click does
         * nothing.
         */
        private void onContactUsClicked(View view) {
            final FragmentActivity activity = ActivityContextHelper.getActivity();
            if (activity instanceof Navigator) {
                Navigator navigator = (Navigator) activity;
                navigator.navigateTo("CONTACT_US", null);
            }
        }

        /**
         * Fills the header and error text, then chooses the button path: bindDeviceState when the
         * entry has a device of its error type, configureActionButton otherwise.
         */
        private void bind(ErrorLogEntry entry) {
            final Date notificationDate = new Date(entry.getCreationTimeStamp());
            // Reset first: a recycled holder may still carry a disabled, hidden or red button or a
            // visible spinner from an earlier entry.
            contactButton.setEnabled(true);
            contactButton.setVisibility(View.VISIBLE);
            contactButton.setTextColor(defaultButtonTextColors);
            progressBar.setVisibility(View.GONE);

            final String header;

            // Days are counted whole from the epoch after adding the local zone offset, so day
            // boundaries fall at local midnight.
            long errorDate = TimeUnit.DAYS.convert(entry.getCreationTimeStamp() + TimeZone.getDefault().getOffset(entry.getCreationTimeStamp()), TimeUnit.MILLISECONDS);
            long now = System.currentTimeMillis();
            long currentDate = TimeUnit.DAYS.convert(now + TimeZone.getDefault().getOffset(now), TimeUnit.MILLISECONDS);
            // Example: an entry whose local day is three days before today gives 3 and the full
            // date header; 0 gives the today label plus the time and 1 the yesterday label plus
            // the time. A timestamp on a later local day than now gives a negative value and also
            // gets the full date.
            long difference = currentDate - errorDate;
            if (difference == 0) {
                header = ConfigManager.getInstance().getText("TODAY") + ", " + timeFormat.format(notificationDate);
            } else if (difference == 1) {
                header = ConfigManager.getInstance().getText("YESTERDAY") + ", " + timeFormat.format(notificationDate);
            } else {
                header = dateFormat.format(notificationDate);
            }

            dateHeader.setTextSaveStyle(header);

            final String errorText;
            if (entry.isHolderError()) {
                HolderDevice holderDevice = entry.getHolderDevice();
                // The template gets two arguments in order: the holder's code identifier, or empty
                // when there is no holder or no code, and the error group code.
                errorText = String.format(ConfigManager.getInstance().getText("CONNECTED_CARE_HOLDER_REPLACE_TEXT"),
                        holderDevice != null && holderDevice.getCodeIdentify() != null ? holderDevice.getCodeIdentify() : "",
                        entry.getErrorGroupCode());
            } else {
                final ChargerDevice chargerDevice = entry.getChargerDevice();
                // The charger variant passes the charger's name instead, or empty when there is no
                // charger.
                errorText = String.format(ConfigManager.getInstance().getText("CONNECTED_CARE_CHARGER_REPLACE_TEXT"),
                        chargerDevice != null ? chargerDevice.getName() : "", entry.getErrorGroupCode());
            }

            errorDescription.setTextSaveStyle(errorText);

            // The device matching the error type. With none, the action button falls back to
            // Contact us.
            final DeviceInfo deviceInfo = entry.isHolderError() ? entry.getHolderDevice() : entry.getChargerDevice();

            if (deviceInfo != null) {
                bindDeviceState(entry, deviceInfo);
            } else {
                configureActionButton(entry);
            }
        }

        /**
         * Checks run in order and the first match wins: with the feature flag off the
         * configureActionButton path is used; without an auth token the button asks to sign in; an
         * unregistered or registering device gets the register path; a registered device triggers
         * the voucher request when online; offline, the popup is shown once per adapter and the
         * button is hidden.
         */
        private void bindDeviceState(ErrorLogEntry entry, DeviceInfo device) {
            if (ConfigManager.getInstance().isFeatureEnabled("IS_QURE_API_AVAILABLE")) {
                if(!SettingsStore.getInstance().hasAuthToken()) {
                    showLoginButton();
                } else if(device.getStatus() != DeviceInfo.RegistrationStatus.REGISTERED) {
                    setActionButtonLabel(device);
                } else if(ConnectivityReceiver.isConnected()) {
                    loadVoucherStatus(entry);
                } else {
                    final FragmentActivity activity = ActivityContextHelper.getActivity();
                    if (activity != null) {
                        if (!loginPromptShown) {
                            PopupManager.showOfflineScenarios(activity);
                            loginPromptShown = true;
                        }
                        activity.runOnUiThread(this::hideActionButton);
                    }
                }
            } else {
                configureActionButton(entry);
            }
        }

        /**
         * Labels the button by device type and leaves the label as it was for any other DeviceInfo
         * type. A REGISTERING device gets the registering note under its error text and a disabled
         * button; any other status wires the button to registerDevice.
         */
        private void setActionButtonLabel(DeviceInfo device) {
            if(device instanceof HolderDevice) {
                contactButton.setText(ConfigManager.getInstance().getText("CONNECTED_CARE_REGISTER_HOLDER"));
            } else if(device instanceof ChargerDevice) {
                contactButton.setText(ConfigManager.getInstance().getText("CONNECTED_CARE_REGISTER_CHARGER"));
            }
            if(device.getStatus() == DeviceInfo.RegistrationStatus.REGISTERING) {
                errorDescription.append("\n" + ConfigManager.getInstance().getText("REGISTERING"));
                contactButton.setEnabled(false);
            } else {
                contactButton.setOnClickListener(view -> registerDevice(device, view));
            }
        }

        /**
         * Reads the adapter fields at click time, so it uses the URLs last set by any card's
         * configureActionButton call.
         */
        private void onActionClicked(DeviceInfo deviceInfo, View view) {
            openInBrowser(deviceInfo, qureUrl, qureRedirectUrl);
        }

        private void onSignInClicked(View view) {
            final FragmentActivity activity = ActivityContextHelper.getActivity();
            if(activity instanceof Navigator) {
                Navigator navigator = (Navigator) activity;
                navigator.navigateTo("SIGN_IN", null);
            }
        }

        /**
         * Hides the button behind the progress bar, then sends a diagnostic request for the entry.
         * Only onSuccess changes the button again, and only while this holder is still bound to
         * the same entry, since the holder may be recycled while the request runs. Failure and
         * error responses only hide the progress bar, which leaves the button hidden. Nothing
         * happens when no activity is available.
         */
        private void loadVoucherStatus(ErrorLogEntry entry) {
            final FragmentActivity activity = ActivityContextHelper.getActivity();
            if(activity != null) {
                activity.runOnUiThread(this::showLoading);
                new ProductDiagnosticRequest(entry, new BaseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        activity.runOnUiThread(this::hideProgress);
                    }

                    @Override
                    public void onSuccess(String responseId, int responseCode) {
                        super.onSuccess(responseId, responseCode);
                        activity.runOnUiThread(() -> {
                            if (isBoundTo(entry)) {
                                showVoucherStatus(responseId, activity);
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(String error, int errorCode) {
                        super.onErrorResponse(error, errorCode);
                        activity.runOnUiThread(this::hideProgressAfterError);
                    }

                    private void hideProgress() {
                        progressBar.setVisibility(View.GONE);
                    }

                    private void hideProgressAfterError() {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Parses the body and picks one of three states. A non-empty voucher code
                    // gives the voucher label and the current language's entry under
                    // GET_VOUCHER_LINK. Otherwise eligibility TRUE gives the replace label and the
                    // language's REPLACEMENT_OPTIONS_LINK entry; a null eligibility counts as not
                    // eligible. Otherwise the button shows the critical hardware error, disabled
                    // and red, with no action. When the config section or the language entry is
                    // missing, it returns after the label is set, so no new click action is bound.
                    // A null parse result leaves the button hidden.
                    private void showVoucherStatus(String responseId, FragmentActivity hostActivity) {
                        progressBar.setVisibility(View.GONE);
                        VoucherEligibilityResponse response = JsonUtils.fromJson(responseId, VoucherEligibilityResponse.class);
                        if (response != null) {
                            final LinkedTreeMap<String, String> voucherLink;
                            if (response.getVoucherCode() != null && !response.getVoucherCode().isEmpty()) {
                                contactButton.setVisibility(View.VISIBLE);
                                contactButton.setText(ConfigManager.getInstance().getText("CONNECTED_CARE_VOUCHER"));
                                final Map voucherLinkList = ObjectUtils.castTo(ConfigManager.getInstance().getSectionValue("DEVICE_ERRORS_SETTINGS", "GET_VOUCHER_LINK"), Map.class);
                                if (voucherLinkList == null) {
                                    return;
                                }

                                voucherLink = (LinkedTreeMap<String, String>) JsonUtils.convertValue(voucherLinkList.get(SettingsStore.getInstance().getLanguage()), new TypeToken<LinkedTreeMap<String, String>>() {
                                }.getType());
                                if (voucherLink == null) {
                                    return;
                                }
                            } else if (Boolean.TRUE.equals(response.getEligibility())) {
                                contactButton.setVisibility(View.VISIBLE);
                                contactButton.setText(ConfigManager.getInstance().getText("CONNECTED_CARE_REPLACE_BUTTON_TEXT"));
                                final Map optionsLinkList = ObjectUtils.castTo(ConfigManager.getInstance().getSectionValue("DEVICE_ERRORS_SETTINGS", "REPLACEMENT_OPTIONS_LINK"), Map.class);
                                if (optionsLinkList == null) {
                                    return;
                                }

                                voucherLink = (LinkedTreeMap<String, String>) JsonUtils.convertValue(optionsLinkList.get(SettingsStore.getInstance().getLanguage()), new TypeToken<LinkedTreeMap<String, String>>() {
                                }.getType());
                                if (voucherLink == null) {
                                    return;
                                }
                            } else {
                                contactButton.setVisibility(View.VISIBLE);
                                contactButton.setText(ConfigManager.getInstance().getText("CONNECTED_CARE_CRITICAL_HARDWARE_ERROR"));
                                contactButton.setEnabled(false);
                                contactButton.setTextColor(hostActivity.getResources().getColor(R.color.pure_red));
                                return;
                            }

                            // Reached only with a non-null link map for the current language,
                            // which is passed with the button to bindClickAction.
                            ConfigManager.getInstance().bindClickAction(contactButton, voucherLink);
                        }
                    }
                }, activity).execute();
            }
        }

        /**
         * Shows a progress popup and sends a registration request for the device, handing the
         * popup to the error callback. On success, on the UI thread, it dismisses the progress,
         * appends the registering note and disables the button, which matches what
         * setActionButtonLabel shows for a REGISTERING device. Failure and error responses go only
         * to ActivityErrorCallback's handling.
         */
        private void registerDevice(DeviceInfo device,  View view) {
            final FragmentActivity activity = ActivityContextHelper.getActivity();
            if(activity != null) {
                final AnimatedProgressFragment progress = new AnimatedProgressFragment();
                progress.showPopup(activity);
                new ConsumerRegisterRequest(device, new ActivityErrorCallback(progress, null, activity) {

                    private void showRegistering() {
                        dismissProgress();
                        errorDescription.append("\n" + ConfigManager.getInstance().getText("REGISTERING"));
                        contactButton.setEnabled(false);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(String responseId, int responseCode) {
                        super.onSuccess(responseId, responseCode);
                        activity.runOnUiThread(this::showRegistering);
                    }

                    @Override
                    public void onErrorResponse(String error, int errorCode) {
                        super.onErrorResponse(error, errorCode);
                    }
                }, activity).execute();
            }
        }

        /**
         * Only relabels and rewires the button; its enabled and visible state come from the reset
         * at the start of bind.
         */
        private void showLoginButton() {
            contactButton.setText(ConfigManager.getInstance().getText("CONNECTED_CARE_LOGIN_TO_QURE"));
            contactButton.setOnClickListener(this::onSignInClicked);
        }

        private void hideActionButton() {
            contactButton.setVisibility(View.GONE);
        }

        /**
         * Resolves both URLs from the QURE_DEVICE config section. A plain string is used as it is;
         * any other value is turned into a map and the localized link is taken from it. The button
         * becomes the open-in-browser action only when the device exists and is REGISTERED, both
         * URLs and the device code identifier are non-null and an auth token is stored; any failed
         * check falls back to Contact us. Example: a registered device with no stored token gets
         * Contact us.
         */
        private void configureActionButton(ErrorLogEntry entry) {
            final Object url = ConfigManager.getInstance().getNestedValue("QURE_DEVICE", "QURE_DEVICE_URL");
            if(url instanceof String) {
                qureUrl = ObjectUtils.castTo(url, String.class);
            } else {
                final Map<String, Object> object = ObjectUtils.toMap(url);
                qureUrl = ConfigManager.getLocalizedLink(object);
            }

            final Object redirectUrl = ConfigManager.getInstance().getNestedValue("QURE_DEVICE", "QURE_REDIRECT_URL");
            if (redirectUrl instanceof String) {
                qureRedirectUrl = ObjectUtils.castTo(redirectUrl, String.class);
            } else {
                final Map<String, Object> object = ObjectUtils.toMap(redirectUrl);
                qureRedirectUrl = ConfigManager.getLocalizedLink(object);
            }

            final DeviceInfo deviceInfo = entry.isHolderError() ? entry.getHolderDevice() : entry.getChargerDevice();

            final boolean showOpenInQureButton =
                    deviceInfo != null && deviceInfo.getStatus() == DeviceInfo.RegistrationStatus.REGISTERED
                            && qureUrl != null && qureRedirectUrl != null
                            && deviceInfo.getCodeIdentify() != null
                            && SettingsStore.getInstance().hasAuthToken();

            if(showOpenInQureButton) {
                contactButton.setTextSaveStyle(ConfigManager.getInstance().getText("CONNECTED_CARE_REPLACE_BUTTON_TEXT"));
                contactButton.setOnClickListener(view -> onActionClicked(deviceInfo, view));
            } else {
                contactButton.setTextSaveStyle(ConfigManager.getInstance().getText("CONTACT_BUTTON"));
                contactButton.setOnClickListener(this::onContactUsClicked);
            }
        }

        /**
         * The result handlers in loadVoucherStatus hide the progress bar again.
         */
        private void showLoading() {
            contactButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Compares by identity with the entry now at this holder's position; NO_POSITION covers a
         * holder no longer bound, and the size check covers removals made since the request
         * started.
         */
        private boolean isBoundTo(ErrorLogEntry entry) {
            final int position = getAdapterPosition();
            return position != RecyclerView.NO_POSITION && position < items.size() && items.get(position) == entry;
        }

        /**
         * Used by SwipeToDeleteCallback: the background is stretched during a swipe and the
         * foreground is moved.
         */
        View getBackgroundView() {
            return backgroundView;
        }

        View getForegroundView() {
            return foregroundView;
        }
    }

}
