package com.brarera.iqos.main.fragments.notification;

import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

/**
 * What the notification presenter needs from its view; widget getters may return null.
 */
interface NotificationContentView extends ViewContract {
    NotificationCloseListener getCloseListener();

    RelativeLayout getContentLayout();

    ConfigurableTextView getTitleView();
    ConfigurableTextView getSubtitleView();
    ConfigurableImageView getCloseButton();
    ConfigurableImageView getLeftImageView();
}
