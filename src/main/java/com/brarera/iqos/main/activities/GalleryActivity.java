/*
 * Shows one media item full screen, taking it from one of three intent sources in priority order.
 * It picks VideoFragment when the item has a video URL and ImageFragment otherwise. The item and
 * an optional config section are passed to that fragment as arguments. Window layout flags are
 * swapped each time the system bars show or hide.
 */
package com.brarera.iqos.main.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.obdefen.support.task.DynamicImageSource;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.adapters.media.Media;
import com.brarera.iqos.main.adapters.media.SimpleMedia;
import com.brarera.iqos.main.fragments.gallery.ImageFragment;
import com.brarera.iqos.main.fragments.gallery.VideoFragment;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;

// Used to display full screen galleries, images and videos (also in case of embed video).
public class GalleryActivity extends TermsActivity {

    /**
     * Visibility 0 means the system bars are shown, so layout is kept in screen; any other value
     * lets content draw under the bars. Each branch clears the opposing flag rather than leaving
     * both set.
     */
    private void updateFullscreenFlags(int visibility) {
        if (visibility == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Both flags are set at the start, and the black background fills any area the content
        // does not cover.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_gallery);

        //All sizes are set to full screen size, and status bar and navigation bar is set as overlay.
        getHostActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                (visibility) -> updateFullscreenFlags(visibility));

        Media galleryItemSource;

        // The "list" extra takes precedence over "gallery_source", and the video_url/img_url pair
        // is used only when neither is present.
        if (getIntent().getSerializableExtra("list") != null) {
            String listSection = (String) getIntent().getSerializableExtra("list");
            String listFooter = (String) getIntent().getSerializableExtra("list_footer");

            ArrayList<Media> mediaList = ConfigManager.getInstance().getGalleryItems(listSection, true);
            // The index counts across the combined list, with footer items appended after the
            // section items. For example, with 3 section items and 2 footer items, number 4
            // selects the second footer item. An index outside the list makes ArrayList.get throw.
            Integer number = getIntent().getIntExtra("number", 0);

            if (listFooter != null) {
                ArrayList<Media> footerList = ConfigManager.getInstance().getGalleryItems(listFooter, true);
                if (footerList != null && !footerList.isEmpty()) {
                    mediaList.addAll(footerList);
                }
            }

            galleryItemSource = mediaList.get(number);

        } else if (getIntent().getSerializableExtra("gallery_source") != null) {
            galleryItemSource = (Media) getIntent().getSerializableExtra("gallery_source");
        } else {

            String videoUrl = getIntent().getStringExtra("video_url");
            DynamicImageSource imgUrl = (DynamicImageSource) getIntent().getSerializableExtra("img_url");
            // Either extra may be null; a null video URL leads to the image fragment below.
            galleryItemSource = new SimpleMedia(videoUrl, imgUrl);
        }

        Fragment fragment;

        if (galleryItemSource.getVideoUrl() != null) {
            fragment = new VideoFragment();
        } else {
            fragment = new ImageFragment();
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("gallery_source", galleryItemSource);

        // The key is forwarded only when the intent carries it, so the fragment can tell an absent
        // section from a present one.
        String sectionName = getIntent().getStringExtra("config_section");

        if (sectionName != null) {
            arguments.putString("config_section", sectionName);
        }

        fragment.setArguments(arguments);
        // The fragment replaces whatever is in the container and is not added to the back stack.
        beginTransaction().replace(R.id.gallery_fragment, fragment).commit();
    }

}
