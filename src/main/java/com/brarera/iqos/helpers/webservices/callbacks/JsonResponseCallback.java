/*
 * Parses a successful response body into a MediaLink, stores it in LinkCache under the key given
 * at construction, then passes it to handleResponse.
 */
package com.brarera.iqos.helpers.webservices.callbacks;

import com.google.gson.JsonParseException;
import com.brarera.iqos.helpers.links.MediaLink;
import com.brarera.iqos.helpers.links.LinkCache;

public abstract class JsonResponseCallback extends BaseCallback {
    private final String key;

    public JsonResponseCallback(final String key) {
        this.key = key;
    }

    public abstract void handleResponse(final MediaLink mediaLink);

    @Override
    public void onSuccess(final String content, final int code) {
        super.onSuccess(content, code);
        try {
            final MediaLink link = MediaLink.fromJson(content);
            LinkCache.getInstance().putLink(key, link);
            handleResponse(link);
        } catch (JsonParseException e) {
            // Malformed JSON goes down the failure path, so the cache write and handleResponse are
            // both skipped.
            onFailure(e);
        }
    }
}
