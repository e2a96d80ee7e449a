/*
 * Fills the FAQ answer screen from a JSON config passed in the fragment's arguments, and runs the
 * send-logs flow. loadContent parses the JSON into a map, sets the title and text, then picks a
 * media entry for the current language. An image URL is loaded with Glide behind a progress bar,
 * and a tap opens the gallery activity with the video URL if there is one, else with the image
 * URL. Sending logs goes permission check, confirmation popup, upload-URL request, then file
 * upload, with one progress popup over both requests.
 */
package com.brarera.iqos.main.fragments.support.faqanswer;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.GlideException;
import com.google.gson.Gson;
import com.brarera.iqos.endpoints.ServiceUrl;
import com.brarera.iqos.helpers.StringAssetSource;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.locale.LocaleManager;
import com.brarera.iqos.helpers.permissions.PermissionCallbackSetter;
import com.brarera.iqos.helpers.permissions.PermissionRequester;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.consumer.LogUploadUrlRequest;
import com.brarera.iqos.helpers.webservices.upload.FileUploadRequest;
import com.brarera.iqos.helpers.webservices.http.HttpRequestService;
import com.brarera.iqos.main.activities.GalleryActivity;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FaqAnswerPresenterImpl extends BasePresenter<FaqAnswerView> implements FaqAnswerPresenter {


    FaqAnswerPresenterImpl(FaqAnswerView faqAnswerView) {
        super(faqAnswerView);
    }

    // Helpers
    //

    private String getMapString(Map map, String resKey) {
        // Returns the value's toString, or an empty string when the map or the value is null; e.g.
        // {"ANSWER_TITLE": "Battery"} gives "Battery" and a missing key gives "".
        if (map != null) {
            Object obj = map.get(resKey);
            if (obj != null) {
                return obj.toString();
            }
        }
        return "";
    }

    // Send logs
    //
    private void sendLogs(FragmentActivity activity) {
        // One progress popup spans both requests, and both callbacks get it. This method dismisses
        // it after the upload succeeds. If the reply holds no URL or an empty one, no upload
        // runs and the popup is dismissed at once.
        final AnimatedProgressFragment animatedProgress = new AnimatedProgressFragment();
        animatedProgress.showPopup(activity);
        LogUploadUrlRequest logRequest = new LogUploadUrlRequest(new ActivityErrorCallback(animatedProgress, null, activity) {
            @Override
            public void onSuccess(String response, int requestCode) {
                super.onSuccess(response, requestCode);
                Gson gson = new Gson();
                // Gson maps the reply onto ServiceUrl; an empty reply yields null, which the check
                // below treats like a missing URL.
                ServiceUrl serviceUrl = gson.fromJson(response, ServiceUrl.class);
                if (serviceUrl != null && serviceUrl.getUrl() != null && !serviceUrl.getUrl().isEmpty()) {
                    // The upload target is the URL taken from the first reply, and the second
                    // callback is built on the same activity and popup.
                    FileUploadRequest fileUploadRequest = new FileUploadRequest(serviceUrl.getUrl(), new ActivityErrorCallback(animatedProgress, null, activity) {
                        @Override
                        public void onSuccess(String response, int requestCode) {
                            super.onSuccess(response, requestCode);
                            animatedProgress.dismissPopup();
                        }
                    }, activity);
                    fileUploadRequest.execute();
                } else {
                    animatedProgress.dismissPopup();
                }
            }
        }, activity);
        logRequest.execute();
    }

    /**
     * Runs as the permission success callback. The confirmation popup appears only when nothing
     * was denied, so a denied storage permission ends the flow with no message. Confirming calls
     * sendLogs; declining does nothing.
     */
    private void showPermissionPopup(FragmentActivity activity, List deniedPermissions) {
        if (deniedPermissions.isEmpty()) {
            getView().showSendLogsPopup(new PositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    sendLogs(activity);
                }

                @Override
                public void negativeClick() {
                    // do nothing
                }
            });
        }
    }

    /**
     * Only for a non-empty video URL: gives the image view a light grey background and a minimum
     * height of 200 dp, then shows the play button.
     */
    private void showImagePlaceholder(String videoDirect) {
        if(videoDirect!=null && !videoDirect.isEmpty()) {
            getView().getImageView().setBackgroundColor(Color.LTGRAY);
            // Density converts dp to pixels: at density 2.0 the minimum height is 400 px, and at
            // 1.5 it is 300 px.
            float scale = getView().getActivity().getResources().getDisplayMetrics().density;
            getView().getImageView().setMinimumHeight((int)(200 * scale));

            getView().getPlayButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests write access to external storage as an optional permission. The request runs only
     * if the activity implements PermissionCallbackSetter; otherwise the send flow stops here.
     */
    private void requestLogPermissions(FragmentActivity activity) {
        final List permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (activity instanceof PermissionCallbackSetter) {
            new PermissionRequester((PermissionCallbackSetter) activity)
                    .setOptionalPermissions(permissions)
                    .setSuccessCallback(deniedPermissions -> showPermissionPopup(activity, deniedPermissions))
                    .requestRequiredPermissions();
        }
    }

    private void showVideoButton(String video) {
        if (video!=null && !video.isEmpty()) {
            getView().getPlayButton().setVisibility(View.VISIBLE);
        }
    }

    private void showProgress() {
        getView().getProgressBar().setVisibility(View.VISIBLE);
    }

    /**
     * Opens the gallery activity on the image URL when a network is available, and shows the
     * offline popup otherwise.
     */
    private class ImageClickListener implements View.OnClickListener {

        private String imageUrl;

        ImageClickListener(String image) {
            this.imageUrl = image;
        }

        @Override
        public void onClick(View view) {
            if (HttpRequestService.getInstance().isNetworkAvailable(currentActivity())) {
                // Blocks repeat taps on the play button until enablePlayback runs in the next
                // onResume.
                getView().getPlayButton().setClickable(false);
                final StringAssetSource imageAsset = new StringAssetSource(imageUrl);
                Intent intent = new Intent(getView().getActivity(), GalleryActivity.class);
                // The image goes over as a StringAssetSource under "img_url", while the video
                // listener sends a plain string under "video_url".
                intent.putExtra("img_url", imageAsset);
                currentActivity().startActivity(intent);

            } else {
                PopupManager.showOfflineScenarios(currentActivity());
            }
        }
    }

    /**
     * Same flow as ImageClickListener, but for the video URL.
     */
    private class VideoClickListener implements View.OnClickListener {

        String videoUrl;

        VideoClickListener(String video) {
            videoUrl = video;
        }

        @Override
        public void onClick(View view) {
            if (HttpRequestService.getInstance().isNetworkAvailable(currentActivity())) {
                getView().getPlayButton().setClickable(false);
                Intent intent = new Intent(getView().getActivity(), GalleryActivity.class);
                intent.putExtra("video_url", videoUrl);
                currentActivity().startActivity(intent);
            } else {
                PopupManager.showOfflineScenarios(currentActivity());
            }
        }
    }

    // Presenter

    @Override
    public void clearImage() {
        // Clears through the application context rather than currentActivity, and targets only the
        // answer image view.
        Glide.with(IQOSApplication.getInstance().getApplicationContext()).clear(getView().getImageView());
    }

    @Override
    public void enablePlayback() {
        // Undoes the setClickable(false) that the click listeners apply when they start the
        // gallery.
        getView().getPlayButton().setClickable(true);
    }


    /**
     * Returns without touching any view when args or ARGS_CONFIG_MAP is missing. The keys it reads
     * are ANSWER_TITLE, ANSWER_TEXT, an optional ANSWER_CLICKABLE_TEXT list and an optional MEDIA
     * map keyed by the current language.
     */
    @Override
    public void loadContent(Bundle args) {
        // Top level check
        if (args == null) {
            return;
        }

        String jsonString = (String) args.get("ARGS_CONFIG_MAP");
        if (jsonString == null) {
            return;
        }

        // When JsonUtils gives null, only the send button is hidden.
        Map answerTabMap = JsonUtils.fromJson(jsonString, Map.class);

        if (answerTabMap == null) {
            getView().getSendButton().setVisibility(View.GONE);
            return;
        }

        getView().getTitleView().setTextSaveStyle(getMapString(answerTabMap, "ANSWER_TITLE"));

        // With a clickable-text list, the text view's existing map is copied and extended with
        // CLICKABLE_TEXT and the plain text under "text", so its other entries survive. Without
        // one, the text is set directly.
        List<Map<String, String>> clickableMap = ObjectUtils.castTo(answerTabMap.get("ANSWER_CLICKABLE_TEXT"), List.class);
        if (clickableMap != null) {
            Map<String, Object> map = new HashMap<>(getView().getTextView().getMap());
            map.put("CLICKABLE_TEXT", clickableMap);
            map.put("text", getMapString(answerTabMap, "ANSWER_TEXT"));
            getView().getTextView().setMap(map);
        } else {
            getView().getTextView().setTextSaveStyle(getMapString(answerTabMap, "ANSWER_TEXT"));
        }

        // Example: MEDIA {"en": {"image_url": U}} with current language "en" loads U into the
        // image view and makes a tap on it open U in the gallery.
        Map<String, Map<String, String>> mediaMap = ObjectUtils.castTo(answerTabMap.get("MEDIA"), Map.class);
        if (mediaMap != null) {

            Map<String, String> localizedMedia;

            localizedMedia = ObjectUtils.castTo(mediaMap.get(LocaleManager.getInstance().getCurrentLanguage()), Map.class);

            if (localizedMedia != null) {
                final String IMG_URL = "image_url";
                final String VIDEO_URL = "video_url";
                final String video;
                final String image = ObjectUtils.castTo(localizedMedia.get(IMG_URL), String.class);
                video = ObjectUtils.castTo(localizedMedia.get(VIDEO_URL), String.class);
                if (image != null && !image.isEmpty()) {
                    // The progress bar is shown before Glide starts and is hidden in both the
                    // ready and the failed callback.
                    runOnUi(this::showProgress);
                    // The memory cache is skipped and only the decoded resource is cached on disk,
                    // with a cross-fade when the image appears.
                    Glide.with(currentActivity())
                            .load(image)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                private void resetImage() {
                                    Glide.with(currentActivity()).clear(getView().getImageView());
                                }

                                private void hideProgress() {
                                    getView().getProgressBar().setVisibility(View.GONE);
                                }

                                // Reveals the play button when there is a video, hides the
                                // progress bar, and returns false so Glide still sets the drawable
                                // into the image view.
                                public boolean handleReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    showVideoButton(video);
                                    runOnUi(this::hideProgress);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    // On failure, the grey placeholder and the play button appear
                                    // only if there is a video. The image view is reset after this
                                    // callback returns, since Glide refuses a clear inside it.
                                    showImagePlaceholder(video);
                                    showVideoButton(video);
                                    runOnUi(this::hideProgress);

                                    getView().getImageView().post(this::resetImage);

                                    // Returning true tells Glide the failure is handled, so the
                                    // target's own failure handling is skipped.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return handleReady(resource, model, target, dataSource, isFirstResource);
                                }
                            })
                            .into(getView().getImageView());
                } else {
                    // With no image URL, the placeholder still appears if there is a video, and
                    // neither a Glide load nor the progress bar runs.
                    showImagePlaceholder(video);
                }


                // A video takes precedence: the play button opens the video; otherwise the image
                // view opens the image in the gallery.
                if (video != null && !video.isEmpty()) {
                    getView().getPlayButton().setOnClickListener(new VideoClickListener(video));
                } else {
                    getView().getImageView().setOnClickListener(new ImageClickListener(image));
                }

            } else {
                // MEDIA is present but has no map for the current language, so the media area is
                // hidden just as when MEDIA is missing.
                getView().getMediaLayout().setVisibility(View.GONE);
            }
        } else {
            getView().getMediaLayout().setVisibility(View.GONE);
        }

        // Runs on every path that got past the null checks, so this method never shows the send
        // button.
        getView().getSendButton().setVisibility(View.GONE);
    }

    @Override
    public void reloadContent() {
        // The toolbar icon's reload simply leaves the screen through the base presenter's
        // pressBack.
        pressBack();
    }

    @Override
    public void requestLogSend() {
        // acceptActivity hands a FragmentActivity to requestLogPermissions, which starts the
        // permission, popup and upload chain.
        acceptActivity(this::requestLogPermissions);
    }
}
