/*
 * Builds the profile settings list from configuration maps and shows it in a RecyclerView.
 * loadSettings gathers items from the screen's config section, a shared title-items section, an
 * optional legal-statement item, a language item and flag-gated dynamic items. It sorts them by
 * their type string, groups them by upper-cased category, and emits each configured header
 * followed by its items. The inner adapter turns String entries into header rows and maps into
 * switch, plain or two-text rows. Switch rows read and write stored preferences and rebind their
 * listener on every bind.
 */
package com.brarera.iqos.main.fragments.profile.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.google.gson.internal.LinkedTreeMap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.permissions.PermissionCallbackSetter;
import com.brarera.iqos.helpers.permissions.PermissionRequester;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static com.brarera.iqos.helpers.config.ObjectUtils.castTo;
import static com.brarera.iqos.helpers.config.ObjectUtils.toList;

/**
 * Holders are inner classes, so they reach currentActivity() and settingsConfig of this presenter
 * instance.
 */
class ProfileSettingsPresenterImpl extends BasePresenter<ProfileSettingsView> implements ProfileSettingsPresenter {
    /**
     * Config section for the view's screen name, replaced at the start of every loadSettings call
     * and read later by the holders for the shared SEPARATOR map.
     */
    private Map<String, Object> settingsConfig;

    ProfileSettingsPresenterImpl(ProfileSettingsView view) {
        super(view);
    }

    /**
     * Compares the String values under "type" lexicographically, so "LIST_ITEM" sorts before
     * "SWITCH"; every item must carry a String type, since a null on either side makes compareTo
     * throw NullPointerException.
     */
    private static int compareByType(LinkedTreeMap o1, LinkedTreeMap o2) {
        String type1 = (String) o1.get("type");
        String type2 = (String) o2.get("type");
        return type1.compareTo(type2);
    }

    /**
     * Installs a new adapter on each call, replacing any earlier one; when no activity is current
     * nothing is shown, because the inflater comes from the activity.
     */
    private void showSettingsList(List mSettingsList) {
        Activity context = currentActivity();
        if(context != null) {
            LayoutInflater inflater = context.getLayoutInflater();
            getView().getRecyclerView().setAdapter(new SettingsAdapter(inflater, mSettingsList));
        }
    }

    /**
     * Upper-cased category name mapped to its items in sorted order; cleared and refilled on each
     * loadSettings call, so it only reflects the latest load.
     */
    private HashMap<String, List<LinkedTreeMap>> sectionsByCategory = new HashMap<>();

