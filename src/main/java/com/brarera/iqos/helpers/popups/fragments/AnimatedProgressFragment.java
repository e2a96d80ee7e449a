/*
 * Progress popup that can fade itself out and then dismiss. The factories store the key, the
 * determinate flag and the fade flag in the fragment arguments. onCreate reads the key and the
 * fade flag, while ProgressPopupFragment reads the determinate flag when it builds the dialog.
 * With the fade on, each resume starts an alpha animation whose end dismisses the popup.
 */
package com.brarera.iqos.helpers.popups.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class AnimatedProgressFragment extends ProgressPopupFragment{
    private boolean animateDismiss;
    private ObjectAnimator fadeAnimator;

    public static AnimatedProgressFragment createProgress(String key) {
        // Gives an indeterminate popup without fade-out.
        return createDeterminateProgress(key, false);
    }

    public static AnimatedProgressFragment createDeterminateProgress(String key, boolean isDeterminate) {
        return createAnimatedProgress(key, isDeterminate, false);
    }

    public static AnimatedProgressFragment createAnimatedProgress(String key, boolean isDeterminate, boolean animateFadeOut) {
        AnimatedProgressFragment fragment = new AnimatedProgressFragment();
        Bundle args = new Bundle();
        args.putString("KEY", key);
        // Read back in ProgressPopupFragment.onCreateDialog, not here.
        args.putBoolean("IS_DETERMINATE_PROGRESS", isDeterminate);
        args.putBoolean("IS_ANIMATE_DISSMISS", animateFadeOut);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("KEY");
            animateDismiss = args.getBoolean("IS_ANIMATE_DISSMISS", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Zero clears the window's enter and exit animations, so only the alpha fade below
            // affects the exit.
            window.setWindowAnimations(0);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animateDismiss) {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            if (window != null) {
                View mainContainer = window.getDecorView();
                if (mainContainer != null) {
                    // Waits 900 ms, then fades for 150 ms, so the popup is dismissed about 1050 ms
                    // after resuming.
                    fadeAnimator = ObjectAnimator.ofFloat(mainContainer, View.ALPHA, 1.0f, 0.0f);
                    fadeAnimator.setDuration(150L);
                    fadeAnimator.setStartDelay(900L);
                    fadeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // dismissPopup does nothing once the fragment has no FragmentManager.
                            dismissPopup();
                        }
                    });
                    fadeAnimator.start();
                }
            }
        }
    }
}
