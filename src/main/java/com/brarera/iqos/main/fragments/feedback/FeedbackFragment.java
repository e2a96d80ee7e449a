/*
 * Shows the feedback form and hands its work to a presenter: it inflates the layout, keeps the
 * device spinner, comment field and topic row for the presenter to read and fill, and forwards
 * back and submit taps to it. Topics are loaded only after the views are looked up, because
 * loading writes into the spinner and the topic row.
 */
package com.brarera.iqos.main.fragments.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class FeedbackFragment extends BaseFragment implements FeedbackView {

    {
        // Instance initializer that sets the inherited screen name before any constructor body
        // runs.
        screenName = "FEEDBACK";
    }

    private Spinner deviceSpinner;
    private ConfigurableEditText comments;
    private LinearLayout topicLayout;
    /**
     * Built together with the fragment, so it reaches the widgets only through the FeedbackView
     * getters, which return null until onCreateView has assigned them.
     */
    private FeedbackPresenter presenter = new FeedbackPresenterImpl(this);
    private View rootView;

    private void onSubmitClick(View view) {
        presenter.submitFeedback();
    }

    private void onBackClick(View view) {
        presenter.goBack();
    }

    @Override
    public ConfigurableEditText getComments() {
        return comments;
    }

    @Override
    public Spinner getDeviceSpinner() {
        return deviceSpinner;
    }

    @Override
    public LinearLayout getTopicLayout() {
        return topicLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feedback, container, false);

        rootView.findViewById(R.id.back_button).setOnClickListener(this::onBackClick);

        deviceSpinner = (Spinner) rootView.findViewById(R.id.device_spinner);
        comments = (ConfigurableEditText) rootView.findViewById(R.id.feedback_comments);
        topicLayout = (LinearLayout) rootView.findViewById(R.id.feedback_topic_layout);

        rootView.findViewById(R.id.feedback_button).setOnClickListener(this::onSubmitClick);

        presenter.loadTopics();

        return rootView;
    }
}
