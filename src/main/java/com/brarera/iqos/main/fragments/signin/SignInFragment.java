package com.brarera.iqos.main.fragments.signin;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

/**
 * Sign-in screen; keeps the widgets, passes lifecycle events and clicks to the presenter, and the
 * presenter reaches the widgets through the SignInView getters.
 */
public class SignInFragment extends BaseFragment implements SignInView {

    private SignInPresenter presenter;

    /**
     * The presenter is built here, before any layout exists, so every widget getter returns null
     * until onCreateView has run.
     */
    public SignInFragment() {
        screenName = "SIGN_IN";
        presenter = new SignInPresenterImpl(this);
    }

    private ConfigurableEditText loginEdit;
    private ConfigurableEditText passwordEdit;

    private ConfigurableTextView loginHint;
    private ConfigurableTextView loginErrorText;
    private ConfigurableTextView passwordHint;
    private ConfigurableButton forgotPasswordButton;
    private ConfigurableButton signUpButton;
    private ConfigurableTextView mobileIdTitle;
    private ConfigurableTextView signInTitle;
    private ConfigurableButton signInButton;
    private RelativeLayout loginContainer;
    private RelativeLayout passwordContainer;
    private ImageView loginLine;
    private ImageView passwordLine;
    private ConfigurableTextView passwordErrorText;
    private SwitchCompat mobileIdSwitch;

    /**
     * Method-reference target for the sign-in button; the clicked view itself is not used.
     */
    private void onSignInClick(View view) {
        presenter.handleSignIn();
    }

    @Override
    public ConfigurableEditText getLoginEdit() {
        return loginEdit;
    }

    @Override
    public ConfigurableEditText getPasswordEdit() {
        return passwordEdit;
    }

    @Override
    public ImageView getPasswordLine() {
        return passwordLine;
    }

    @Override
    public ConfigurableTextView getPasswordErrorText() {
        return passwordErrorText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the view returned from onCreateView is added to the
        // container by the fragment framework.
        View view = inflater.inflate(R.layout.sign_in, container, false);

        loginContainer = (RelativeLayout)view.findViewById(R.id.login_container);
        loginHint = (ConfigurableTextView) view.findViewById(R.id.login_hint);
        loginEdit = (ConfigurableEditText) view.findViewById(R.id.login_edit);
        loginLine = (ImageView) view.findViewById(R.id.login_line);
        loginErrorText = (ConfigurableTextView) view.findViewById(R.id.login_error_text);

        passwordContainer = (RelativeLayout)view.findViewById(R.id.password_container);
        passwordHint = (ConfigurableTextView) view.findViewById(R.id.password_hint);
        passwordEdit = (ConfigurableEditText) view.findViewById(R.id.password_edit);
        passwordLine = (ImageView) view.findViewById(R.id.password_line);
        passwordErrorText = (ConfigurableTextView) view.findViewById(R.id.password_error_text);

        signInButton = (ConfigurableButton)view.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this::onSignInClick);

        forgotPasswordButton = (ConfigurableButton)view.findViewById(R.id.forgot_password_button);
        signUpButton = (ConfigurableButton)view.findViewById(R.id.sign_up_button);

        mobileIdSwitch = (SwitchCompat)view.findViewById(R.id.mobile_id_sw);
        mobileIdTitle = (ConfigurableTextView) view.findViewById(R.id.mobile_id_title);
        signInTitle = (ConfigurableTextView) view.findViewById(R.id.sign_in_title);

        // Must stay after all lookups so the presenter finds every widget field already set.
        presenter.onViewCreated();

        return view;
    }

    /**
     * The presenter pauses only after the fragment's own onPause has run.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * The presenter resumes only after the fragment's own onResume has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public ConfigurableTextView getLoginHint() {
        return loginHint;
    }

    @Override
    public ConfigurableTextView getLoginErrorText() {
        return loginErrorText;
    }

    @Override
    public ConfigurableTextView getPasswordHint() {
        return passwordHint;
    }

    @Override
    public ImageView getLoginLine() {
        return loginLine;
    }

    @Override
    public ConfigurableButton getForgotPasswordButton() {
        return forgotPasswordButton;
    }

    @Override
    public ConfigurableButton getSignUpButton() {
        return signUpButton;
    }

    @Override
    public SwitchCompat getMobileIdSwitch() {
        return mobileIdSwitch;
    }

    @Override
    public ConfigurableTextView getMobileIdTitle() {
        return mobileIdTitle;
    }

    @Override
    public ConfigurableTextView getSignInTitle() {
        return signInTitle;
    }
}
