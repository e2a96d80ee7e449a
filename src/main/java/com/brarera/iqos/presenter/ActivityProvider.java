/*
 * Lets presenters reach the FragmentActivity that hosts their view.
 */
package com.brarera.iqos.presenter;

import android.support.v4.app.FragmentActivity;

public interface ActivityProvider {
    FragmentActivity getActivity();
}
