/*
 * Builds the screen shown before sign-in with two buttons. Sign-in passes this fragment's own
 * arguments to the hosting activity's Navigator. Continue closes this screen when the host is
 * already GlobalActivity, and otherwise starts GlobalActivity and finishes the current activity.
 * The continue button is hidden whenever the config flag makes sign-in mandatory.
 */
package com.brarera.iqos.main.fragments.presignin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.navigation.Navigator;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

/**
 * The landing screen before sign-in: it opens SIGN_IN, or, while sign-in is not mandatory, lets
 * the user go on to the main shell without signing in.
 */
public class PreSignInFragment extends BaseFragment {

    public PreSignInFragment() {
        screenName = "PRE_SIGN_IN";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pre_sign_in, container, false);
        view.findViewById(R.id.sign_in_button).setOnClickListener(this::onSignInClick);
        View continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this::onContinueClick);
        continueButton.setVisibility(isSignInMandatory() ? View.GONE : View.VISIBLE);
        return view;
    }

    private static boolean isSignInMandatory() {
        // The flag is read from config on each call, so the click handler sees a value that
        // changed after the view was built.
        return ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SIGN_IN_MANDATORY");
    }

    private void onSignInClick(View view) {
        FragmentActivity activity = getActivity();
        // With no host, or a host that is not a Navigator, the tap does nothing.
        if (activity instanceof Navigator) {
            ((Navigator) activity).navigateTo("SIGN_IN", getArguments());
        }
    }

    private void onContinueClick(View view) {
        FragmentActivity activity = getActivity();
        // The mandatory check is repeated because the button's visibility was set only once, when
        // the view was created.
        if (activity == null || isSignInMandatory()) {
            return;
        }
        if (activity instanceof GlobalActivity) {
            closeScreen();
        } else {
            // Finishing the current activity takes it off the back stack, so pressing back from
            // the main shell does not lead here.
            activity.startActivity(new Intent(activity, GlobalActivity.class));
            activity.finish();
        }
    }
}
