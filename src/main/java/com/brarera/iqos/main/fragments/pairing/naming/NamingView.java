/*
 * Views the naming presenter drives: the name field and proceed button it validates, the content
 * view it resizes and animates, the main flow and the next button title.
 */
package com.brarera.iqos.main.fragments.pairing.naming;

import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

interface NamingView extends ViewContract {
    View getMainFlow();
    ConfigurableEditText getDeviceNameEdit();
    View getProceedButton();
    View getContentView();
    ConfigurableTextView getNextButtonTitle();
}
