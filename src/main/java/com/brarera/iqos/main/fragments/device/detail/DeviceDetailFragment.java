/*
 * Shows the detail screen for one paired device: it inflates the device_detail_new layout once,
 * keeps references to its widgets, and exposes them through the DeviceDetailView getters so the
 * presenter can read and update them. Each user action is forwarded unchanged to the
 * DeviceDetailPresenter, which the constructor creates with this fragment as its view. The device
 * comes from the "device" argument and is handed to the presenter in onCreateView and again in
 * onResume, right before presenter.onStart. onPause saves the scroll offset and then calls
 * presenter.onStop, so the start and stop calls pair with the resume and pause cycle.
 */
package com.brarera.iqos.main.fragments.device.detail;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.obdefen.support.configurable.views.ConfigurableViewWithState;
import com.obdefen.support.configurable.views.SwitchWithTitle;
import com.brarera.iqos.main.fragments.ListItemFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.store.PMIAPPM05578.R;

/**
 * Every widget getter below returns null until onCreateView first inflates the layout, because the
 * widget fields are assigned only there.
 */
public class DeviceDetailFragment extends ListItemFragment implements DeviceDetailView {

    /**
     * Set from the fragment arguments in onCreateView and onResume. It keeps its previous value
     * when there are no arguments, and it becomes null when the arguments have no "device" entry.
     */
    private DeviceInfo device;
    /**
     * Created in the constructor, so it exists before any view does; the fragment instance keeps
     * it for its whole life.
     */
    private DeviceDetailPresenter presenter;

    private ConstraintLayout locateDeviceLayout;
    private ProgressBar locateDeviceProgress;
    private ConfigurableTextView locateDeviceDescription;
    private ConstraintLayout cleaningModLayout;
    private ProgressBar cleaningModProgress;
    private ConfigurableTextView cleaningModDescription;
    private LinearLayout editDeviceLayout;
    private ConfigurableTextView editDeviceDescription;
    private ConfigurableButton resetButton;
    private ConfigurableButton removeButton;
    private View chargerBatteryLayout;
    private ConfigurableButton pairButton;
    private ConfigurableButton qureButton;
    private ConfigurableButton aboutButton;

    private ConfigurableButton restoreDefaultsButton;
    private ConfigurableButton learnMoreButton;
    private View connectedCareLayout;

    private ConfigurableTextView chargerDisconnectedText;
    private ConfigurableTextView chargerBatteryText;
    private ConfigurableViewWithState chargerBatteryIcon;
    private LinearLayout holderStatusLayout;
    private ConfigurableTextView holderStatusText;
    private LinearLayout systemLayout;
    private ConfigurableTextView systemUpdateCount;
    private LinearLayout notificationsLayout;
    private ConfigurableTextView notificationCount;
    private LinearLayout heatingStatusLayout;
    private SwitchWithTitle preheatSwitch;
    private SwitchWithTitle heatSwitch;
    private SwitchWithTitle beginEndSwitch;
    private SwitchWithTitle endSwitch;
    private SwitchWithTitle vibrationSwitch;

    private ImageView closeButton;
    private NestedScrollView scrollView;
    private    ConfigurableTextView connectedCareStatus;
    private ConfigurableTextView nameText;
    private LinearLayout firmwareUpdateLayout;

    @Override
    public ConfigurableTextView getNameText() {
        return nameText;
    }

    @Override
    public LinearLayout getFirmwareUpdateLayout() {
        return firmwareUpdateLayout;
    }

    @Override
    public ConstraintLayout getLocateDeviceLayout() {
        return locateDeviceLayout;
    }

    @Override
    public ProgressBar getLocateDeviceProgress() {
        return locateDeviceProgress;
    }

    @Override
    public ConfigurableTextView getLocateDeviceDescription() {
        return locateDeviceDescription;
    }

    @Override
    public ConstraintLayout getCleaningModLayout() {
        return cleaningModLayout;
    }

