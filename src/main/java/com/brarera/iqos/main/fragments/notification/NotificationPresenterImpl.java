package com.brarera.iqos.main.fragments.notification;

import android.os.Bundle;
import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.loader.ViewImageLoader;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.Map;

class NotificationPresenterImpl extends BasePresenter <NotificationContentView> implements NotificationPresenter {

    NotificationPresenterImpl(NotificationContentView view) {
        super(view);
    }

    /**
     * Reads two optional serializable maps from the arguments; a missing bundle or map leaves
     * those views as they are.
     */
    @Override
    public void bindArguments() {
        Bundle arguments = getView().getArguments();
        if(arguments != null) {
            Map<String, Object> map = (Map<String, Object>) arguments.getSerializable("CONTENT_TYPE_MAP");

            if(map != null) {

                // The title is given only its own "TITLE" sub-map.
                if(map.containsKey("TITLE")) {
                    if(getView().getTitleView() != null)
                        getView().getTitleView().setMap(((Map<String, Object>)map.get("TITLE")));
                }

                // The subtitle is configured from the whole content map, not from a sub-entry.
                if(getView().getSubtitleView() != null)
                    getView().getSubtitleView().setMap(map);


                if (map.containsKey("RIGHT_BUTTON")) {
                    Object buttonObject = map.get("RIGHT_BUTTON");
                    ConfigurableImageView closeButton = getView().getCloseButton();
                    // A RIGHT_BUTTON value that is not a map is ignored.
                    if (buttonObject instanceof Map)
                        closeButton.setControlMap((Map<String, Object>) map.get("RIGHT_BUTTON"));
                }


                if(map.containsKey("BACKGROUND")) {
                    Object backgroundObject = map.get("BACKGROUND");
                    if(backgroundObject instanceof Map) {
                        Map<String, Object> backgroundMap = (Map<String, Object>)backgroundObject;
                        // The background loads only when "image" is a String, which is then looked
                        // up through ConfigManager.
                        if(backgroundMap.containsKey("image")) {
                            Object image = backgroundMap.get("image");
                            if (image instanceof String) {
                                new ViewImageLoader(getView().getContentLayout(), ConfigManager.getInstance().getImage((String)image)).run();
                            }
                        }
                    }
                }

                // With no LEFT_IMAGE key the left image is hidden; a value that is not a map
                // leaves it unchanged.
                if (map.containsKey("LEFT_IMAGE")) {
                    Object imageObject = map.get("LEFT_IMAGE");
                    if (imageObject instanceof Map)
                        getView().getLeftImageView().setControlMap((Map<String, Object>) imageObject);
                }
                else
                    getView().getLeftImageView().setVisibility(View.GONE);
            }


            // Header texts are applied after the content map, so they replace any text the maps
            // set on title or subtitle.
            Map<String, String> headerMap = (Map<String, String>) arguments.getSerializable("CONTENT_TYPE_HEADER_MAP");

            if(headerMap != null) {
                if(headerMap.containsKey("title_text")) {
                    if(getView().getTitleView() != null)
                        getView().getTitleView().setTextSaveStyle(headerMap.get("title_text"));
                }

                if(headerMap.containsKey("subtitle_text")) {
                    if(getView().getSubtitleView() != null)
                        getView().getSubtitleView().setTextSaveStyle(headerMap.get("subtitle_text"));
                }
            }
        }
    }

    @Override
    public void onCloseClick() {
        // The listener is optional; with none set, a close click does nothing.
        NotificationCloseListener listener = getView().getCloseListener();
        if(listener != null) listener.onClose();
    }

}
