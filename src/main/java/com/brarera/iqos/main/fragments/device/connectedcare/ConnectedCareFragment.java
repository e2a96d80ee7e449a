/*
 * Screen for one charger device's connected care, whose views the presenter fills and whose events
 * it handles. onCreateView inflates the layout and reads the device from the fragment arguments.
 * It passes the device to the presenter only when DeviceManager still lists it among known
 * devices. Click handlers and the pause and resume lifecycle calls are forwarded to the presenter.
 * The DeviceScreenView getters return null until onCreateView has looked up the views, and that
 * lookup happens after loadDevice.
 */
package com.brarera.iqos.main.fragments.device.connectedcare;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

public class ConnectedCareFragment extends BaseFragment implements DeviceScreenView {
    /**
     * Created in the constructor with this fragment as its view, so it exists before any lifecycle
     * callback runs.
     */
    private ConnectedCarePresenter presenter;

    private ConfigurableTextView descriptionText;
    private ConfigurableButton careButton;
    private ImageView imageContainer;
    private View careFlow;
    private View replaceFlow;
    private RecyclerView contactErrorsList;
    private ConfigurableButton inboxButton;

    public ConnectedCareFragment() {
        super();
        // Inherited field on BaseFragment that identifies this screen.
        this.screenName = "CONNECTED_CARE";
        presenter = new ConnectedCarePresenterImpl(this);
    }

    private void onInboxClicked(View view) {
        presenter.onInboxClick();
    }

    private void onCareButtonClicked(View view) {
        presenter.onCareClick();
    }

    private void onBackClicked(View view) {
        presenter.pressBack();
    }

    @Override
    public ConfigurableTextView getStatusText() {
        return descriptionText;
    }

    @Override
    public ConfigurableButton getPrimaryButton() {
        return careButton;
    }

    @Override
    public ImageView getDeviceImage() {
        return imageContainer;
    }

    @Override
    public View getHeaderView() {
        return careFlow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_connected_care, container, false);
        ChargerDevice device = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments the device stays null. Otherwise it is whatever castTo gives for
            // the "device" entry.
            device = ObjectUtils.castTo(bundle.getSerializable("device"), ChargerDevice.class);
        }
        initToolbar();
        // Only show the device if it is still among the known devices
        if (device != null && DeviceManager.getInstance().getKnownDevices().contains(device)) {
            // When the device is missing or no longer known, both the toolbar title and
            // presenter.loadDevice are skipped, and the screen stays unpopulated.
            setToolbarTitle(device.getName());
            presenter.loadDevice(device);
        }
        setToolbarIcon(R.drawable.back);
        setToolbarMenuVisible(false);
        // The toolbar back icon goes through the presenter rather than popping the fragment
        // directly.
        setToolbarIconClickListener(this::onBackClicked);
        descriptionText = (ConfigurableTextView) v.findViewById(R.id.care_description);
        careButton = (ConfigurableButton) v.findViewById(R.id.care_button);
        imageContainer = (ImageView) v.findViewById(R.id.image_container);
        careFlow = v.findViewById(R.id.care_flow);
        replaceFlow = v.findViewById(R.id.replace_flow);
        contactErrorsList = (RecyclerView) v.findViewById(R.id.contact_errors_list);
        inboxButton = (ConfigurableButton) v.findViewById(R.id.inbox_button);

        // Listeners can only be attached after findViewById, because the buttons are null before
        // that.
        careButton.setOnClickListener(this::onCareButtonClicked);
        inboxButton.setOnClickListener(this::onInboxClicked);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resume below, so the presenter sees each visibility change of the fragment.
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public View getFooterView() {
        // The view contract maps header to the care flow and footer to the replace flow.
        return replaceFlow;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return contactErrorsList;
    }

    @Override
    public ConfigurableButton getSecondaryButton() {
        return inboxButton;
    }
}
