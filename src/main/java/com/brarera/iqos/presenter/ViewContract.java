/*
 * View-side contract for presenters: hosting activity, root view, arguments, launching for a
 * result and screen name.
 */
package com.brarera.iqos.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface ViewContract extends ActivityProvider {

    View getView();

    Bundle getArguments();

    void startActivityForResult(Intent intent, int resultCode);

    String getScreenName();
}
