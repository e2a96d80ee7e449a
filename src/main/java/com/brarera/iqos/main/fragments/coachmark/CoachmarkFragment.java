/*
 * Runs a two-step coachmark screen: the settings stub fades in first, the next button hands over
 * to the swipe stub, and the done button ends the walkthrough. The fragment only binds views and
 * forwards clicks. The presenter it builds in the constructor does every animation and reads the
 * stubs back through the two getters.
 */
package com.brarera.iqos.main.fragments.coachmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.brarera.iqos.main.fragments.NavigationFragment;
import com.brarera.store.PMIAPPM05578.R;

public class CoachmarkFragment extends NavigationFragment
        implements CoachmarkView {

    // private
    private CoachmarkPresenter presenter;

    // views
    private View               settingsStub;
    private View               swipeStub;
    private ConfigurableButton nextButton;
    private ConfigurableButton doneButton;

    public CoachmarkFragment() {
        screenName = "DEVICE_COACHMARK";
        presenter = new CoachmarkPresenterImpl(this);
    }

    // Presenter View

    @Override
    public View getSettingsStub() {
        return settingsStub;
    }

    @Override
    public View getSwipeStub() {
        return swipeStub;
    }

    // Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_coachmark, container, false);

        settingsStub = root.findViewById(R.id.coachmark_devise_settings_stub);
        nextButton = root.findViewById(R.id.next_button);
        swipeStub = root.findViewById(R.id.coachmark_devise_swipe_stub);
        doneButton = root.findViewById(R.id.done_button);
        // Must run after the four lookups above, because the presenter reaches the settings stub
        // through getSettingsStub and would get null before it is bound.
        presenter.showSettingsStub();
        setupClicks();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false to setBackDisabled on every resume, not only the first one.
        setBackDisabled(false);
    }

    // Clicks

    private void setupClicks() {
        nextButton.setOnClickListener(this::onNextClicked);
        doneButton.setOnClickListener(this::onDoneClicked);
    }

    private void onNextClicked(View view) {
        presenter.revealSwipeStub();
    }

    private void onDoneClicked(View view) {
        presenter.finishCoachmark();
    }
}
