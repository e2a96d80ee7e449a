package com.brarera.iqos.main.fragments.h.b;

import android.os.Bundle;

public interface FaqAnswerPresenter {
    void loadContent(Bundle arguments);

    void reloadContent();

    void clearImage();

    void requestLogSend();

    void enablePlayback();
}
