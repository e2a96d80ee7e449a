/*
 * Turns a device picked in the support carousel into an FAQ_CATEGORY event; pressBack comes from
 * the base presenter.
 */
package com.brarera.iqos.main.fragments.support.devicechooser;

import android.os.Bundle;

import com.brarera.iqos.presenter.BasePresenter;

public class DeviceChooserPresenterImpl extends BasePresenter<DeviceChooserView> implements DeviceChooserPresenter {

    public DeviceChooserPresenterImpl(DeviceChooserView view) {
        super(view);
    }

    @Override
    public void showDeviceQuestions(String device) {
        Bundle args = new Bundle();
        String questionList = "QUESTIONS_LIST";
        // Matching ignores case, so "cortez" gives "QUESTIONS_LIST_CORTEZ"; any other key, such as
        // "ORDINARY", keeps the generic "QUESTIONS_LIST".
        if(device.equalsIgnoreCase("CORTEZ")) {
            questionList = "QUESTIONS_LIST_CORTEZ";
        } else if(device.equalsIgnoreCase("VESPUCCI")) {
            questionList = "QUESTIONS_LIST_VESPUCCI";
        }
        args.putString("DEVICE_QUESTION_LIST", questionList);
        args.putString("ARG_SECTION", "FAQ_DEVICE");
        sendEvent("FAQ_CATEGORY", null, args);
    }
}
