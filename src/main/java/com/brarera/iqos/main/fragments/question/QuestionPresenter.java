package com.brarera.iqos.main.fragments.question;

/**
 * Interface of presenter
 */
public interface QuestionPresenter {

    /**
     * Called once the fragment's view exists; builds the question screen from config.
     */
    void start();
}
