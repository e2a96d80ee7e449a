package com.brarera.iqos.main.fragments.notification;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

/**
 * View side of the unseen-notification counter.
 */
public interface UnseenNotificationContentView extends ViewContract {

    ConfigurableTextView getCounterText();

}
