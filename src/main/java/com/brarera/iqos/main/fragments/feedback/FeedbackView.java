/*
 * Widgets the feedback presenter reads and fills: the comment field, the topic spinner, and the
 * row holding that spinner.
 */
package com.brarera.iqos.main.fragments.feedback;

import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.brarera.iqos.presenter.ViewContract;

public interface FeedbackView extends ViewContract {

    ConfigurableEditText getComments();

    Spinner getDeviceSpinner();

    LinearLayout getTopicLayout();
}
