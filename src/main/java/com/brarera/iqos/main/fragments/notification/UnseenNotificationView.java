package com.brarera.iqos.main.fragments.notification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.sections.SectionFragment;
import com.brarera.store.PMIAPPM05578.R;

public class UnseenNotificationView extends SectionFragment implements UnseenNotificationContentView {

    private ConfigurableTextView counterText;


    /**
     * Built with this during construction; the counter widget is found later in createView.
     */
    private UnseenNotificationPresenter presenter = new UnseenNotificationPresenterImpl(this);

    public UnseenNotificationView(android.support.v4.app.FragmentActivity activity, ViewGroup container, Bundle arguments) {
        super(activity, container, arguments);
    }

    @Override
    protected View createView() {
        View view = null;

        // Without an activity there is no inflation, a null view and a null counter text.
        if(activity != null) {

            view = activity.getLayoutInflater().inflate(R.layout.unseen_notification_data, container, false);

            counterText = (ConfigurableTextView) view.findViewById(R.id.notification_counter);
        }
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        // The bundle is stored before binding so the presenter reads the new counter.
        super.setArguments(args);
        presenter.bindCounter();
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected String getDefaultSectionName() {
        return "UNSEEN_NOTIFICATION";
    }

    @Override
    public ConfigurableTextView getCounterText() {
        return counterText;
    }

}