    @Override
    public ProgressBar getCleaningModProgress() {
        return cleaningModProgress;
    }

    @Override
    public ConfigurableTextView getCleaningModDescription() {
        return cleaningModDescription;
    }

    @Override
    public LinearLayout getEditDeviceLayout() {
        return editDeviceLayout;
    }

    @Override
    public ConfigurableTextView getEditDeviceDescription() {
        return editDeviceDescription;
    }

    @Override
    public ConfigurableButton getResetButton() {
        return resetButton;
    }

    @Override
    public ConfigurableButton getRemoveButton() {
        return removeButton;
    }

    @Override
    public View getChargerBatteryLayout() {
        return chargerBatteryLayout;
    }

    @Override
    public ConfigurableButton getRestoreDefaultsButton() {
        return restoreDefaultsButton;
    }

    @Override
    public ConfigurableButton getLearnMoreButton() {
        return learnMoreButton;
    }

    @Override
    public ConfigurableButton getAboutButton() {
        return aboutButton;
    }

    @Override
    public View getConnectedCareLayout() {
        return connectedCareLayout;
    }

    @Override
    public ConfigurableTextView getConnectedCareStatus() {
        return connectedCareStatus;
    }

    @Override
    public ConfigurableButton getPairButton() {
        return pairButton;
    }

    @Override
    public ConfigurableButton getQureButton() {
        return qureButton;
    }

    @Override
    public ConfigurableTextView getChargerDisconnectedText() {
        return chargerDisconnectedText;
    }

    @Override
    public ConfigurableTextView getChargerBatteryText() {
        return chargerBatteryText;
    }
    @Override
    public ConfigurableViewWithState getChargerBatteryIcon() {
        return chargerBatteryIcon;
    }

    @Override
    public LinearLayout getHolderStatusLayout() {
        return holderStatusLayout;
    }

    @Override
    public ConfigurableTextView getHolderStatusText() {
        return holderStatusText;
    }

    @Override
    public LinearLayout getNotificationsLayout() {
        return notificationsLayout;
    }

    @Override
    public ConfigurableTextView getNotificationCount() {
        return notificationCount;
    }

    @Override
    public LinearLayout getSystemLayout() {
        return systemLayout;
    }

    @Override
    public ConfigurableTextView getSystemUpdateCount() {
        return systemUpdateCount;
    }

    @Override
    public LinearLayout getHeatingStatusLayout() {
        return heatingStatusLayout;
    }

    @Override
    public SwitchWithTitle getPreheatSwitch() {
        return preheatSwitch;
    }

    @Override
    public SwitchWithTitle getHeatSwitch() {
        return heatSwitch;
    }

    @Override
    public SwitchWithTitle getBeginEndSwitch() {
        return beginEndSwitch;
    }

    @Override
    public SwitchWithTitle getEndSwitch() {
        return endSwitch;
    }

    @Override
    public SwitchWithTitle getVibrationSwitch() {
        return vibrationSwitch;
    }

