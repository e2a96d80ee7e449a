package com.brarera.iqos.main.fragments.device.registration;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

/**
 * The view side of the registration screen, exposing the field that shows the status.
 */
public interface RegistrationView extends ViewContract {

    /**
     * Takes the view for displaying the device status.
     *
     * @return The view.
     */
    ConfigurableTextView getValueView();
}
