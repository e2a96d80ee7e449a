/*
 * Test screen that inflates the video_loader_test layout. When its test button is tapped, it asks
 * ConfigManager to open the gallery for one fixed link id, using the hosting activity.
 */
package com.brarera.iqos.main.fragments.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class VideoTestFragment extends BaseFragment {
    public VideoTestFragment() {
        screenName = "23_VIDEO_TEST_SCREEN";
    }

    private void onTestButtonClick(View v) {
        // getActivity is cast to Activity to match openGalleryForLink, and null is passed as the
        // last argument.
        ConfigManager.getInstance().openGalleryForLink("b7ee90d7-7e9b-4a8b-897a-26f651d87538", (Activity) getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_loader_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached here because the layout from onCreateView exists by this point.
        view.findViewById(R.id.test_button).setOnClickListener(this::onTestButtonClick);
    }
}
