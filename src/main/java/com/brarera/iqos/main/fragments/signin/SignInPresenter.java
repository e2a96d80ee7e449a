package com.brarera.iqos.main.fragments.signin;

/**
 * Actions the sign-in view passes on: lifecycle callbacks and the sign-in click.
 */
public interface SignInPresenter {
    void onViewCreated();
    void onResume();
    void onPause();
    void handleSignIn();
}
