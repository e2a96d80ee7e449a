package com.brarera.iqos.main.fragments.device.registration;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.store.PMIAPPM05578.R;

/**
 * The registration details screen.
 */
public class RegistrationFragment extends BaseFragment implements RegistrationView {

    /**
     * The presenter.
     */
    @NonNull
    RegistrationPresenter presenter = new RegistrationPresenterImpl(this);

    /**
     * The status view.
     */
    ConfigurableTextView valueView;

    /**
     * The unregister button.
     */
    ConfigurableButton unregisterButton;

    /**
     * Ctor with tracking information.
     */
    public RegistrationFragment() {
        // The name is set here so the screen is tracked under this name before any lifecycle
        // callback runs.
        super();

        screenName = "DEVICE_REGISTRATION_DETAILS";
    }

    /**
     * Handles the "unregister" event.
     */
    private void onUnregisterClick(@NonNull final View sender) {
        presenter.unregister();
    }

    /**
     * Handles the "back" event.
     */
    private void onBackClick(@NonNull final View sender) {
        presenter.pressBack();
    }

    /**
     * Attaches the list of click listeners to the view controls.
     */
    void bindListeners() {
        // Only the unregister button is bound here; the toolbar back action is wired in
        // onCreateView through setNavigationListener.
        unregisterButton.setOnClickListener(this::onUnregisterClick);
    }

    /**
     * Takes the view for displaying the device status.
     *
     * @return The view.
     */
    @NonNull
    @Override
    public ConfigurableTextView getValueView() {
        return valueView;
    }

    /**
     * Inflates the layout, binds the controls and sets up the toolbar.
     *
     * @param inflater           The {@link LayoutInflater} to inflate the layout.
     * @param container          The parent container.
     * @param savedInstanceState The latest serialized instance.
     * @return The inflated layout view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The fragment must be created with arguments holding a serializable "device". Without
        // arguments, getArguments() is null and this throws. Without the key, the presenter gets a
        // null device and the refresh in onResume fails.
        final DeviceInfo device = (DeviceInfo) getArguments().getSerializable("device");
        final View view = inflater.inflate(R.layout.registration, container, false);
        valueView = (ConfigurableTextView) view.findViewById(R.id.registration_value);
        unregisterButton = (ConfigurableButton) view.findViewById(R.id.unregister_button);

        setNavigationIcon(R.drawable.back);
        setNavigationListener(this::onBackClick);
        setBackDisabled(false);
        setToolbarTitle("DEVICE_ABOUT_TITLE");

        bindListeners();
        // The device is handed over only once the views are bound, so the refresh in onResume
        // finds both the device and the value view in place.
        presenter.setDevice(device);

        return view;
    }

    /**
     * Refreshes the values.
     */
    @Override
    public void onResume() {
        super.onResume();

        // This refresh runs on every resume, so the status shown always matches the device's
        // current status, including after an unregister elsewhere.
        presenter.refresh();
    }

    /**
     * The event handler.
     *
     * @param view               The root view
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
