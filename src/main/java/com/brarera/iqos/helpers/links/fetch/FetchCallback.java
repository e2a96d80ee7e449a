/*
 * Receives the result of a link fetch: it supplies a Context and gets either the link or an error.
 */
package com.brarera.iqos.helpers.links.fetch;

import android.content.Context;

import com.brarera.iqos.helpers.links.MediaLink;

public interface FetchCallback {
    Context getContext();
    void onLinkReady(MediaLink link);
    void onError(Exception e);
}
