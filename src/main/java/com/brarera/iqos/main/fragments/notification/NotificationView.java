package com.brarera.iqos.main.fragments.notification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.sections.SectionFragment;
import com.brarera.store.PMIAPPM05578.R;

/**
 * Notification tile shown as a section; its presenter fills the widgets from the arguments.
 */
public class NotificationView extends SectionFragment implements NotificationContentView {


    private RelativeLayout contentLayout;
    private ConfigurableTextView titleView;
    private ConfigurableTextView subtitleView;
    private ConfigurableImageView closeButton;
    private ConfigurableImageView leftImageView;
    private NotificationCloseListener closeListener;

    /**
     * Created with this during construction, before createView has found any widget.
     */
    private NotificationPresenter presenter = new NotificationPresenterImpl(this);

    public NotificationView(android.support.v4.app.FragmentActivity activity, ViewGroup container, Bundle arguments) {
        super(activity, container, arguments);
    }

    private void onCloseClicked(View view) {
        presenter.onCloseClick();
    }

    @Override
    protected View createView() {

        View view = null;

        // Without an activity nothing is inflated, null is returned and every widget getter stays
        // null.
        if(activity != null) {

            view = activity.getLayoutInflater().inflate(R.layout.notification_data, container, false);

            contentLayout = (RelativeLayout)view.findViewById(R.id.notification_tile_content);

            titleView = (ConfigurableTextView) view.findViewById(com.google.firebase.R.id.title);
            subtitleView = (ConfigurableTextView) view.findViewById(R.id.subtitle);
            closeButton = (ConfigurableImageView)view.findViewById(R.id.close_button);
            leftImageView = (ConfigurableImageView)view.findViewById(R.id.left_image);

            closeButton.setOnClickListener(this::onCloseClicked);
        }
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        // super runs first so getArguments already returns the new bundle when the presenter binds
        // it.
        super.setArguments(args);
        presenter.bindArguments();
    }

    /**
     * Nothing to do here; content is filled when arguments are set.
     */
    @Override
    protected void initContent() {

    }

    @Override
    protected String getDefaultSectionName() {
        return "NOTIFICATION";
    }

    @Override
    public NotificationCloseListener getCloseListener() {
        return closeListener;
    }

    @Override
    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    @Override
    public ConfigurableTextView getTitleView() {
        return titleView;
    }

    @Override
    public ConfigurableTextView getSubtitleView() {
        return subtitleView;
    }

    @Override
    public ConfigurableImageView getCloseButton() {
        return closeButton;
    }

    @Override
    public ConfigurableImageView getLeftImageView() {
        return leftImageView;
    }
}
