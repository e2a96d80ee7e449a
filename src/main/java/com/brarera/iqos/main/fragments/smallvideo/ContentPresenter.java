/*
 * Fills a ContentView from two maps in the view's argument bundle. CONTENT_TYPE_MAP supplies style
 * maps for the title, subtitle, description and play button. CONTENT_TYPE_HEADER_MAP supplies
 * their texts and a video id. Styles are applied before texts. Nothing happens when the bundle is
 * missing, and either map is skipped when it is absent.
 */
package com.brarera.iqos.main.fragments.smallvideo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.brarera.iqos.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import static com.brarera.iqos.helpers.config.ObjectUtils.castTo;

public class ContentPresenter extends BasePresenter<ContentView> implements ContentLoader {

    public ContentPresenter(@NonNull ContentView view) {
        super(view);
    }

    @Override
    public void load() {
        Bundle args = getView().getArguments();
        if (args != null) {
            Map<String, ?> content = castTo(args.getSerializable("CONTENT_TYPE_MAP"), Map.class);
            Map<String, ?> header = castTo(args.getSerializable("CONTENT_TYPE_HEADER_MAP"), Map.class);

            if (content != null) {
                if (content.containsKey("TITLE"))
                    getView().getTitleView().setMap(castTo(content.get("TITLE"), Map.class));

                if (content.containsKey("SUBTITLE"))
                    getView().getSubtitleView().setMap(castTo(content.get("SUBTITLE"), Map.class));

                if (content.containsKey("DESCRIPTION"))
                    getView().getDescriptionView().setMap(castTo(content.get("DESCRIPTION"), Map.class));

                if (content.containsKey("WATCH_VIDEO_BUTTON")) {
                    // The button map is copied, so adding the header's video_guid does not change
                    // the map stored in the arguments; the button receives its own entries plus
                    // that id.
                    Map<String, Object> map = new HashMap<>(
                            castTo(content.get("WATCH_VIDEO_BUTTON"), Map.class));

                    if (header != null && header.containsKey("video_guid"))
                        map.put("video_guid", header.get("video_guid"));

                    getView().getPlayButton().setMap(map);
                } else
                    getView().getPlayButton().setVisibility(View.GONE);
            }

            if (header != null) {
                // Each missing header text hides its view, even if the content map styled it. With
                // no header map, nothing is hidden.
                if (header.containsKey("title_text"))
                    getView().getTitleView().setTextSaveStyle(castTo(header.get("title_text"), String.class));
                else
                    getView().getTitleView().setVisibility(View.GONE);

                if (header.containsKey("subtitle_text"))
                    getView().getSubtitleView().setTextSaveStyle(castTo(header.get("subtitle_text"), String.class));
                else
                    getView().getSubtitleView().setVisibility(View.GONE);

                if (header.containsKey("description_text"))
                    getView().getDescriptionView().setTextSaveStyle(castTo(header.get("description_text"), String.class));
                else
                    getView().getDescriptionView().setVisibility(View.GONE);
            }
        }
    }
}
