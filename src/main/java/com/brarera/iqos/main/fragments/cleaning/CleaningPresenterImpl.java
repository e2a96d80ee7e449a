/*
 * Runs a device cleaning and leaves the screen when it ends. startCleaning finds the device's
 * connection and sends the cleaning request: VESPUCCI devices use a status callback with a metrics
 * record, and other devices use a CleaningCommand. Success calls goBack, and failure restores the
 * texts. After a VESPUCCI failure, a retry task polls the device status every 5 seconds on the
 * main looper until the state code is no longer 2. A plug-state listener, registered between start
 * and stop, also leaves the screen on certain battery-state changes, and goBack runs at most once.
 */
package com.brarera.iqos.main.fragments.cleaning;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.callback.CleaningCallback;
import com.brarera.iqossdk.sdk.callback.CleaningStatusCallback;
import com.brarera.iqossdk.sdk.callback.DeviceStatusCallback;
import com.brarera.iqossdk.sdk.scp.model.CleaningCommand;
import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;
import com.brarera.iqossdk.sdk.scp.report.MetricsRecord;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;

public class CleaningPresenterImpl extends BasePresenter<CleaningView> implements CleaningPresenter {

    private DeviceInfo device;

    /**
     * Set by startCleaning or by the fragment's flag, and blocks a second startCleaning. It is
     * reset only through setDevice.
     */
    private boolean cleaning;

    private DeviceStateListener stateListener = new DeviceStateListener();

    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * The pending poll task. It is kept while paused so that start can repost it, and set to null
     * when it runs.
     */
    private ConnectionRetryTask retryTask;

    /**
     * True between start and stop. scheduleRetry only posts while this is true; otherwise the task
     * waits for the next start.
     */
    private boolean active;

    /**
     * Makes every call after the first from the callbacks, the retry task or the plug listener a
     * no-op.
     */
    private boolean finished = false;

    CleaningPresenterImpl(CleaningView view) {
        super(view);
    }

    @Override
    public void start() {
        active = true;
        // Removing before reposting leaves a single pending copy with a fresh 5 second delay.
        if (retryTask != null) {
            retryHandler.removeCallbacks(retryTask);
            retryHandler.postDelayed(retryTask, 5000);
        }
        if (device != null) {
            DeviceConnectionManager.getInstance().addPlugStateCallback((ChargerDevice) device, stateListener);

            // When cleaning is already on, the animation and title are restored on resume.
            if (cleaning) {
                getView().getAnimation().playAnimation();
                getView().getTitleView().setTextSaveStyle("DEVICE_DETAIL_CLEAN_MODE_TITLE");
            }
        }
    }

    @Override
    public void setDevice(DeviceInfo device, boolean cleaningActive) {
        this.device = device;
        this.cleaning = cleaningActive;
    }

    @Override
    public void stop() {
        active = false;
        if (retryTask != null) {
            retryHandler.removeCallbacks(retryTask);
        }
        if (device != null) {
            DeviceConnectionManager.getInstance().removePlugStateCallback((ChargerDevice) device, stateListener);
        }
    }

    private void scheduleRetry(Connection connection) {
        retryTask = new ConnectionRetryTask(connection);
        if (active) {
            retryHandler.postDelayed(retryTask, 5000);
        }
    }

