/*
 * Runs the find-device screen for a ChargerDevice. A tap sends VibrationCommand.START with value
 * 30 over the device connection and, once the device confirms, fades the screen into its finding
 * state. A second tap sends STOP and fades back to idle. Two fields track the state: vibrating
 * follows what was requested, and animationState follows what the screen shows; resume reads both
 * to restore the right look. Driver callbacks move their work to the UI thread, and a main-looper
 * handler resets to idle 30 s after a confirmed start. Leaving the screen or unplugging the device
 * stops vibration first, then goes back.
 */
package com.brarera.iqos.main.fragments.finddevice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.sdk.callback.CommandCallback;
import com.brarera.iqossdk.sdk.scp.status.VibrationCommand;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;

public class FindDevicePresenterImpl extends BasePresenter<FindDeviceView> implements FindDevicePresenter {
    // -1 before any animation, 1 idle, 2 finding
    private int animationState = -1;
    /**
     * Set by setDevice through ObjectUtils.castTo; when it is null, resume leaves the screen.
     */
    private ChargerDevice device;
    /**
     * Set as soon as a start is requested, before the device confirms it. Cleared when a stop is
     * sent, when the start fails, or after the 30 s reset.
     */
    private boolean vibrating;
    /**
     * The same instance is added in resume and removed in stop, so the removal finds the object
     * that was registered.
     */
    private UnplugHandler unplugListener = new UnplugHandler();
    /**
     * Holds the pending 30 s reset, so a stop or a new start drops the earlier one.
     */
    private final Handler resetHandler = new Handler(Looper.getMainLooper());

    FindDevicePresenterImpl(FindDeviceView view) {
        super(view);
    }

    @Override
    public void stop() {
        if (device != null) {
            DeviceConnectionManager.getInstance().removePlugStateCallback(device, unplugListener);
        }
        // Passes null where resume passed pressBack.
        runOnActivityUi((Runnable) null);
    }

    @Override
    public void setDevice(DeviceInfo deviceInfo) {
        this.device = ObjectUtils.castTo(deviceInfo, ChargerDevice.class);
    }

    @Override
    public void resume() {
        // Hands pressBack to runOnActivityUi; stop and the final branch of pressBack later pass
        // null there.
        runOnActivityUi(this::pressBack);

        if (device != null) {
            DeviceConnectionManager.getInstance().addPlugStateCallback(device, unplugListener);
            // On the first resume animationState is -1 and vibrating is false, so animateToIdle
            // runs its full fade; coming back while a start is pending or finding is shown keeps
            // the finding look.
            if (!vibrating && animationState != 2) {
                animateToIdle();
            } else {
                animateToFinding();
            }
        } else {
            // No usable device: leave at once.
            pressBack();
        }
    }

    @Override
    public void toggleVibrate() {
        // Re-enabled only when a fade-in ends or resetAfterFailedStart runs, which blocks repeated
        // taps while a command is in flight.
        getView().getActionButton().setEnabled(false);
        if (!vibrating) {
            AnalyticsTracker.getInstance().logEvent("deviceVibrate", null);

            // pressBack and resume read this flag, so leaving before the device replies still
            // sends a stop.
            vibrating = true;
            sendVibrateOn();
            // Starts at once; animateToFinding later plays it only if it isn't already running,
            // and a failed start rewinds it to frame 0.
            getView().getAnimation().playAnimation();
        } else {
            stopVibrate();
        }
        // Stays visible until the next fade-out starts or a failed start hides it.
        getView().getStatusIndicator().setVisibility(View.VISIBLE);
    }

    @Override
    public void pressBack() {
        // While vibrating, leaving first sends stop and calls back here once the device answers
        // (or at once with no connection). vibrating is cleared before that, so the second pass
        // takes the else branch.
        if (vibrating) {
            getView().getStatusIndicator().setVisibility(View.VISIBLE);
            sendVibrateOff(this::pressBack);
        } else {
            runOnActivityUi((Runnable) null);
            super.pressBack();
        }
    }