    /**
     * Sets the screen name inherited from ListItemFragment and builds the presenter. No views
     * exist yet, so at this point the presenter would get null from every getter of this view.
     */
    public DeviceDetailFragment() {
        screenName = "DEVICE_DETAIL";
        presenter = new DeviceDetailPresenterImpl(this);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cached inflated layout. Once it is set, later onCreateView calls return the same view tree
     * and skip the widget lookups and listener binding, so each listener is attached only once per
     * fragment instance.
     */
    private View rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The arguments are read outside the rootView check, so a reused view tree still gets the
        // current device.
        final Bundle args = getArguments();
        if (null != args) {
            device = (DeviceInfo) args.getSerializable("device");
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_detail_new, container, false);

            scrollView = rootView.findViewById(R.id.nestedScrollView);
            closeButton = rootView.findViewById(R.id.close);
            chargerDisconnectedText = rootView.findViewById(R.id.charger_status_disconnected_text);
            chargerBatteryText = rootView.findViewById(R.id.charger_battery_text);
            chargerBatteryIcon = rootView.findViewById(R.id.charger_battery_icon);
            chargerBatteryLayout = rootView.findViewById(R.id.charger_battery_layout);
            holderStatusLayout = rootView.findViewById(R.id.holder_status_layout);
            holderStatusText = rootView.findViewById(R.id.holder_status_text);
            systemLayout = rootView.findViewById(R.id.system_layout);
            systemUpdateCount = rootView.findViewById(R.id.system_update_count);
            notificationsLayout = rootView.findViewById(R.id.notifications_layout);
            notificationCount = rootView.findViewById(R.id.notification_count);
            heatingStatusLayout = rootView.findViewById(R.id.heating_status_layout);
            preheatSwitch = rootView.findViewById(R.id.heating_status_preheat);
            heatSwitch = rootView.findViewById(R.id.heating_status_heat);
            beginEndSwitch = rootView.findViewById(R.id.heating_status_begin_end);
            endSwitch = rootView.findViewById(R.id.heating_status_end);
            vibrationSwitch = rootView.findViewById(R.id.holder_charged_vibration_layout);
            locateDeviceLayout = rootView.findViewById(R.id.locate_device_layout);
            locateDeviceProgress = rootView.findViewById(R.id.locate_device_status_progress);
            locateDeviceDescription = rootView.findViewById(R.id.locate_device_description);
            cleaningModLayout = rootView.findViewById(R.id.cleaning_mod_layout);
            cleaningModProgress = rootView.findViewById(R.id.cleaning_mod_status_progress);
            cleaningModDescription = rootView.findViewById(R.id.cleaning_mod_description);
            editDeviceLayout = rootView.findViewById(R.id.edit_device_layout);
            editDeviceDescription = rootView.findViewById(R.id.edit_device_description);
            aboutButton = rootView.findViewById(R.id.device_about);
            resetButton = rootView.findViewById(R.id.device_reset);
            removeButton = rootView.findViewById(R.id.device_remove);
            pairButton = rootView.findViewById(R.id.device_pair);
            restoreDefaultsButton = rootView.findViewById(R.id.restore_heating_status_default_settings_button);
            qureButton = rootView.findViewById(R.id.device_qure);
            learnMoreButton = rootView.findViewById(R.id.device_learn_more);
            connectedCareLayout = rootView.findViewById(R.id.connected_care_layout);
            connectedCareStatus = rootView.findViewById(R.id.connected_care_current_status);
            nameText = rootView.findViewById(R.id.device_name);
            firmwareUpdateLayout = rootView.findViewById(R.id.firmware_update_layout);

            // Must run after all the lookups above, because it dereferences every widget field;
            // calling it earlier would throw a NullPointerException.
            bindClickListeners();
        }

        // Runs on every onCreateView, including when the cached view is returned. onResume calls
        // setDevice again with the device taken from the same arguments.
        presenter.setDevice(device);

