/*
 * Actions the feedback screen delegates: load topics, go back, submit.
 */
package com.brarera.iqos.main.fragments.feedback;

public interface FeedbackPresenter {
    void loadTopics();

    void goBack();

    void submitFeedback();
}
