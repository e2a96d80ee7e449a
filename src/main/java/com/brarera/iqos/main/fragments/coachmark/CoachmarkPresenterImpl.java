/*
 * Runs the coachmark's animations and its exit on the view it was built with. The settings stub
 * fades in over 1000 ms. On next it fades out over 250 ms, and only then does the swipe stub fade
 * in over 500 ms. Finishing pops the screen and records that the coachmark was shown.
 */
package com.brarera.iqos.main.fragments.coachmark;

import android.animation.Animator;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.events.CoachmarkDoneEvent;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.utils.DeviceManager;

public class CoachmarkPresenterImpl extends BasePresenter<CoachmarkView>
        implements CoachmarkPresenter {

    public CoachmarkPresenterImpl(CoachmarkView view) {
        super(view);
    }

    @Override
    public void showSettingsStub() {
        getView().getSettingsStub().setVisibility(View.VISIBLE);
        // Alpha is zeroed after the view is made visible, so the fade starts from fully
        // transparent rather than from whatever alpha the layout set.
        getView().getSettingsStub().setAlpha(0);
        getView().getSettingsStub().animate()
                .setDuration(1000)
                .alpha(1)
                .start();
    }

    @Override
    public void revealSwipeStub() {

        getView().getSettingsStub().animate()
                .setDuration(250)
                .alpha(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The swipe stub is made visible only here, after the settings stub has
                        // been set to GONE.
                        getView().getSettingsStub().setVisibility(View.GONE);
                        getView().getSwipeStub().setVisibility(View.VISIBLE);
                        getView().getSwipeStub().setAlpha(0);
                        getView().getSwipeStub().animate()
                                .setDuration(500)
                                .alpha(1)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

    }

    @Override
    public void finishCoachmark() {
        // The screen is popped first, then navigation is re-enabled, the shown flag stored and the
        // done event tracked; the last two run whether or not the activity is a GlobalActivity.
        currentFragmentManager().popBackStack();
        FragmentActivity activity = currentActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).setNavigationEnabled(true);
        }
        DeviceManager.getInstance().setDeviceCoachmarkShown(true);
        IQOSApplication.getInstance().getEventBus().track(new CoachmarkDoneEvent());
    }
}