    @Override
    public void loadSettings() {
        ConfigManager config = ConfigManager.getInstance();
        settingsConfig = config.getPopupSection(getView().getScreenName());
        String sectionWithTitleItemsKey = "SETTING_SCREEN_SETTINGS";
        // Without a section or an ITEMS list the method returns before touching sectionsByCategory
        // or the adapter, so any list already on screen stays as it was.
        if (settingsConfig == null) {
            return;
        }

        List<LinkedTreeMap> list = castTo(settingsConfig.get("ITEMS"), List.class);
        if (list == null) {
            return;
        }

        //Add first "hard" items from config
        List<Object> mSettingsList = new ArrayList<>(list);
        // Title items come from a separate top-level config value rather than this screen's
        // section, and are appended after the screen's own ITEMS.
        LinkedTreeMap<String, Object> section = (LinkedTreeMap<String, Object>)config.getRawValue(sectionWithTitleItemsKey);
        boolean isLegalStatementSectionLinkExist = false;
        if (section != null) {
            List<LinkedTreeMap<String, Object>> titleItems = (List<LinkedTreeMap<String, Object>>) section.get("ITEMS");
            if (titleItems != null) {
                for (LinkedTreeMap<String, Object> item : titleItems) {
                    // Any title item whose section_link is LEGAL_STATEMENTS, compared ignoring
                    // case, suppresses the ACCEPTED_TERMS_ITEM fallback added below.
                    if(item.containsKey("section_link") && "LEGAL_STATEMENTS".equalsIgnoreCase(castTo(item.get("section_link"), String.class))) {
                        isLegalStatementSectionLinkExist = true;
                    }
                    // The item's TITLE map is changed in place: entries from ITEMS_TITLE_SETTINGS
                    // in the PROFILE_SETTINGS popup section are put into it, so keys present in
                    // both take the localization values.
                    Map<String, String> title = castTo(item.get("TITLE"), Map.class);
                    if(title != null) {
                        Map<String, Object> profileSettings = config.getPopupSection("PROFILE_SETTINGS");
                        if(profileSettings != null) {
                            Map<String, String> titleLocalization = castTo(profileSettings.get("ITEMS_TITLE_SETTINGS"), Map.class);
                            if(titleLocalization != null) {
                                title.putAll(titleLocalization);
                            }
                        }
                    }
                }
                // Every title item is added, including those that link to legal statements.
                mSettingsList.addAll(titleItems);
            }
        }
        if(!isLegalStatementSectionLinkExist) {
            // Added only when no title item already links to legal statements and the screen
            // section defines this item as a LinkedTreeMap.
            LinkedTreeMap<String, Object> legalStatementItem = castTo(settingsConfig.get("ACCEPTED_TERMS_ITEM"), LinkedTreeMap.class);
            if(legalStatementItem != null) {
                mSettingsList.add(legalStatementItem);
            }
        }

        //add change language item if more than 1 language available
        Map<String, Object> countries = config.getSettingsMap();
        if(countries != null && countries.size() > 1) {
            Object countriesItem = settingsConfig.get("ITEM_CHANGE_LANGUAGE");
            // A value under ITEM_CHANGE_LANGUAGE that is not a LinkedTreeMap is skipped without
            // error.
            if(countriesItem instanceof LinkedTreeMap) {
                mSettingsList.add((LinkedTreeMap<String, Object>) countriesItem);
            }
        }

        //Add dynamic items and filter them according to settings flags
        List<Object> dynamicElements = castTo(settingsConfig.get("DYNAMIC_ITEMS"), List.class);
        if(dynamicElements != null && !dynamicElements.isEmpty()) {
            for (Object item : dynamicElements) {
                LinkedTreeMap<String, Object> element;
                if(item instanceof LinkedTreeMap) {
                    element = (LinkedTreeMap<String, Object>) item;
                    // Each dynamic item names a settings group and a value key, and isNestedTrue
                    // on that pair decides whether it is shown; entries that are not LinkedTreeMap
                    // are dropped.
                    if(config.isNestedTrue(element.get("settings_group_key"), element.get("settings_value_key"))) {
                        mSettingsList.add(element);
                    }
                }
            }
        }

        // Every entry is cast to LinkedTreeMap, so all sources must supply that type or a
        // ClassCastException follows. Collections.sort is stable, so items of equal type keep
        // insertion order: screen ITEMS, then title items, the legal and language items, then
        // dynamic ones.
        Collections.sort(mSettingsList, (o1, o2) -> {
            return compareByType((LinkedTreeMap) o1, (LinkedTreeMap) o2);
        });

        //Separate by categories
        sectionsByCategory.clear();
        for (Object obj: mSettingsList) {
            LinkedTreeMap<String, Object> element = (LinkedTreeMap<String, Object>)obj;
            // Items without a category go to PROFILE_SETTINGS_INFO; upper-casing lets "general"
            // and "GENERAL" share one bucket, so header names below must be upper case to match.
            String key = (String)element.get("category");
            if(key == null) {
                key = "PROFILE_SETTINGS_INFO";
            }
            //Capitalize all keys
            key = key.toUpperCase();
            // The first item of a category creates its list; later ones are appended, keeping the
            // sorted order within each category.
            if(sectionsByCategory.get(key) != null) {
                sectionsByCategory.get(key).add(element);
            } else {
                List<LinkedTreeMap> arr = new ArrayList<>();
                arr.add(element);
                sectionsByCategory.put(key, arr);
            }
        }
        mSettingsList.clear();
        // The headers list fixes both section order and which sections appear: a category not
        // named here is never shown, and a header whose bucket is empty is skipped. The list must
        // be non-null for the loop below.
        List<String> headers = toList(settingsConfig.get("PROFILE_SETTINGS_HEADERS"), String.class);
        List<Object> sortedElements = new LinkedList<>();
        for(String header: headers) {
            // The flattened result puts each header String before its items; for example headers
            // [A, B] with A holding x and y and B empty give [A, x, y].
            if(sectionsByCategory.get(header) != null) {
                sortedElements.add(header);
                sortedElements.addAll(sectionsByCategory.get(header));
            }
        }
        showSettingsList(sortedElements);
    }

