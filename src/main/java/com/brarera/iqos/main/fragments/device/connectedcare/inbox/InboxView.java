/*
 * Views the inbox presenter needs from its screen: the entry list and the text shown when it is
 * empty.
 */
package com.brarera.iqos.main.fragments.device.connectedcare.inbox;

import android.support.v7.widget.RecyclerView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface InboxView extends ViewContract {

    RecyclerView getInboxList();

    ConfigurableTextView getEmptyView();
}
