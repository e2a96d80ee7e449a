package com.brarera.iqos.main.fragments.signin;

import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

/**
 * Widgets the sign-in presenter reads and updates; the fragment returns null from each getter
 * until its layout is inflated.
 */
public interface SignInView extends ViewContract {
    ConfigurableEditText getLoginEdit();
    ConfigurableEditText getPasswordEdit();
    ImageView getPasswordLine();
    ConfigurableTextView getPasswordErrorText();


    ConfigurableTextView getLoginHint();
    ConfigurableTextView getLoginErrorText();
    ConfigurableTextView getPasswordHint();
    ImageView getLoginLine();

    ConfigurableButton getForgotPasswordButton();
    ConfigurableButton getSignUpButton();
    SwitchCompat getMobileIdSwitch();
    ConfigurableTextView getMobileIdTitle();

    ConfigurableTextView getSignInTitle();
}