    /**
     * Clears the flag and any pending 30 s reset before sending, so the reset can't fire after a
     * stop.
     */
    private void sendVibrateOff(final Runnable onFinished) {
        vibrating = false;
        resetHandler.removeCallbacksAndMessages(null);

        Connection connection = findConnection(device);
        if (connection != null) {
            connection.getDriver().sendCommand(new CommandCallback() {

                @Override
                public void onError() {
                    // A failed stop is handled like a successful one, so the screen still goes
                    // idle or leaves.
                    onSuccess();
                }

                // A given follow-up, such as pressBack when leaving, runs instead of the idle
                // animation.
                @Override
                public void onSuccess() {
                    if (onFinished != null) {
                        runOnUi(onFinished);
                    } else {
                        runOnUi(FindDevicePresenterImpl.this::animateToIdle);
                    }
                }
            }, new VibrationCommand(VibrationCommand.STOP, (short) 0));
        } else {
            // Without a connection the same follow-up is posted to the main looper, so a pressBack
            // follow-up runs after the current call returns rather than inside it.
            new Handler(Looper.getMainLooper()).post(onFinished != null ? onFinished : this::animateToIdle);
        }
    }

    /**
     * Sends the start command; on success the screen goes to finding, and on an error or with no
     * connection resetAfterFailedStart undoes what toggleVibrate set.
     */
    private void sendVibrateOn() {
        Connection connection = findConnection(device);
        if (connection != null) {
            connection.getDriver().sendCommand(new CommandCallback() {

                @Override
                public void onError() {
                    runOnUi(FindDevicePresenterImpl.this::resetAfterFailedStart);
                }

                @Override
                public void onSuccess() {
                    runOnUi(this::startFinding);
                    // Returns to idle after 1000 * 30L = 30 000 ms on the main looper, unless a
                    // stop is sent first.
                    resetHandler.removeCallbacksAndMessages(null);
                    resetHandler.postDelayed(
                            this::resetToIdle, 1000 * 30L
                    );
                }

                private void startFinding() {
                    animateToFinding();
                }

                // Runs through resetHandler on the main looper; animationState is 1 after
                // animateToIdle either way, and clearing vibrating makes the next tap send a
                // start, not a stop.
                private void resetToIdle() {
                    animateToIdle();
                    animationState = 1;
                    vibrating = false;
                }
            }, new VibrationCommand(VibrationCommand.START, (short) 30));
        } else {
            new Handler(Looper.getMainLooper()).post(this::resetAfterFailedStart);
        }
    }

    /**
     * Undoes a start that didn't happen: clears the flag, hides the indicator, rewinds the Lottie
     * animation to frame 0 and re-enables the button. animationState stays as it was, since no
     * fade to finding began.
     */
    private void resetAfterFailedStart() {
        vibrating = false;
        getView().getStatusIndicator().setVisibility(View.INVISIBLE);
        if (getView().getAnimation().isAnimating()) {
            getView().getAnimation().cancelAnimation();
            getView().getAnimation().setFrame(0);
        }
        getView().getActionButton().setEnabled(true);
    }

    private void stopVibrate() {
        sendVibrateOff(null);
    }

