/*
 * Test screen that inflates the media_loader_test layout under the screen name
 * MEDIA_LOADER_TEST_SCREEN. It adds no behavior beyond BaseFragment, and its onViewCreated only
 * calls the superclass.
 */
package com.brarera.iqos.main.fragments.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class MediaLoaderTestFragment extends BaseFragment {
    /**
     * screenName is set in the constructor, so it is in place before any lifecycle callback runs.
     */
    public MediaLoaderTestFragment() {
        screenName = "MEDIA_LOADER_TEST_SCREEN";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_loader_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
