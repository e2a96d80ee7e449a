/*
 * Shows the device cleaning screen and hands its state to the cleaning presenter. onCreateView
 * reads the device and a "cleaning_active" flag from the arguments, sets up the toolbar, and binds
 * the animation, texts, progress bar and start button. onViewCreated then passes the device and
 * flag to the presenter. onResume and onPause call the presenter's start and stop, while the start
 * button and toolbar navigation forward to startCleaning and goBack.
 */
package com.brarera.iqos.main.fragments.cleaning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.store.PMIAPPM05578.R;

public class CleaningFragment extends BaseFragment implements CleaningView {

    private LottieAnimationView animation;

    private ConfigurableTextView titleView;

    private ConfigurableTextView descriptionView;

    private ProgressBar progressBar;

    private ConfigurableTextView startButton;

    /**
     * The presenter is created in the field initializer, so it exists before any lifecycle
     * callback.
     */
    private CleaningPresenter presenter = new CleaningPresenterImpl(this);

    private DeviceInfo device;
    private boolean cleaningActive;

    public CleaningFragment() {
        screenName = "START_CLEANING";
    }

    private void onStartClick(View view) {
        presenter.startCleaning();
    }

    private void onBackClick(View view) {
        presenter.goBack();
    }

    private void setupListeners() {
        startButton.setOnClickListener(this::onStartClick);
    }

    @Override
    public LottieAnimationView getAnimation() {
        return animation;
    }

    @Override
    public ConfigurableTextView getTitleView() {
        return titleView;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public ConfigurableTextView getDescriptionView() {
        return descriptionView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, device stays null and cleaningActive stays false, so the presenter
        // skips its plug-state registration in start and stop.
        Bundle extras = getArguments();
        if (extras != null) {
            device = (DeviceInfo) extras.getSerializable("device");
            cleaningActive = extras.getBoolean("cleaning_active");
        }

        View view = inflater.inflate(R.layout.start_cleaning, container, false);

        setToolbarIcon(R.drawable.back);
        setBackDisabled(false);
        setToolbarTitle("CLEANING_MODE");
        // Toolbar navigation goes to presenter.goBack, which acts at most once.
        setNavigationListener(this::onBackClick);

        animation = (LottieAnimationView) view.findViewById(R.id.start_cleaning_anim);
        startButton = (ConfigurableTextView) view.findViewById(R.id.start_cleaning_button);
        titleView = (ConfigurableTextView) view.findViewById(R.id.start_cleaning_title);
        progressBar = (ProgressBar) view.findViewById(R.id.status_indicator);
        descriptionView = (ConfigurableTextView) view.findViewById(R.id.start_cleaning_description);

        setupListeners();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView has read the arguments and before onResume, so the
        // presenter's start sees the device and flag.
        presenter.setDevice(device, cleaningActive);
    }
}
