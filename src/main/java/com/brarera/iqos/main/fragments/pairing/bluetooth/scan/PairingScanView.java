package com.brarera.iqos.main.fragments.pairing.bluetooth.scan;

import android.content.Intent;

/**
 * What the scan screen asks of its presenter: lifecycle events, the step buttons and the step
 * widgets' refresh.
 */
interface PairingScanView {

    /**
     * The pairing steps in screen order; naming follows STEP5 as one more step.
     */
    enum Step {
        STEP1, STEP2, STEP3, STEP4, STEP5;

        int getStepNumber() {
            return ordinal() + 1;
        }
    }

    void onViewCreated();
    void onResume();
    void onPause();
    void markStopped();
    void registerStateReceiver();
    void unregisterStateReceiver();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void advanceStep();
    void goBackStep();
    void resumeStep();
    void closeScreen();
    void updateStepText();
    void updateStepView();
    void onDeviceNameChanged(String deviceName);
}
