/*
 * Shows the Bluetooth pairing scan screen as a passive view for BluetoothPairingPresenter.
 * Lifecycle callbacks, activity results and button taps are forwarded to the presenter, and the
 * fragment exposes its bound widgets through getters and shows popups and content transitions on
 * request. Views are looked up in onViewCreated, so every widget getter returns null before then.
 * The state receiver is registered in onStart and unregistered in onStop, so it is live only while
 * the fragment is started. stateSaved records whether instance state has been saved since the last
 * resume or view state restore, and isInstanceStateSaved exposes it.
 */
package com.brarera.iqos.main.fragments.pairing.bluetooth.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.main.fragments.devicechooser.DeviceChooserFragment;
import com.brarera.store.PMIAPPM05578.R;

public class DeviceScanFragment extends BaseFragment implements ScanView {

    private static final String TAG = "a";

    /**
     * Created together with the fragment and given this fragment as its ScanView, so the presenter
     * exists before any lifecycle callback reaches it.
     */
    PairingScanView presenter = new BluetoothPairingPresenter(this);

    private View contentContainer;
    private ImageView animationContainer;
    private ImageView imageContainer;

    private ConfigurableTextView titleText;
    private ConfigurableTextView descriptionText;
    private ConfigurableTextView explanationText;
    private ConfigurableTextView nextButtonTitle;

    private View nextButtonContainer;
    private View previousButtonContainer;

    private LinearLayout buttonsContainer;

    private DeviceChooserFragment chooserFragment;
    private FrameLayout chooserContainer;
    private View progressBar;

    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;

    /**
     * True between onSaveInstanceState and the next onResume or onViewStateRestored; exposed
     * through isInstanceStateSaved so callers can avoid steps Android forbids after state is
     * saved, such as committing fragment transactions.
     */
    private boolean stateSaved;

    public DeviceScanFragment() {
        screenName = "PAIR_BLUETOOTH_30_SCAN";
    }

    @Override
    public void showMultipleDevicesDialog(NegativeClickListener nl, DialogInterface.OnClickListener cl) {
        // The popup key selects configured content; the literal English text and both listeners
        // are handed on to PopupManager as given.
        PopupManager.showPopupFull(getActivity(),
                "MULTIPLE_BLE_FOUNDED_POPUP",
                "Application found multiple iQOS devices in pairing mode near you. Please make sure you have one iQOS device near you and try again.",
                nl,
                true, false, cl);
    }

    @Override
    public void showNoDeviceDialog(NegativeClickListener nl, DialogInterface.OnClickListener cl, boolean vespucci) {
        PopupManager.showPopupFull(getActivity(),
                vespucci ? "NO_BLE_VESPUCCI_FOUNDED_POPUP" : "NO_BLE_FOUNDED_POPUP",
                "Application can not find any iQOS device near you. Please try again.",
                nl,
                true, false, cl);
    }

    @Override
    public boolean showLocationDialog(PositiveClickListener positiveClickListener) {
        // Availability is read before the popup is shown, and the popup is requested either way;
        // the return value only tells the caller whether the NO_LOCATIONS_FOR_SCAN_SUPPORT_POPUP
        // key is configured.
        boolean available = !ConfigManager.getInstance().isPopupMissing("NO_LOCATIONS_FOR_SCAN_SUPPORT_POPUP");

        PopupManager.showPopup(getActivity(), "NO_LOCATIONS_FOR_SCAN_SUPPORT_POPUP",
                "To start scanning BLE devices you need to enable location services. Please turn on location services to connect to your charger.",
                positiveClickListener);
        return available;
    }

    @Override
    public void showPairingFailedDialog(NegativeClickListener nl, DialogInterface.OnClickListener cl) {
        PopupManager.showPopupFull(getActivity(),
                "BLE_PAIRING_FAIL_POPUP",
                "Pairing failed",
                nl,
                true, false, cl);
    }

    @Override
    public void hideContent() {
        animateContent(false);
    }

    @Override
    public void showContent() {
        animateContent(true);
    }

