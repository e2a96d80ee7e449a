package com.brarera.iqos.helpers.webservices.consumer;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.brarera.iqos.helpers.popups.fragments.ProgressPopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/** Reads the personal campaign url from the response; also builds deep link uris with utm tags for analytics. */
public abstract class DeepLinkCallback extends ActivityErrorCallback {
    private static final String TAG = "com.brarera.iqos.helpers.webservices.c.l";

    public DeepLinkCallback() {
        this(null, null, null);
        // Set after the delegating constructor, so this variant never shows errors.
        showErrors = false;
    }

    public DeepLinkCallback(ProgressPopupFragment dialog, NegativeClickListener listener, FragmentActivity fragmentManager) {
        super(dialog, listener, fragmentManager);
    }

    public static Uri buildUri(String url) {
        return baseUriBuilder(url).build();
    }

    public static Uri buildBuyHeetsUri(String url) {
        // Adds utm_content on top of the common utm tags.
        return baseUriBuilder(url).appendQueryParameter("utm_content", "Buy+Heets").build();
    }

    /**
     * Returns the personal campaign url unless ExpiryDate has passed. A missing field or any parse
     * failure yields null. The 'Z' is matched literally and the formatter is set to UTC, so the
     * time is read as UTC.
     */
    private String extractCampaignUrl(String jsonString) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            JSONObject obj = new JSONObject(jsonString);
            String date = obj.getString("ExpiryDate");
            Date dateExpiration = date == null ? null : dateFormat.parse(date);
            // An expiry before the epoch is treated as no expiry, e.g. "1969-12-31T00:00:00.000Z"
            // still returns the url.
            if (dateExpiration == null ||
                    new Date().before(dateExpiration) || new Date(0).after(dateExpiration)) {
                return obj.getString("CampaignUrlPersonal");
            }
        } catch (Exception e) {
            // something failed, fall through
        }
        return null;
    }

    private static Uri.Builder baseUriBuilder(String url) {
        return Uri
                .parse(url)
                .buildUpon()
                .appendQueryParameter("utm_medium", "app")
                .appendQueryParameter("utm_source", "deeplink")
                .appendQueryParameter("utm_campaign", "IQOS+Connect+App");
    }

    protected abstract void onCampaignUrl(String url);

    @Override
    public void onSuccess(String response, int statusCode) {
        super.onSuccess(response, statusCode);
        // onCampaignUrl receives null when the url is absent or expired.
        onCampaignUrl(extractCampaignUrl(response));
    }

}