    @Override
    public void startCleaning() {
        // Guards against repeated taps while a run is in progress or after it has failed.
        if (cleaning) return;
        cleaning = true;

        getView().getAnimation().playAnimation();
        getView().getProgressBar().setVisibility(View.VISIBLE);

        AnalyticsTracker.getInstance().logEvent("deviceClean", null);

        // When no connection is found, the animation and progress bar stay shown and nothing is
        // sent.
        final Connection connection = findConnection((ChargerDevice) device);
        if (connection != null) {
            if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
                CleaningCommand cmd = new CleaningCommand();
                cmd.setMode(CleaningCommand.MODE_DEFAULT);
                connection.getDriver().startCleaning(cmd, new CleaningCallback() {
                    @Override
                    public void onCleaningDone() {
                        runOnUi(() -> goBackAfterCleaning());
                    }

                    @Override
                    public void onCleaningFailed() {
                        runOnUi(() -> showCleaningFinished());
                    }

                    private void goBackAfterCleaning() {
                        goBack();
                    }

                    private void showCleaningFinished() {
                        getView().getProgressBar().setVisibility(View.INVISIBLE);
                        getView().getTitleView().setTextSaveStyle("DEVICE_DETAIL_CLEAN_MODE_TITLE");
                        getView().getDescriptionView().setTextSaveStyle("CLEANING_DESCRIPTION_TEXT");
                    }
                });
            } else {
                connection.getDriver().startCleaning(new CleaningStatusCallback() {
                    @Override
                    public void onCleaningDone() {
                        runOnUi(() -> goBackAfterCleaning());
                    }

                    @Override
                    public void onCleaningFailed() {
                        runOnUi(() -> showCleaningFinished());

                        // Only the VESPUCCI failure path starts polling. The post makes
                        // scheduleRetry run on the main-looper handler.
                        retryHandler.post(() -> scheduleRetry(connection));
                    }

                    private void goBackAfterCleaning() {
                        goBack();
                    }

                    private void showCleaningFinished() {
                        getView().getProgressBar().setVisibility(View.INVISIBLE);
                        getView().getTitleView().setTextSaveStyle("DEVICE_DETAIL_CLEAN_MODE_TITLE");
                        getView().getDescriptionView().setTextSaveStyle("CLEANING_DESCRIPTION_TEXT");
                    }
                }, new MetricsRecord((short) 0, (short) 0, (short) 3));
            }
        }
    }

    @Override
    public void goBack() {
        if (!finished) {
            finished = true;
            super.goBack();
        }
    }

    private class ConnectionRetryTask implements Runnable {
        Connection connection;

        ConnectionRetryTask(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            // Cleared first, so a stop and start pair during the status request does not repost a
            // task that has already run.
            retryTask = null;
            DeviceSdk sdk = connection.getDriver();
            if (sdk != null) {
                sdk.requestStatus(new DeviceStatusCallback() {
                    @Override
                    public void onStatus(DeviceStatus status) {
                        // State code 2 keeps polling, and an unavailable status also retries. Any
                        // other code leaves the screen.
                        if (status.getStateCode() == 2) {
                            // The next poll is scheduled on the main looper, like the first post.
                            retryHandler.post(() -> scheduleRetry(connection));
                        } else {
                            runOnUi(() -> finishRetry());
                        }
                    }

                    @Override
                    public void onStatusUnavailable() {
                        retryHandler.post(() -> scheduleRetry(connection));
                    }

                    private void finishRetry() {
                        goBack();
                    }
                });
            } else {
                // With no driver there is nothing to poll, so the screen is left.
                runOnUi(this::goBack);
            }
        }

        private void goBack() {
            CleaningPresenterImpl.this.goBack();
        }
    }

    private class DeviceStateListener implements DeviceConnectionManager.PlugStateCallback {
        /**
         * Null until the first report, so the first state seen never triggers a return.
         */
        BatteryEvent.BatteryState lastState = null;

        @Override
        public void onPlugStateChanged(BatteryEvent.BatteryState state) {
            // Only a change to UNPLUGGED, CHARGING, READY_TO_USE or CHARGED leaves the screen. A
            // repeat of the same state, or any other state, is ignored.
            if (lastState != state && lastState != null) {
                switch (state) {
                    case UNPLUGGED: // fall-through
                    case CHARGING: // fall-through
                    case READY_TO_USE: // fall-through
                    case CHARGED:
                        runOnUi(this::goBack);
                        break;
                    default:
                        break;
                }
            }

            lastState = state;
        }

        private void goBack() {
            CleaningPresenterImpl.this.goBack();
        }
    }
}