    /**
     * Runs a two-phase transition for both hideContent and showContent: fade and slide the content
     * out, update the step text and view, then fade and slide it back in; show only decides the
     * slide direction.
     */
    private void animateContent(boolean show) {
        // Slide distance is a fifth of the pivot X, which defaults to half the width; for a 1000
        // px wide container that gives 100 px.
        float helper = contentContainer.getPivotX() * .2f;
        hideAnimator = new AnimatorSet();
        // Out phase: from its rest position the content moves by +helper when showing or -helper
        // when hiding while fading from 1 to 0.
        hideAnimator.playTogether(
                ObjectAnimator.ofFloat(contentContainer, View.TRANSLATION_X, 0, (show ? 1 : -1) * helper),
                ObjectAnimator.ofFloat(contentContainer, View.ALPHA, 1f, 0f)
        );

        showAnimator = new AnimatorSet();
        // In phase: the content enters from the opposite side and returns to 0 while fading back
        // in; with helper 100 and show true it goes 0 to 100 out, then -100 to 0 in.
        showAnimator.playTogether(
                ObjectAnimator.ofFloat(contentContainer, View.TRANSLATION_X, (show ? -1 : 1) * helper, 0f),
                ObjectAnimator.ofFloat(contentContainer, View.ALPHA, 0f, 1f)
        );
        showAnimator.setDuration(500);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The in phase is started and the presenter updates the step text and view right
                // after the content has faded out, so the update is never seen at full opacity.
                showAnimator.start();
                presenter.updateStepText();
                presenter.updateStepView();
            }

        });
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only once the content is fully visible again does the presenter resume the
                // current step.
                presenter.resumeStep();
            }
        });
        // Both phases last 500 ms, so a full transition takes about one second before resumeStep
        // runs.
        hideAnimator.setDuration(500);
        hideAnimator.start();
    }

    @Override
    public ImageView getAnimationContainer() {
        return animationContainer;
    }

    @Override
    public ImageView getImageContainer() {
        return imageContainer;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reaching this fragment is passed to the presenter with its codes
        // and data unchanged.
        presenter.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pair_bluetooth_30, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is marked stopped only when the fragment is destroyed, not in onStop.
        presenter.markStopped();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here and in onViewStateRestored so isInstanceStateSaved is true only after a
        // save with no later resume.
        this.stateSaved = false;
        presenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.stateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, keeping registrations
        // balanced across start and stop cycles.
        presenter.registerStateReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unregisterStateReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.contentContainer = view.findViewById(R.id.content_container);
        this.animationContainer = (ImageView) view.findViewById(R.id.animation_container);
        this.imageContainer = (ImageView) view.findViewById(R.id.image_container);
        this.titleText = (ConfigurableTextView) view.findViewById(R.id.title_text);
        this.descriptionText = (ConfigurableTextView) view.findViewById(R.id.description_text);
        this.explanationText = (ConfigurableTextView) view.findViewById(R.id.explanation_text);

        this.previousButtonContainer = view.findViewById(R.id.previous_button_container);
        this.nextButtonContainer = view.findViewById(R.id.next_button_container);
        this.nextButtonTitle = (ConfigurableTextView) view.findViewById(R.id.next_button_title);
        this.chooserContainer = (FrameLayout) view.findViewById(R.id.chooser_container);
        this.buttonsContainer = (LinearLayout) view.findViewById(R.id.buttons_container);
        this.progressBar = view.findViewById(R.id.progress_bar);

        // The presenter is told first. The chooser is then created; a tap on its centred card goes
        // to presenter::onDeviceNameChanged.
        presenter.onViewCreated();
        chooserFragment = DeviceChooserFragment.newInstance(presenter::onDeviceNameChanged);
        // replace keeps a single chooser in the container; commit runs asynchronously, so the
        // chooser may not be attached yet when onViewCreated returns, though getChooserFragment
        // already returns it.
        getChildFragmentManager().beginTransaction().replace(R.id.chooser_container, chooserFragment).commit();
        // The toolbar shows a close icon instead of a back button; tapping it asks the presenter
        // to close the screen.
        setBackButtonVisible(false);
        setToolbarIcon(R.drawable.close_drawer_white);
        setToolbarIconClickListener(this::onCloseClicked);
        nextButtonContainer.setOnClickListener(this::onNextClicked);
        previousButtonContainer.setOnClickListener(this::onPreviousClicked);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        this.stateSaved = false;
    }

    private void onPreviousClicked(View v) {
        presenter.goBackStep();
    }

    private void onNextClicked(View v) {
        presenter.advanceStep();
    }

    private void onCloseClicked(View v) {
        presenter.closeScreen();
    }

    @Override
    public ConfigurableTextView getTitleText() {
        return this.titleText;
    }

    @Override
    public ConfigurableTextView getDescriptionText() {
        return this.descriptionText;
    }

    @Override
    public ConfigurableTextView getNextButtonTitle() {
        return this.nextButtonTitle;
    }

    @Override
    public boolean isInstanceStateSaved() {
        return this.stateSaved;
    }

    @Override
    public void showBluetoothUnsupported() {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, in which case nothing is shown.
        if (activity != null) {
            // Shows the configured popup when its key exists, otherwise a long Toast with a fixed
            // English message.
            if (!ConfigManager.getInstance().isPopupMissing("NO_BLE_SUPPORT_POPUP")) {
                MessagePopupFragment.createWithKey("NO_BLE_SUPPORT_POPUP", true).showPopup(activity);
            } else {
                Toast.makeText(activity, "Unfortunately your phone doesn't support Bluetooth Low Energy", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public ConfigurableTextView getExplanationText() {
        return this.explanationText;
    }

    @Override
    public DeviceChooserFragment getChooserFragment() {
        return chooserFragment;
    }

    @Override
    public View getChooserContainer() {
        return chooserContainer;
    }

    @Override
    public View getNextButtonContainer() {
        return this.nextButtonContainer;
    }

    @Override
    public LinearLayout getButtonsContainer() {
        return this.buttonsContainer;
    }

    @Override
    public View getProgressBar() {
        return progressBar;
    }


}
