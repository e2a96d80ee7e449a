/*
 * Base for presenters whose view can supply its FragmentActivity. Helpers that need the activity
 * look it up through currentActivity() at the moment of the call and act only when it is non-null
 * and of the needed type. Calls made while the view is detached, or hosted by another activity
 * type, therefore do nothing. The helpers cover back handling, navigation events, toolbar icons,
 * UI-thread dispatch, enabling views and finding ready device connections.
 */
package com.brarera.iqos.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.annimon.stream.function.Consumer;
import io.reactivex.disposables.Disposable;

import com.brarera.iqos.helpers.TransitionAnimation;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.navigation.Navigator;
import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.activities.pre_sign_up.PreSignUpActivity;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;

public abstract class BasePresenter<T extends ActivityProvider> {

    private static final String TAG = "a";

    private final T view;

    public BasePresenter(T view) {
        this.view = view;
    }

    private boolean isDeviceReady(Connection connection) {
        return connection != null && connection.getState() == ConnectionState.STATE_READY_TO_USE;
    }

    protected void setToolbarListener(View.OnClickListener listener) {
        FragmentActivity activity = currentActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).setNavigationListener(listener);
        }
    }

    /**
     * Disabled views are also made non-clickable and drawn at half opacity; enabling restores full
     * opacity.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        if (enabled) {
            view.setEnabled(true);
            view.setClickable(true);
            view.setAlpha(1f);
        } else {
            view.setEnabled(false);
            view.setClickable(false);
            view.setAlpha(0.5f);
        }
    }

    /**
     * Runs the consumer with the activity only when one is attached.
     */
    protected void acceptActivity(Consumer<FragmentActivity> accept) {
        FragmentActivity activity = currentActivity();
        if (activity != null) {
            accept.accept(activity);
        }
    }

    public void goBack() {
        pressBack();
    }

    /**
     * If a BaseActivity's interceptBackPressed returns true, the press is consumed. Otherwise a
     * GlobalActivity has its navigation unlocked before the normal back handling runs.
     */
    public void pressBack() {
        Activity activity = currentActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                if (((BaseActivity) activity).interceptBackPressed()) return;
            }
            if (activity instanceof GlobalActivity) {
                ((GlobalActivity) activity).setNavigationLocked(false);
            }
            activity.onBackPressed();
        }
    }

    /**
     * Null is ignored. dispose() runs only when isDisposed() returns false.
     */
    protected void disposeQuietly(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * When no activity is attached the task is not run at all.
     */
    protected void runOnUi(Runnable task) {
        Activity activity = currentActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    /**
     * Passes a null animation; the event reaches only an activity that implements Navigator.
     */
    public void sendEvent(String screenName, String mediaPath, Bundle params) {
        sendEventWithCallback(screenName, mediaPath, params, null);
    }

    /**
     * The argument order changes here: navigateWithCallback takes params before mediaPath.
     */
    public void sendEventWithCallback(String screenName, String mediaPath, Bundle params, TransitionAnimation animation) {
        FragmentActivity activity = currentActivity();
        if (activity instanceof Navigator) {
            ((Navigator) activity).navigateWithCallback(screenName, params, mediaPath, animation);
        }
    }

    /**
     * Returns the manager's connection only when it is in STATE_READY_TO_USE. Any other state, or
     * no connection, gives null, so callers need only a null check.
     */
    protected Connection findConnection(ChargerDevice device) {
        Connection connection = DeviceConnectionManager.getInstance().getConnection(device);
        return !isDeviceReady(connection) ? null : connection;
    }

    /**
     * Only GlobalActivity and PreSignUpActivity accept the task, through runOnClick; for any other
     * activity the task is not run.
     */
    protected void runOnActivityUi(Runnable task) {
        FragmentActivity activity = currentActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).runOnClick(task);
        } else if (activity instanceof PreSignUpActivity) {
            ((PreSignUpActivity) activity).runOnClick(task);
        }
    }

    public void sendSimpleEvent(String screenName) {
        sendEvent(screenName, null, null);
    }

    public T getView() {
        return view;
    }

    /**
     * Resolved on every call rather than cached, so it reflects the view's current attachment.
     */
    protected FragmentActivity currentActivity() {
        return getView().getActivity();
    }

    /**
     * Null when no activity is attached.
     */
    protected FragmentManager currentFragmentManager() {
        return currentActivity() != null ? currentActivity().getSupportFragmentManager() : null;
    }

    protected void restartApp() {
        Activity activity = currentActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).restartApp();
        }
    }

    protected void showBackIcon() {
        Activity activity = currentActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).showBackIcon();
        }
    }

    protected void showHamburgerIcon() {
        Activity activity = currentActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).showHamburgerIcon();
        }
    }

    /**
     * Acts only when the view itself is a BaseFragment; other views are skipped.
     */
    protected void dispatchFragmentEvent() {
        if (getView() instanceof BaseFragment) {
            ((BaseFragment) getView()).handleFragmentEvent();
        }
    }
}
