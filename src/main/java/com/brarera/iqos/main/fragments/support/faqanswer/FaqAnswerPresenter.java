/*
 * Calls the FAQ answer fragment makes into its presenter from lifecycle callbacks and clicks.
 */
package com.brarera.iqos.main.fragments.support.faqanswer;

import android.os.Bundle;

public interface FaqAnswerPresenter {
    void loadContent(Bundle arguments);

    void reloadContent();

    void clearImage();

    void requestLogSend();

    void enablePlayback();
}
