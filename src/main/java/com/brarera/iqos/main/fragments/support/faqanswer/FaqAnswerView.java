/*
 * Contract the answer presenter drives: it shows the send-logs popup through it and reads each
 * widget that it fills, hides or animates.
 */
package com.brarera.iqos.main.fragments.support.faqanswer;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.presenter.ViewContract;

public interface FaqAnswerView extends ViewContract {
    void showSendLogsPopup(PositiveClickListener listener);

    ConfigurableButton getSendButton();

    ConfigurableTextView getTitleView();

    ConfigurableTextView getTextView();

    /**
     * Target of the Glide loads and, when there is no video, the view whose tap opens the image
     * gallery.
     */
    ImageView getImageView();

    RelativeLayout getMediaLayout();

    ConfigurableImageView getPlayButton();

    ProgressBar getProgressBar();
}