    /**
     * Adapter over the flattened list of header Strings and item maps; it keeps the reference it
     * is given rather than copying the list.
     */
    private class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsItemHolder> {
        private LayoutInflater inflater;
        private List items;

        public SettingsAdapter(LayoutInflater inflater, List items) {
            // A null list shows no rows instead of failing later in getItemCount.
            if(items == null) {
                this.items = Collections.emptyList();
            } else {
                this.items = items;
            }
            this.inflater = inflater;
        }

        @Override
        public SettingsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Returns the holder for the type from getItemViewType; any other value, including -1 for
         * unrecognised entries, gets a holder over an empty View whose bindItem does nothing, so
         * such entries bind without error.
         */
        public SettingsItemHolder createItemHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: return new TextHeaderHolder(inflater.inflate(R.layout.profile_settings_header, parent, false));
                case 1: return new ListItemHolder(inflater.inflate(R.layout.profile_settings_list_item, parent, false));
                case 2: return new SwitchItemHolder(inflater.inflate(R.layout.profile_settings_switch_item, parent, false));
                case 3: return new TwoTextHolder(inflater.inflate(R.layout.profile_settings_two_text, parent, false));
            }
            return new SettingsItemHolder(new View(parent.getContext())) {
                @Override
                void bindItem(Object item) {
                }
            };
        }

        @Override
        public void onBindViewHolder(SettingsItemHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        public void bindItemHolder(SettingsItemHolder holder, int position) {
            if(holder != null) {
                // The raw list entry is passed as is; each holder casts it to the shape its view
                // type guarantees.
                holder.bindItem(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // View types: 0 header, 1 list item, 2 switch, 3 two-text item
        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if(item instanceof String) {
                return 0;
            } else if(item instanceof Map) {
                Map map = (Map)item;
                Object type = map.get("type");
                if(type instanceof String) {
                    switch((String)type) {
                        case "SWITCH": return 2;
                        // Only the LANGUAGE and COUNTRY subtypes select the two-text row; other
                        // LIST_ITEM subtypes or a missing subtype use the plain row. Type matching
                        // is case-sensitive.
                        case "LIST_ITEM":
                            String subtype = (String)map.get("subtype");
                            if(subtype != null && (subtype.equals("LANGUAGE") || subtype.equals("COUNTRY"))) {
                                    return 3;
                            }
                            return 1;
                    }
                }
            }
            // Reached for non-String, non-Map entries, maps without a String type, or types other
            // than SWITCH and LIST_ITEM.
            return -1;
        }

        /**
         * Each subclass finds its child views once in its constructor and fills them for each
         * entry in bindItem.
         */
        public abstract class SettingsItemHolder extends RecyclerView.ViewHolder {
            public SettingsItemHolder(View itemView) {
                super(itemView);
            }
            abstract void bindItem(Object item);
        }

        /**
         * Row with title, optional description, switch and separator; the switch's tag, taken from
         * the item's key, decides which stored preference it shows and updates.
         */
        public class SwitchItemHolder extends SettingsItemHolder {
            ConfigurableTextView titleView;
            ConfigurableTextView descriptionView;
            SwitchCompat switchView;
            ConfigurableImageView separatorView;

            SwitchItemHolder(View itemView) {
                super(itemView);
                titleView = (ConfigurableTextView) itemView.findViewById(R.id.switch_title);
                descriptionView = (ConfigurableTextView) itemView.findViewById(R.id.switch_description);
                switchView = (SwitchCompat) itemView.findViewById(R.id.switch_element);
                separatorView = (ConfigurableImageView) itemView.findViewById(R.id.item_separator);
            }

            @SuppressLint("MissingPermission")
            @SuppressWarnings("MissingPermission")
            private void updateSwitchState() {
                switchView.setOnCheckedChangeListener(null);
                // The touch ID switch is synced with the stored value only on API 23 or later,
                // with fingerprint permission granted and fingerprint hardware detected.
                if ("touch_id_switch".equals(switchView.getTag())) {
                    Activity context = currentActivity();
                    if(context != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                                    switchView.setChecked(SettingsStore.getInstance().isTouchIdEnabled());
                                }
                            }
                        }

                    }
                }

                // Each notification switch mirrors one SettingsStore flag and writes the new value
                // back when toggled.
                if ("switch_show_battery_notification".equals(switchView.getTag())) {
                    switchView.setChecked(SettingsStore.getInstance().isBatteryNotificationEnabled());
                    switchView.setOnCheckedChangeListener((compoundButton, enabled) -> onBatteryNotificationChanged(compoundButton, enabled));
                }
                if ("switch_show_error_notification".equals(switchView.getTag())) {
                    switchView.setChecked(SettingsStore.getInstance().isErrorNotificationEnabled());
                    switchView.setOnCheckedChangeListener((compoundButton, enabled) -> onErrorNotificationChanged(compoundButton, enabled));
                }
                if ("switch_show_holder_charged_notification".equals(switchView.getTag())) {
                    switchView.setChecked(SettingsStore.getInstance().isHolderChargedNotificationEnabled());
                    switchView.setOnCheckedChangeListener((compoundButton, enabled) -> onHolderChargedChanged(compoundButton, enabled));
                }
                if ("switch_show_holder_charging_problem_notification".equals(switchView.getTag())) {
                    switchView.setChecked(SettingsStore.getInstance().isHolderChargingProblemNotificationEnabled());
                    switchView.setOnCheckedChangeListener((compoundButton, enabled) -> onChargingProblemChanged(compoundButton, enabled));
                }
                // Looks for the TERMS_SUMMARY checkbox keyed is_device_data_sending_enabled and
                // takes the key of its CLICKABLE_TEXT maps; with several maps the last one wins. A
                // found key routes toggles through the terms flow.
                if ("switch_send_device_data".equals(switchView.getTag())) {
                    switchView.setChecked(SettingsStore.getInstance().isDeviceDataSendingEnabled());
                    String key = null;
                    Map legalStatements = ConfigManager.getInstance().getSectionMap("TERMS_SUMMARY");
                    if (legalStatements != null) {
                        ArrayList<LinkedTreeMap<String, Object>> checkboxes = castTo(legalStatements.get("CHECKBOXES"), ArrayList.class);
                        if (checkboxes != null) {
                            for (LinkedTreeMap<String, Object> checkBox : checkboxes) {
                                if ("is_device_data_sending_enabled".equals(checkBox.get("key"))) {
                                    if (checkBox.containsKey("CLICKABLE_TEXT")) {
                                        ArrayList clickableTexts = castTo(checkBox.get("CLICKABLE_TEXT"), ArrayList.class);
                                        if (clickableTexts != null) {
                                            for (Object clickableText : clickableTexts) {
                                                Map text = castTo(clickableText, Map.class);
                                                if (text != null) {
                                                    key = castTo(text.get("key"), String.class);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Copied into a final local so the lambda can capture it.
                    final String finalKey = key;
                    switchView.setOnCheckedChangeListener((compoundButton, checked) -> onSendDeviceDataChanged(finalKey, compoundButton, checked));
                }
                if ("switch_send_ga_data".equals(switchView.getTag())) {
                    switchView.setChecked(SettingsStore.getInstance().isGaDataSendingEnabled());
                    switchView.setOnCheckedChangeListener((compoundButton, enabled) -> onGaDataChanged(compoundButton, enabled));
                }
                if ("switch_save_last_known_location".equals(switchView.getTag())) {
                    final Activity context = currentActivity();
                    if(context != null) {
                        // Tracking is turned off when either location permission is missing,
                        // before the switch reads the tracking state.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            DeviceManager.getInstance().setKeepTrackingLocation(false);
                        }
                    }
                    switchView.setChecked(DeviceManager.getInstance().isTrackingLocation());
                    // The activity captured here may be null; the handler then ignores the toggle.
                    switchView.setOnCheckedChangeListener((compoundButton, enabled) -> onLocationSwitchChanged(context, compoundButton, enabled));
                }
            }

            /**
             * With both location permissions granted the chosen value is stored at once. Otherwise
             * tracking is disabled and a popup is shown whose negative action requests both
             * permissions; the callback receives the permissions that were not granted.
             */
            private void onLocationSwitchChanged(Activity context, CompoundButton compoundButton, boolean isChecked) {
                if (context != null) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        DeviceManager.getInstance().setKeepTrackingLocation(false);
                        PopupManager.showPopup(currentActivity(), "LOCATION_NEEDED_LAST_KNOWN_LOCATION_POPUP", "",
                                new NegativeClickListener() {
                                    @Override
                                    public void negativeClick() {
                                        List<String> requestedPermissions = new ArrayList<>();
                                        requestedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                        requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                        // The activity is cast to PermissionCallbackSetter, so the
                                        // hosting activity must implement it or a
                                        // ClassCastException is thrown.
                                        new PermissionRequester((PermissionCallbackSetter) context)
                                                .setOptionalPermissions(requestedPermissions)
                                                .setSuccessCallback(result -> this.onPermissionResult(isChecked, result))
                                                .requestRequiredPermissions();
                                    }

                                    private void onPermissionResult(boolean enabled, List<String> notGrantedPermissions) {
                                        // An empty list means both permissions were granted, so
                                        // the value chosen on the first toggle is applied.
                                        if (notGrantedPermissions.isEmpty()) {
                                            DeviceManager.getInstance().setKeepTrackingLocation(enabled);
                                        } else {
                                            // The listener is detached while the switch is reset
                                            // from the stored tracking state, then replaced with
                                            // one that repeats the permission request; that
                                            // request reuses the isChecked captured from the first
                                            // toggle, not the new switch value.
                                            switchView.setOnCheckedChangeListener(null);
                                            DeviceManager.getInstance().setKeepTrackingLocation(false);
                                            switchView.setChecked(DeviceManager.getInstance().isTrackingLocation());
                                            switchView.setOnCheckedChangeListener((compoundButton1, enabledInner) -> onSwitchToggled(compoundButton1, enabledInner));
                                        }
                                    }

                                    private void onSwitchToggled(CompoundButton compoundButton, boolean isChecked) {
                                        this.negativeClick();
                                    }
                                });
                    } else {
                        DeviceManager.getInstance().setKeepTrackingLocation(isChecked);
                    }
                }
            }

            private void onGaDataChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsStore.getInstance().setGaDataSendingEnabled(isChecked);
            }

            /**
             * With a terms key, acceptTerms receives two callbacks, the first storing the new
             * value and the second reverting the switch; without a key the value is stored
             * directly.
             */
            private void onSendDeviceDataChanged(String key, CompoundButton compoundButton, boolean isChecked) {
                if (key != null) {
                    SettingsStore.getInstance().acceptTerms(key, currentActivity(), () -> applySwitchValue(isChecked), ()-> revertSwitchState(isChecked), isChecked);

                } else {
                    SettingsStore.getInstance().setDeviceDataSendingEnabled(isChecked);
                }
            }

            /**
             * Detaches the listener, flips the switch back, then rebinds through
             * updateSwitchState, which reads the stored value again and reinstalls the listener,
             * so the stored value is what finally shows.
             */
            private void revertSwitchState(boolean isChecked) {
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(!isChecked);
                updateSwitchState();
            }

            private void onChargingProblemChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsStore.getInstance().setHolderChargingProblemNotificationEnabled(isChecked);
            }

            /**
             * Success callback for acceptTerms; the value is stored only after the terms step
             * completes.
             */
            private void applySwitchValue(boolean isChecked) {
                SettingsStore.getInstance().setDeviceDataSendingEnabled(isChecked);
            }

            private void onHolderChargedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsStore.getInstance().setHolderChargedNotificationEnabled(isChecked);
            }

            private void onErrorNotificationChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsStore.getInstance().setErrorNotificationEnabled(isChecked);
            }

            private void onBatteryNotificationChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsStore.getInstance().setBatteryNotificationEnabled(isChecked);
            }

            @Override
            public void bindItem(Object item) {
                // The tag must be set before updateSwitchState runs, since that method selects the
                // preference by tag.
                Map element = (Map) item;

                Object title = element.get("TITLE");
                if (title instanceof Map) {
                    titleView.setMap((Map) title);
                }
                Object description = element.get("DESCRIPTION");
                if (description instanceof Map) {
                    descriptionView.setMap((Map) description);
                }
                // GONE rather than INVISIBLE, so rows without description text take no vertical
                // space.
                if(descriptionView.getText().length() > 0) {
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }

                Object tag = element.get("key");
                if (tag instanceof String) {
                    switchView.setTag(tag);
                }

                // SEPARATOR comes from the screen section, so every row shares one separator
                // style.
                Object separator = settingsConfig.get("SEPARATOR");
                if (separator instanceof Map) {
                    separatorView.setControlMap((Map) separator);
                }
                updateSwitchState();
            }
        }

        /**
         * Tappable row with title, optional description, arrow and separator; its tap action comes
         * from config or from a named custom action.
         */
        public class ListItemHolder extends SettingsItemHolder {
            ConfigurableTextView titleView;
            ConfigurableTextView descriptionView;
            View rootView;
            ConfigurableImageView arrowView;
            ConfigurableImageView separatorView;

            ListItemHolder(View itemView) {
                super(itemView);
                titleView = (ConfigurableTextView) itemView.findViewById(R.id.item_title);
                descriptionView = (ConfigurableTextView) itemView.findViewById(R.id.item_description);
                rootView = itemView.findViewById(R.id.item_root);
                arrowView = (ConfigurableImageView) itemView.findViewById(R.id.detail_image);
                separatorView = (ConfigurableImageView) itemView.findViewById(R.id.item_separator);
            }

            /**
             * Opens the system app-details screen for this app;
             * ACTION_APPLICATION_DETAILS_SETTINGS takes a package: URI naming the target package.
             */
            private void openAppSettings(View view) {
                Activity activity = currentActivity();
                if (activity != null) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
            }

            @Override
            public void bindItem(Object item) {
                Map element = (Map) item;

                Object title = element.get("TITLE");
                if (rootView != null) {
                    String action = (String) element.get("custom_action");
                    // Without custom_action, ConfigManager binds the click from the item map;
                    // notification_settings opens the app settings screen, and any other value
                    // sets no listener here.
                    if(action == null) {
                        ConfigManager.getInstance().bindClickAction(rootView, element);
                    } else {
                        switch (action) {
                            case "notification_settings": {
                                rootView.setOnClickListener(v -> openAppSettings(v));
                                break;
                            }
                        }
                    }
                }
                if (title instanceof Map) {
                    titleView.setMap((Map) title);
                }
                Object description = element.get("DESCRIPTION");
                if (description instanceof Map) {
                    descriptionView.setMap((Map) description);
                }
                if(descriptionView.getText().length() > 0) {
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }

                Object arrowImage = element.get("ARROW");
                if (arrowImage instanceof Map) {
                    arrowView.setControlMap((Map) arrowImage);
                }

                Object separator = settingsConfig.get("SEPARATOR");
                if (separator instanceof Map) {
                    separatorView.setControlMap((Map) separator);
                }
            }
        }

        /**
         * Header row: the inflated view itself is the text view.
         */
        public class TextHeaderHolder extends SettingsItemHolder {
            ConfigurableTextView titleView;

            TextHeaderHolder(View itemView) {
                super(itemView);
                titleView = (ConfigurableTextView) itemView;
            }

            @Override
            public void bindItem(Object item) {
                // The header String, such as PROFILE_SETTINGS_INFO for uncategorised items, is
                // used as a config text key rather than shown verbatim.
                titleView.setTextSaveStyle(ConfigManager.getInstance().getText(item.toString()));
            }
        }

        /**
         * Row with a title and a current value for the LANGUAGE and COUNTRY subtypes; the
         * configured value is replaced by the stored name when one exists.
         */
        public class TwoTextHolder extends SettingsItemHolder {
            ConfigurableTextView titleView;
            ConfigurableTextView valueView;
            View rootView;

            TwoTextHolder(View itemView) {
                super(itemView);
                titleView = (ConfigurableTextView) itemView.findViewById(R.id.title);
                valueView = (ConfigurableTextView) itemView.findViewById(R.id.value);
                rootView = itemView.findViewById(R.id.item_root);
            }

            @Override
            public void bindItem(Object item) {
                Map element = (Map) item;

                Object title = element.get("TITLE");
                if (title instanceof Map) {
                    titleView.setMap((Map) title);
                }
                Object value = element.get("VALUE");
                valueView.setMap((Map) value);

                // Only LANGUAGE and COUNTRY subtypes reach this holder, so subtype is non-null
                // here; when no name is stored, the configured VALUE text stays.
                if (element.get("subtype").equals("LANGUAGE")) {
                    String currentLanguage = SettingsStore.getInstance().getLanguageName();
                    if (currentLanguage != null) {
                        valueView.setTextSaveStyle(currentLanguage.toUpperCase());
                    }
                } else if(element.get("subtype").equals("COUNTRY")) {
                    String currentCountry = SettingsStore.getInstance().getCountryName();
                    if (currentCountry != null) {
                        valueView.setTextSaveStyle(currentCountry.toUpperCase());
                    }
                }

                if (rootView != null) {
                    // Tap handling comes from the item map through bindClickAction.
                    ConfigManager.getInstance().bindClickAction(rootView, element);
                }
            }
        }
    }
}
