/*
 * A section fragment for the small video block. createView inflates its layout and keeps
 * references to the title, subtitle, description and play button. Each setArguments call then has
 * ContentPresenter refill them from the new bundle. The section defaults to the name VIDEO_SMALL.
 */
package com.brarera.iqos.main.fragments.smallvideo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.sections.SectionFragment;
import com.brarera.store.PMIAPPM05578.R;

public class SmallVideoView extends SectionFragment implements ContentView {
    private ConfigurableTextView titleView;
    private ConfigurableTextView subtitleView;
    private ConfigurableTextView descriptionView;
    private ConfigurableButton playButton;
    private ContentLoader presenter;

    public SmallVideoView(@NonNull FragmentActivity activity, @NonNull ViewGroup container, @Nullable Bundle args) {
        super(activity, container, args);
        // The presenter reads arguments and views back through this object.
        presenter = new ContentPresenter(this);
    }

    @Override
    protected View createView() {
        View view = this.activity.getLayoutInflater().inflate(R.layout.small_video, this.container, false);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        descriptionView = view.findViewById(R.id.description);
        playButton = view.findViewById(R.id.play_button);
        return view;
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected String getDefaultSectionName() {
        return "VIDEO_SMALL";
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // load reads the views through the getters, so createView must already have assigned them;
        // until then they are null.
        presenter.load();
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
    public ConfigurableTextView getDescriptionView() {
        return descriptionView;
    }

    @Override
    public ConfigurableButton getPlayButton() {
        return playButton;
    }
}