    private void animateToFinding() {
        // Returns early when finding is already shown, so a second call, such as resume followed
        // by a start reply, doesn't replay the fade.
        if (animationState == 2) {
            return;
        }

        // Set before the 400 ms fades run, so a call made during the fade already sees the new
        // state.
        animationState = 2;

        // Fades title, button and description from 1 to 0 over 400 ms, swaps them to the finding
        // text keys at the end, then fades them back in over another 400 ms, about 800 ms in all.
        AnimatorSet fadeOut = new AnimatorSet();
        fadeOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                getView().getStatusIndicator().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getView().getTitle().setTextSaveStyle("FIND_DEVICE_FINDING_TITLE");
                getView().getActionButton().setTextSaveStyle("FIND_DEVICE_STOP_BUTTON");
                getView().getDescription().setTextSaveStyle("FIND_DEVICE_FINDING_DESCRIPTION");

                if (!getView().getAnimation().isAnimating()) {
                    getView().getAnimation().playAnimation();
                }

                // Checked marks the finding state; animateToIdle sets it back to false.
                getView().getActionButton().setChecked(true);

                AnimatorSet fadeIn = new AnimatorSet();
                fadeIn.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Re-enables the button that toggleVibrate disabled, once the new texts
                        // are fully visible.
                        getView().getActionButton().setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
                fadeIn.setDuration(400).playTogether(
                        ObjectAnimator.ofFloat(getView().getTitle(), View.ALPHA.getName(), 0f, 1f),
                        ObjectAnimator.ofFloat(getView().getActionButton(), View.ALPHA.getName(), 0f, 1f),
                        ObjectAnimator.ofFloat(getView().getDescription(), View.ALPHA.getName(), 0f, 1f)
                );
                fadeIn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOut.setDuration(400).playTogether(
                ObjectAnimator.ofFloat(getView().getTitle(), View.ALPHA.getName(), 1f, 0f),
                ObjectAnimator.ofFloat(getView().getActionButton(), View.ALPHA.getName(), 1f, 0f),
                ObjectAnimator.ofFloat(getView().getDescription(), View.ALPHA.getName(), 1f, 0f)
        );
        fadeOut.start();
    }

    /**
     * Mirrors animateToFinding with the idle text keys: it returns early if idle is already shown,
     * and it stops the Lottie animation at frame 0 instead of playing it.
     */
    private void animateToIdle() {
        if (animationState == 1) {
            return;
        }

        animationState = 1;

        AnimatorSet fadeOut = new AnimatorSet();
        fadeOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                getView().getStatusIndicator().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getView().getTitle().setTextSaveStyle("FIND_DEVICE_TITLE");
                getView().getActionButton().setTextSaveStyle("FIND_DEVICE_ACTIVE_BUTTON");
                getView().getDescription().setTextSaveStyle("FIND_DEVICE_DESCRIPTION");

                if (getView().getAnimation().isAnimating()) {
                    getView().getAnimation().cancelAnimation();
                    getView().getAnimation().setFrame(0);
                }

                getView().getActionButton().setChecked(false);

                AnimatorSet fadeIn = new AnimatorSet();
                fadeIn.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getView().getActionButton().setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
                fadeIn.setDuration(400).playTogether(
                        ObjectAnimator.ofFloat(getView().getTitle(), View.ALPHA.getName(), 0f, 1f),
                        ObjectAnimator.ofFloat(getView().getActionButton(), View.ALPHA.getName(), 0f, 1f),
                        ObjectAnimator.ofFloat(getView().getDescription(), View.ALPHA.getName(), 0f, 1f)
                );
                fadeIn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOut.setDuration(400).playTogether(
                ObjectAnimator.ofFloat(getView().getTitle(), View.ALPHA.getName(), 1f, 0f),
                ObjectAnimator.ofFloat(getView().getActionButton(), View.ALPHA.getName(), 1f, 0f),
                ObjectAnimator.ofFloat(getView().getDescription(), View.ALPHA.getName(), 1f, 0f)
        );
        fadeOut.start();
    }

    /**
     * Registered in resume and removed in stop.
     */
    private class UnplugHandler implements DeviceConnectionManager.PlugStateCallback {

        @Override
        public void onPlugStateChanged(BatteryEvent.BatteryState batteryState) {
            // Only UNPLUGGED is handled. pressBack runs at once and sends its own stop if vibrating,
            // and the posted stopVibrate sends another one afterwards.
            switch (batteryState) {
                case UNPLUGGED:
                    runOnUi(FindDevicePresenterImpl.this::stopVibrate);
                    pressBack();
                    break;
                default:
                    break;
            }
        }
    }
}
