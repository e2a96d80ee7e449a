/*
 * Drives the feedback form. It fills the topic spinner from configured topics and sends the
 * trimmed comment in two requests: the first asks for an upload URL, and the second posts the
 * comment and selected topic to that URL. A progress popup, kept in the progressPopup field, stays
 * open across both requests and is closed on success or when no URL comes back. Each failure or
 * error response is logged as a feedbackSubmitted event with a reason prefixed request1 or
 * request2. Success shows a result popup, clears the comment field and logs success.
 */
package com.brarera.iqos.main.fragments.feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.brarera.iqos.endpoints.ServiceUrl;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.urlrequest.ConsumerFeedbackUrlRequest;
import com.brarera.iqos.helpers.webservices.sync.ConsumerFeedbackUploadRequest;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedbackPresenterImpl extends BasePresenter<FeedbackView> implements FeedbackPresenter {

    /**
     * Created on the first submit and reused afterwards; both request callbacks receive it, so it
     * is set before the first request starts.
     */
    private AnimatedProgressFragment progressPopup;

    public FeedbackPresenterImpl(FeedbackView view) {
        super(view);
    }

    @Override
    public void loadTopics() {
        populateTopics();
    }

    @Override
    public void goBack() {
        super.pressBack();
    }

    @Override
    public void submitFeedback() {
        final String comments = getView().getComments().getText().toString().trim();
        // Whitespace-only input such as "   " trims to "" and only shows the
        // FEEDBACK_EMPTY_COMMENT toast; no request is sent.
        if (!comments.isEmpty()) {
            FragmentActivity activity = currentActivity();
            // Without a current activity nothing is sent and no popup appears.
            if (activity != null) {
                showProgressPopup();
                // First request fetches the upload URL, the second one sends the comments there
                new ConsumerFeedbackUrlRequest(new ActivityErrorCallback(progressPopup, null, activity) {

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        // The reason is "request1: " followed by the exception message.
                        trackSubmission("fail", "request1: " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(String data, int responseStatusCode) {
                        super.onSuccess(data, responseStatusCode);

                        Gson gson = new Gson();
                        // Parses the response body as a ServiceUrl; a null result or a null url
                        // skips the upload.
                        ServiceUrl url = GsonInstrumentation.fromJson(gson, data, ServiceUrl.class);
                        if (url != null && url.getUrl() != null) {
                            submitComments(url.getUrl(), comments);
                        } else {
                            // Without a URL the progress popup closes and createConfig runs
                            // instead of the second request.
                            dismissProgress();
                            createConfig();
                        }
                    }

                    @Override
                    public void onErrorResponse(String data, int responseStatusCode) {
                        super.onErrorResponse(data, responseStatusCode);
                        // For example, status 500 with body "x" is logged as "request1: errorCode
                        // 500 response x".
                        trackSubmission("fail", "request1: errorCode " + responseStatusCode + " response " + data);
                    }

                }, activity).execute();
            }
        } else {
            String emptyMessage = ConfigManager.getInstance().getText("FEEDBACK_EMPTY_COMMENT");
            Toast.makeText(currentActivity(), emptyMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second request: uploads the comment with the selected spinner item as its topic to the URL
     * from the first response.
     */
    private void submitComments(String url, final String comments) {

        Object selectedValue = getView().getDeviceSpinner().getSelectedItem();
        // Falls back to "" when nothing is selected or the item isn't a String, for example when
        // no topics were found and the spinner never got an adapter.
        String topic = selectedValue instanceof String ? (String) selectedValue : "";

        FragmentActivity activity = currentActivity();
        // Without an activity the upload is dropped and only the progress popup is closed.
        if (activity != null) {
            new ConsumerFeedbackUploadRequest(url, comments, topic, new ActivityErrorCallback(progressPopup, null, activity) {
                private void clearComments(FragmentActivity activity) {
                    getView().getComments().setText("");
                }

                private void clearCommentsOnActivity() {
                    acceptActivity(this::clearComments);
                }

                @Override
                public void onFailure(Exception error) {
                    super.onFailure(error);
                    trackSubmission("fail", "request2: " + error.getMessage());
                }

                @Override
                public void onSuccess(String data, int responseStatusCode) {
                    super.onSuccess(data, responseStatusCode);

                    // On success the steps run in order: close progress, show the result popup,
                    // clear the comment field through runOnUi, then log success with an empty
                    // reason.
                    dismissProgress();
                    showResultPopup();
                    runOnUi(this::clearCommentsOnActivity);
                    trackSubmission("success", "");
                }

                @Override
                public void onErrorResponse(String data, int responseStatusCode) {
                    super.onErrorResponse(data, responseStatusCode);
                    trackSubmission("fail", "request2: errorCode " + responseStatusCode + " response " + data);
                }

            }, activity).execute();
        } else {
            progressPopup.dismissPopup();
        }
    }

    /**
     * Logs feedbackSubmitted with a bundle holding status ("success" or "fail") and failReason.
     */
    private void trackSubmission(String status, String failReason) {
        Bundle args = new Bundle();
        args.putString("status", status);
        args.putString("failReason", failReason);

        AnalyticsTracker.getInstance().logEvent("feedbackSubmitted", args);
    }

    /**
     * Builds the topic list from config entries: an entry counts only if it is a Map whose "text"
     * value is a text key that ConfigManager.getText resolves to non-null text.
     */
    private void populateTopics() {
        List<String> topics = new ArrayList<>();

        ConfigManager configManager = ConfigManager.getInstance();
        for (Object item : configManager.getFeedbackTopics()) {
            Map map = ObjectUtils.castTo(item, Map.class);
            if (map != null) {
                String topic = configManager.getText((String) map.get("text"));
                if (topic != null) {
                    topics.add(topic);
                }
            }
        }

        // With no usable topics the whole topic row is hidden and the spinner gets no adapter, so
        // submitComments then sends an empty topic.
        if (topics.isEmpty()) {
            getView().getTopicLayout().setVisibility(View.GONE);
        } else {
            TopicSpinnerAdapter spinnerAdapter = new TopicSpinnerAdapter(topics);
            getView().getDeviceSpinner().setAdapter(spinnerAdapter);
        }
    }

    private void showProgressPopup() {
        if (progressPopup == null) {
            progressPopup = AnimatedProgressFragment.createProgress("FEEDBACK_POPUP");
        }

        // Shows the popup only if it isn't already added or visible, so a second submit during a
        // request doesn't show the same fragment twice.
        if (!progressPopup.isAdded() && !progressPopup.isVisible()) {
            progressPopup.showPopup(currentActivity());
        }
    }

    private void showResultPopup() {
        FragmentActivity activity = currentActivity();
        MessagePopupFragment dialog = MessagePopupFragment.createWithKey("FEEDBACK_RESULT_POPUP", false);
        // An IllegalStateException from showing is swallowed, so a failed show only skips the
        // result popup.
        try {
            dialog.showPopupWithTag(activity, "FEEDBACK_RESULT_POPUP");
        } catch (IllegalStateException ignored) {
        }
    }

}
