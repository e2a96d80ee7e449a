/*
 * Validates the two sign-in fields, checks connectivity and only then posts a password-grant token
 * request, showing a progress popup while it runs. The request callback either stores the token,
 * credentials and first-login flag and routes onward, or reports the failure under the password
 * field or in a server-error popup. The progress field is shared between the request and the
 * lifecycle: whichever of openNextScreen, an error callback or onPause runs first dismisses it.
 */
package com.brarera.iqos.main.fragments.signin;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.token.LoginTokenRequest;
import com.brarera.iqos.helpers.webservices.token.TokenResponseHandler;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.FormLoginEvent;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.presenter.BasePresenter;

/**
 * Signs in with the login and password typed. Both must be filled; the token endpoint's password
 * grant then gives the user's token, which is stored with the credentials, and the screen named
 * in SCREEN_AFTER_SIGN_IN opens, else the main shell.
 */
class SignInPresenterImpl extends BasePresenter<SignInView> implements SignInPresenter {

    /**
     * Set only while a token request is in flight; dismissProgress resets it to null, so a second
     * dismissal does nothing.
     */
    private AnimatedProgressFragment progress;

    SignInPresenterImpl(SignInView view) {
        super(view);
    }

    @Override
    public void onViewCreated() {
        // Both error labels start hidden and only appear after a failed check or a rejected login.
        getView().getLoginErrorText().setVisibility(View.GONE);
        getView().getPasswordErrorText().setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        Bundle args = getView().getArguments();
        // The toolbar is changed only when the argument is present and the view is a BaseFragment;
        // otherwise it keeps its current state.
        if (args != null && args.containsKey("SING_IN_TOOLBAR_VISIBLE") && getView() instanceof BaseFragment) {
            ((BaseFragment) getView()).setToolbarVisible(args.getBoolean("SING_IN_TOOLBAR_VISIBLE"));
        }
    }

    @Override
    public void onPause() {
        // Dismissing on pause keeps the popup from outliving the screen; a late callback then
        // finds progress null.
        dismissProgress();
    }

    @Override
    public void handleSignIn() {
        // The login is trimmed but the password is not, so a login of only spaces counts as empty
        // while a password of spaces is accepted.
        final String login = getView().getLoginEdit().getText().toString().trim();
        final String password = getView().getPasswordEdit().getText().toString();
        // Both checks run before the test so both fields show their error at once, not just the
        // first.
        boolean loginFilled = checkFilled(login, getView().getLoginErrorText());
        boolean passwordFilled = checkFilled(password, getView().getPasswordErrorText());
        if (!loginFilled || !passwordFilled) {
            return;
        }
        // When offline, the request is never sent and the progress popup is not created.
        if (!ConnectivityReceiver.isConnected()) {
            PopupManager.showOfflineScenarios(currentActivity());
            return;
        }
        acceptActivity(activity -> requestToken(activity, login, password));
    }

    private boolean checkFilled(String value, ConfigurableTextView errorText) {
        if (value.isEmpty()) {
            showError(errorText, "SIGN_IN_EMPTY_FIELD_ERROR");
            return false;
        }
        errorText.setVisibility(View.GONE);
        return true;
    }

    private void showError(ConfigurableTextView errorText, String key) {
        errorText.setTextSaveStyle(ConfigManager.getInstance().getText(key));
        errorText.setVisibility(View.VISIBLE);
    }

    private void requestToken(FragmentActivity activity, String login, String password) {
        progress = AnimatedProgressFragment.createProgress("");
        progress.show(activity);
        new LoginTokenRequest(login, password, new BaseCallback() {
            @Override
            public void onSuccess(String response, int code) {
                super.onSuccess(response, code);
                // The token is saved before the credentials and the first-login flag, so the next
                // screen already finds it stored.
                TokenResponseHandler.saveToken(response);
                SettingsStore.getInstance().setCredentials(login, password);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("IS_FIRST_LOGIN_DONE", true).apply();
                AnalyticsTracker.getInstance().trackEvent(new FormLoginEvent(true));
                runOnUi(() -> openNextScreen(activity));
            }

            @Override
            public void onErrorResponse(String content, int code) {
                super.onErrorResponse(content, code);
                AnalyticsTracker.getInstance().trackEvent(new FormLoginEvent(false));
                runOnUi(() -> {
                    dismissProgress();
                    // A rejected login shows its message under the password field and leaves both
                    // fields as typed for another try.
                    showError(getView().getPasswordErrorText(), "SIGN_IN_WRONG_CREDENTIALS_ERROR");
                });
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                runOnUi(() -> {
                    dismissProgress();
                    PopupManager.showServerError(activity, null);
                });
            }
        }, activity).execute();
    }

    private void openNextScreen(FragmentActivity activity) {
        dismissProgress();
        Bundle args = getView().getArguments();
        String next = args != null ? args.getString("SCREEN_AFTER_SIGN_IN") : null;
        if (next != null) {
            Bundle extras = args.getBundle("EXTRA_BUNDLE");
            // EXTRA_BUNDLE, when present, is passed instead of the whole argument bundle.
            sendEvent(next, null, extras != null ? extras : args);
        } else {
            activity.startActivity(new Intent(activity, GlobalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // With CLEAR_TOP an existing GlobalActivity is brought forward, so finishing it here
            // would close the screen being opened.
            if (!(activity instanceof GlobalActivity)) {
                activity.finish();
            }
        }
    }

    private void dismissProgress() {
        if (progress != null) {
            progress.dismissPopup();
            progress = null;
        }
    }
}