        return rootView;
    }

    /**
     * Wires each widget to a small private handler that forwards to one presenter method. The four
     * heating switches and the vibration switch attach to the inner SwitchCompat returned by
     * getSwitchCompat, so the View passed on is that switch and not the SwitchWithTitle wrapper.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(this::onCloseClicked);
        systemLayout.setOnClickListener(this::onSystemClicked);
        // The system row and the firmware update row share one handler, so both call
        // presenter.openSystem.
        firmwareUpdateLayout.setOnClickListener(this::onSystemClicked);
        notificationsLayout.setOnClickListener(this::onNotificationsClicked);
        // The four heating switches all call presenter.onVibrationSwitchClicked; only the View
        // argument tells them apart.
        preheatSwitch.getSwitchCompat().setOnClickListener(this::onPreheatToggled);
        heatSwitch.getSwitchCompat().setOnClickListener(this::onHeatToggled);
        beginEndSwitch.getSwitchCompat().setOnClickListener(this::onBeginEndToggled);
        endSwitch.getSwitchCompat().setOnClickListener(this::onEndToggled);
        locateDeviceLayout.setOnClickListener(this::onLocateDeviceClicked);
        cleaningModLayout.setOnClickListener(this::onCleaningModeClicked);
        editDeviceLayout.setOnClickListener(this::onEditDeviceClicked);
        aboutButton.setOnClickListener(this::onAboutClicked);
        resetButton.setOnClickListener(this::onResetClicked);
        removeButton.setOnClickListener(this::onRemoveClicked);
        chargerDisconnectedText.setOnClickListener(this::onChargerStatusClicked);
        pairButton.setOnClickListener(this::onPairClicked);
        restoreDefaultsButton.setOnClickListener(this::onRestoreDefaultsClicked);
        qureButton.setOnClickListener(this::onQureClicked);
        // Unlike the heating switches, this switch goes to presenter.onHolderSwitchClicked.
        vibrationSwitch.getSwitchCompat().setOnClickListener(this::onVibrationToggled);
        learnMoreButton.setOnClickListener(this::onLearnMoreClicked);
        connectedCareLayout.setOnClickListener(this::onConnectedCareClicked);
    }

    private void onConnectedCareClicked(View view) {
        presenter.openConnectedCare();
    }

    private void onLearnMoreClicked(View view) {
        presenter.openHelp();
    }

    private void onVibrationToggled(View view) {
        presenter.onHolderSwitchClicked(view);
    }

    private void onQureClicked(View view) {
        presenter.chooseDevice();
    }

    private void onRestoreDefaultsClicked(View view) {
        presenter.restoreVibration();
    }

    private void onPairClicked(View view) {
        presenter.openPairing();
    }

    private void onChargerStatusClicked(View view) {
        presenter.openHelpReconnect();
    }

    private void onRemoveClicked(View view) {
        presenter.unpairDevice();
    }

    private void onResetClicked(View view) {
        presenter.resetDevice();
    }

    private void onAboutClicked(View view) {
        presenter.openAbout();
    }

    private void onEditDeviceClicked(View view) {
        presenter.editName();
    }

    private void onCleaningModeClicked(View view) {
        presenter.startCleaning();
    }

    private void onLocateDeviceClicked(View view) {
        presenter.openFindDevice();
    }

    private void onEndToggled(View view) {
        presenter.onVibrationSwitchClicked(view);
    }

    private void onBeginEndToggled(View view) {
        presenter.onVibrationSwitchClicked(view);
    }

    private void onHeatToggled(View view) {
        presenter.onVibrationSwitchClicked(view);
    }

    private void onPreheatToggled(View view) {
        presenter.onVibrationSwitchClicked(view);
    }

    private void onNotificationsClicked(View view) {
        presenter.openDeviceErrors();
    }

    private void onSystemClicked(View view) {
        presenter.openSystem();
    }

    private void onCloseClicked(View view) {
        presenter.onBackClicked();
    }


    /**
     * Vertical offset of scrollView, saved in onPause and reapplied in onResume. It starts at 0,
     * so the first resume scrolls to the top.
     */
    private int scrollPosition;

    @Override
    public void onPause() {
        super.onPause();
        // This offset can be reapplied later because rootView, and with it scrollView, is kept for
        // the life of the fragment instance.
        scrollPosition = scrollView.getScrollY();
        presenter.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the Y offset is restored and X is fixed at 0. For example, a screen paused at 640
        // px resumes with scrollTo(0, 640).
        scrollView.scrollTo(0, scrollPosition);
        // Re-reads the arguments so the presenter receives the device again before onStart. The
        // same null rules apply as in onCreateView.
        final Bundle args = getArguments();
        if (null != args) {
            device = (DeviceInfo) args.getSerializable("device");
        }

        presenter.setDevice(device);
        // onStart comes after setDevice, mirroring onPause, where onStop follows the scroll save.
        presenter.onStart();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
