package com.brarera.iqos.main.fragments.device.rename;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

/**
 * Renaming screen.
 */
public class RenameFragment extends BaseFragment implements RenameView {

    /**
     * The presenter.
     */
    @NonNull
    private RenamePresenter presenter = new RenamePresenterImpl(this);

    /**
     * Ctor with tracking information.
     */
    public RenameFragment() {
        // The name is set here so the screen is tracked under this name before any lifecycle
        // callback runs.
        super();

        screenName = "DEVICE_EDIT";
    }

    /**
     * The edited device name.
     */
    private ConfigurableEditText nameEdit;

    /**
     * The done button.
     */
    private View doneButton;

    /**
     * The unpair button.
     */
    private ConfigurableButton unpairButton;

    /**
     * The handler running the task.
     */
    private Handler handler;
    /**
     * The task posted on resume and removed on pause.
     */
    private Runnable hideTask;

    /**
     * The root view.
     */
    private View rootView;

    /**
     * Handles the "Unpair" click.
     */
    private void onUnpairClick(@NonNull final View sender) {
        presenter.onUnpaired();
    }

    /**
     * Handles the "Done" click.
     */
    private void onDoneClick(@NonNull final View sender) {
        presenter.save();
    }

    /**
     * Handles the "Back" click.
     */
    private void onBackClick(@NonNull final View sender) {
        presenter.onBackPressed();
    }

    /**
     * Takes the device name view.
     *
     * @return The view.
     */
    @NonNull
    @Override
    public ConfigurableEditText getNameEdit() {
        return nameEdit;
    }

    /**
     * Takes the done button.
     *
     * @return The button.
     */
    @NonNull
    @Override
    public View getDoneButton() {
        return doneButton;
    }

    /**
     * Takes the unpair button.
     *
     * @return The button.
     */
    @NonNull
    @Override
    public ConfigurableButton getUnpairButton() {
        return unpairButton;
    }

    /**
     * Inflates the layout once and binds the controls.
     *
     * @param inflater           The {@link LayoutInflater} to inflate the layout.
     * @param container          The parent container.
     * @param savedInstanceState The latest serialized instance.
     * @return The inflated layout view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is kept across view re-creation. Inflation, listener binding and
        // presenter.bindArguments therefore run only once per fragment instance, and returning
        // from the back stack shows the same view and state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_rename, container, false);

            rootView.findViewById(R.id.back_button).setOnClickListener(this::onBackClick);
            doneButton = rootView.findViewById(R.id.done_button);
            doneButton.setOnClickListener(this::onDoneClick);
            nameEdit = (ConfigurableEditText) rootView.findViewById(R.id.device_name_edit);
            unpairButton = (ConfigurableButton) rootView.findViewById(R.id.unpair_button);
            unpairButton.setOnClickListener(this::onUnpairClick);
            // This must come after the views are found, because the presenter reads the name field
            // and the buttons through the getters.
            presenter.bindArguments(getArguments());
        }
        return rootView;
    }

    /**
     * Catches the lifecycle event.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The receiver is stopped and a reload is marked, so the device is looked up again on the
        // next resume.
        presenter.pause();

        if (handler != null && hideTask != null) {
            handler.removeCallbacks(hideTask);
        }
    }

    /**
     * Catches the lifecycle event.
     */
    @Override
    public void onResume() {
        super.onResume();

        presenter.resume();

        if (handler != null && hideTask != null) {
            // The task posted on resume is removed again in onPause.
            handler.post(hideTask);
        }
    }

    /**
     * The event handler.
     *
     * @param view               The root view
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
