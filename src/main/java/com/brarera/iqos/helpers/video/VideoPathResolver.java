/*
 * Finds the subtitle content for a video URL using two requests. The constructor splits the URL
 * into scheme, host, host prefix, content id and file name. resolvePath asks SubtitleListRequest
 * for that video's subtitle list and picks the entry for the current locale. It then fetches that
 * entry with a plain GET built from the original scheme and host. The callback receives the
 * fetched body, or null if any step fails.
 */
package com.brarera.iqos.helpers.video;

import android.content.Context;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.PlainGetRequest;
import com.brarera.iqos.helpers.webservices.SubtitleListRequest;
import com.brarera.iqos.subtitles.SubtitleResponse;

public class VideoPathResolver {

    private static final String TAG = "a";
    private String scheme;
    private String host;
    private String hostPrefix;
    private String contentId;
    private String fileName;
    private PathCallback callback;
    private Context context;

    public VideoPathResolver(String path) {

        // A path without the expected host suffix (the video.host setting's host where it is set)
        // leaves every field null, so resolvePath reports null.
        if (path == null || !path.contains(System.getProperty("video.host", ".23video.com"))) {
            return;
        }

        String[] pathSegments = path.split("/");
        try {

            if (pathSegments.length >= 6 && pathSegments[2].indexOf('.') > -1) {
                scheme = pathSegments[0];
                host = pathSegments[2];
                hostPrefix = pathSegments[2].substring(0, pathSegments[2].indexOf('.'));
                contentId = pathSegments[4];
                fileName = pathSegments[5];
            }
        } catch (Exception e) {
            // malformed path: fields stay unset
        }
    }

    /**
     * Second step: the GET response body goes to the callback unchanged, while failures and error
     * responses report null.
     */
    private void requestPath(String url) {
        new PlainGetRequest(url, new BaseCallback() {

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                callback.onPathReceived(null);
            }

            @Override
            public void onSuccess(String response, int code) {
                super.onSuccess(response, code);
                callback.onPathReceived(response);
            }

            @Override
            public void onErrorResponse(String error, int code) {
                super.onErrorResponse(error, code);
                callback.onPathReceived(null);
            }

            @Override
            protected boolean handleUnauthorized() {
                return true;
            }
        }, context).execute();
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Callback and context are kept in fields because requestPath reads them; a second call before
     * the first one finishes replaces both.
     */
    public void resolvePath(PathCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        String locale = ConfigManager.getInstance().getLocaleCode();

        // Without a locale or a parsed URL, the callback gets null right away on the caller's
        // thread and no request is made.
        if (locale == null || hostPrefix == null || contentId == null || fileName == null) {
            callback.onPathReceived(null);
            return;
        }

        new SubtitleListRequest(hostPrefix, contentId, fileName, new BaseCallback() {

            @Override
            public void onSuccess(String response, int code) {
                super.onSuccess(response, code);

                SubtitleResponse subtitleResponse = SubtitleResponse.parse(response);
                if (subtitleResponse != null) {
                    String subtitle = subtitleResponse.getSubtitle(locale);
                    if (subtitle != null) {
                        String url = VideoPathResolver.this.scheme + "//" + VideoPathResolver.this.host + subtitle;
                        requestPath(url);
                        return;
                    }
                }
                // An unparseable response, or no subtitle for the locale, ends with null.
                callback.onPathReceived(null);
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                callback.onPathReceived(null);
            }

            @Override
            public void onErrorResponse(String error, int code) {
                super.onErrorResponse(error, code);
                callback.onPathReceived(null);
            }

            @Override
            protected boolean handleUnauthorized() {
                return true;
            }
        }, context).execute();
    }
    public String getFileName(){
        return fileName;
    }

}
