/*
 * Drives the device naming screen: arguments supply the charger object, serial number and step
 * count, the name field's validity enables the proceed button, and saving writes the name through
 * DeviceManager. A successful save plays an exit animation whose end navigates to the device list,
 * while a blank name, a save with no match or a close tap calls restartApp instead. A layout
 * listener, added in onResume and removed in onPause, shrinks the content view to the area above
 * the on-screen keyboard.
 */
package com.brarera.iqos.main.fragments.pairing.naming;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.obdefen.support.misc.ValidationGroup;
import com.brarera.iqos.helpers.SectionNavigator;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.DeviceType;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;

class NamingPresenterImpl extends BasePresenter<NamingView> implements NamingPresenter {

    private DeviceInfo chargerDevice;
    /**
     * One instance is kept so onPause can remove exactly the listener that onResume added.
     */
    private KeyboardLayoutListener keyboardListener = new KeyboardLayoutListener();
    private String chargerSerial;
    private int stepCount;

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int lastLayoutHeight;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getView().getContentView().getWindowVisibleDisplayFrame(r);
            int loc[] = new int[2];
            getView().getContentView().getLocationOnScreen(loc);
            // Height from the content view's top on screen to the bottom of the visible window
            // frame; it shrinks when the keyboard covers part of the window.
            int currentHeight = r.bottom - loc[1];
            if (currentHeight == lastLayoutHeight) return;
            // The first measurement only sets the baseline, so nothing is resized on the initial
            // layout.
            if (lastLayoutHeight == 0) {
                lastLayoutHeight = currentHeight;
                return;
            }
            ViewGroup.LayoutParams params;
            // More than 300 px between the root height and the visible frame height is taken as an
            // open keyboard: with a 1920 px root, a frame from 0 to 1100 and the content top at
            // 200, the height becomes 900; otherwise -1 (MATCH_PARENT) restores full height.
            if (getView().getContentView().getRootView().getHeight() - (r.bottom - r.top) > 300) {
                params = getView().getContentView().getLayoutParams();
                params.height = currentHeight;
            } else {
                params = getView().getContentView().getLayoutParams();
                params.height = -1;
            }
            getView().getContentView().setLayoutParams(params);
            lastLayoutHeight = currentHeight;
        }
    }

    NamingPresenterImpl(NamingView view) {
        super(view);
    }

    @Override
    public void onBack() {
        hideKeyboard();
        leaveScreen();
    }

    @Override
    public void onResume() {
        // Registered on resume and cleared with null on pause, pairing with the layout listener
        // registration below.
        runOnActivityUi(this::onBack);
        getView().getContentView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onPause() {
        runOnActivityUi(null);
        getView().getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onViewReady() {
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            // Without arguments the charger object and serial stay null and stepCount stays 0. The
            // cast means KEY_CHARGER_DEVICE must hold a ChargerDevice or be absent.
            chargerDevice = (ChargerDevice) bundle.getSerializable("KEY_CHARGER_DEVICE");
            chargerSerial = bundle.getString("CHARGER_DEVICE_SERIAL_NUMBER");
            stepCount = bundle.getInt("STEP_COUNT");
        }

        // The same step count fills both format arguments, so with 3 the text is formatted with 3
        // and 3.
        getView().getNextButtonTitle().setTextSaveStyle(
                String.format(
                        ConfigManager.getInstance().getText("PAIR_BLUETOOTH_30_SCAN_NEXT"),
                        stepCount, stepCount));

        ConfigurableEditText editText = getView().getDeviceNameEdit();
        editText.setSingleLine();
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editText, v, actionId, event));
        ValidationGroup validationGroup = new ValidationGroup();
        validationGroup.addValidator(editText);
        // Both the group listener and the field's own listener below set the proceed button's
        // enabled state; validationChanged pushes the initial validity at once.
        validationGroup.setValidationChangeListener(valid -> setSubmitEnabled(valid));
        validationGroup.validationChanged(validationGroup.isValid());
        getView().getProceedButton().setEnabled(getView().getDeviceNameEdit().isValid());
        getView().getDeviceNameEdit().setValidationChangeListener(this::setProceedEnabled);
    }

    @Override
    public void onSave() {
        hideKeyboard();
        final String name = getView().getDeviceNameEdit().getText().toString();
        // A one-element array so the lambdas below can record success.
        final boolean[] saved = {false};
        // A blank or whitespace-only name skips saving, so saved stays false and exitScreen(false)
        // runs.
        if (!name.trim().isEmpty()) {
            // The charger object is renamed directly when one was passed or no serial was given;
            // otherwise pending chargers and holders with a matching serial are renamed, each
            // match in turn.
            if (chargerSerial == null || chargerDevice != null) {
                chargerDevice.setName(name);
                saved[0] = DeviceManager.getInstance().renameCharger((ChargerDevice) chargerDevice);
            } else {
                Stream.concat(
                        Stream.of(DeviceManager.getInstance().getPendingChargers()),
                        Stream.of(DeviceManager.getInstance().getHolders()))
                        .filter((Predicate<DeviceInfo>) this::isSameSerial).forEach(
                        device -> applyDeviceName(saved, name, device)
                );
            }
        }
        if (saved[0]) {
            // Exit animation: 40 ms delay, 700 ms with ease-out-circ, the content slides down 300
            // px while the main flow slides up 300 px and both fade; its end navigates to the
            // device list and hides the content view.
            AnimatorSet set = new AnimatorSet();
            set.setDuration(700);
            set.setStartDelay(40);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    exitScreen(true);
                    getView().getContentView().setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    hideKeyboard();
                }

            });
            View mainFlow = getView().getMainFlow();
            if (mainFlow != null) {
                set.setInterpolator(Easings.easeOutCirc());
                set.playTogether(
                        ObjectAnimator.ofFloat(getView().getContentView(), View.TRANSLATION_Y, 0f, 300f),
                        ObjectAnimator.ofFloat(getView().getContentView(), View.ALPHA, 1f, 0f),
                        ObjectAnimator.ofFloat(mainFlow, View.TRANSLATION_Y, 0f, -300f),
                        ObjectAnimator.ofFloat(mainFlow, View.ALPHA, 1f, 0f)
                );
                set.start();
            }

        } else {
            exitScreen(false);
        }
    }

    private void applyDeviceName(boolean[] saved, String name, DeviceInfo device) {
        // Holders are renamed on the object and saved; pending chargers are renamed by serial in
        // DeviceManager; any other type leaves saved unchanged.
        if (device.getDeviceType() == DeviceType.HOLDER) {
            saved[0] = true;
            device.setName(name);
            DeviceManager.getInstance().saveHolder((HolderDevice) device);

        } else if (device.getDeviceType() == DeviceType.PENDING) {
            saved[0] = true;
            DeviceManager.getInstance().renamePendingCharger(chargerSerial, name);
        }
    }

    private boolean onEditorAction(ConfigurableEditText editText, TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled, and an invalid name just closes the keyboard. Returning
        // false leaves the event unconsumed so default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            if (editText.isValid()) {
                onSave();
            }
        }
        return false;
    }

    private void hideKeyboard() {
        ConfigManager.hideKeyboard(currentActivity(), getView().getContentView().getWindowToken());
    }

    private void leaveScreen() {
        exitScreen(false);
    }

    private void exitScreen(boolean animated) {
        // After a successful save the device list opens with toolbar animation flags; every other
        // exit, including close and an unsaved name, calls restartApp.
        if (animated) {
            Bundle args = new Bundle();
            args.putBoolean("ANIMATE_TOOLBAR", true);
            args.putBoolean("ANIMATE_TOOLBAR_TRANSLATION_Y", true);
            new SectionNavigator(currentFragmentManager()).navigateTo("DEVICE_LIST", args, null, true, null);
        } else {
            restartApp();
        }
    }

    private boolean isSameSerial(DeviceInfo device) {
        // Only reached when chargerSerial is non-null, as the else branch of onSave requires.
        return chargerSerial.equals(device.getSerialNumber());
    }

    private void setProceedEnabled(boolean valid) {
        getView().getProceedButton().setEnabled(valid);
    }

    private void setSubmitEnabled(boolean valid) {
        getView().getProceedButton().setEnabled(valid);
    }
}
