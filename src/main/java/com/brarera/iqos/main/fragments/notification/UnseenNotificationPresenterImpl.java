package com.brarera.iqos.main.fragments.notification;

import android.os.Bundle;

import com.brarera.iqos.presenter.BasePresenter;

public class UnseenNotificationPresenterImpl extends BasePresenter<UnseenNotificationContentView> implements UnseenNotificationPresenter {

    public UnseenNotificationPresenterImpl(UnseenNotificationContentView view) {
        super(view);
    }

    @Override
    public void bindCounter() {
        Bundle arguments = getView().getArguments();
        if(arguments != null) {
            // The count arrives as a String and is shown as given; without it the counter keeps
            // its current text.
            String counter = arguments.getString("UNSEEN_NOTIFICATION_COUNTER");
            if(counter!=null)
                getView().getCounterText().setTextSaveStyle(counter);
        }
    }
}
