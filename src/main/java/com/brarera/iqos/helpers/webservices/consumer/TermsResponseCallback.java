/*
 * Handles the terms-and-conditions response. It parses the body as a JSON array, records state in
 * SettingsStore, dismisses the progress popup, then gives subclasses either a Bundle of the items
 * or an empty signal. A non-empty array means terms are still waiting to be accepted. Transport
 * failures and error responses both go to the abstract onError.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brarera.iqos.helpers.popups.fragments.ProgressPopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class TermsResponseCallback extends ActivityErrorCallback {

    /**
     * When false, onSuccess saves the raw response, the check time and the accepted flag; when
     * true, it only records the response as the accept version, and only if the response has
     * items.
     */
    private boolean storeResponse;

    protected TermsResponseCallback(ProgressPopupFragment dialog, NegativeClickListener listener, FragmentActivity fragmentManager) {
        this(dialog, listener, fragmentManager, false);
    }

    protected TermsResponseCallback(ProgressPopupFragment dialog, NegativeClickListener listener, FragmentActivity fragmentManager, boolean storeResponse) {
        super(dialog, listener, fragmentManager);

        this.storeResponse = storeResponse;
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        onError();
    }

    @Override
    public void onSuccess(String response, int statusCode) {
        super.onSuccess(response, statusCode);
        // A null parse result counts as no items, the same as []; a body that is not an array
        // throws out of onSuccess before any settings change.
        JsonArray termsAndConditions = new Gson().fromJson(response, JsonArray.class);
        boolean hasItems = termsAndConditions != null && termsAndConditions.size() != 0;
        if (!storeResponse) {
            saveResponse(response);
            SettingsStore settings = SettingsStore.getInstance();
            settings.setLastTermAndCondCheckTime(System.currentTimeMillis());
            // Terms count as accepted exactly when the server returned nothing to accept.
            settings.setTermsAccepted(!hasItems);
        } else if (hasItems) {
            // only kept when there are terms to accept
            SettingsStore.getInstance().setTermsAcceptVersion(response);
        }
        // The popup is dismissed before the subclass hooks run.
        if (progressDialog != null) {
            progressDialog.dismissPopup();
        }
        if (hasItems) {
            onBundleReceived(toBundle(termsAndConditions));
        } else {
            onEmpty();
        }
    }

    /**
     * Builds parallel code and text lists, one entry per item in array order, with missing or
     * JSON-null fields as empty strings. version keeps only the last item's VersionNumber because
     * each pass overwrites it: versions 3 then absent give -1, and an empty array also gives -1.
     */
    public static Bundle toBundle(JsonArray termsAndConditions) {
        List<String> codes = new ArrayList<>();
        Integer version = -1;
        List<String> texts = new ArrayList<>();
        for (JsonElement item : termsAndConditions) {
            JsonElement value = item.getAsJsonObject().get("Code");
            String term = value != null && !value.isJsonNull() ? value.getAsString().trim() : "";
            codes.add(term);

            value = item.getAsJsonObject().get("VersionNumber");
            version = value != null && !value.isJsonNull() ? value.getAsInt() : -1;

            value = item.getAsJsonObject().get("Text");
            term = value != null && !value.isJsonNull() ? value.getAsString() : "";
            texts.add(term);
        }

        Bundle bundle = new Bundle();
        // The casts hold because both lists were created as ArrayList above.
        bundle.putStringArrayList("code", (ArrayList<String>) codes);
        bundle.putInt("version", version);
        bundle.putStringArrayList("text", (ArrayList<String>) texts);
        return bundle;
    }

    /**
     * Called only when storeResponse is false; subclasses can override it to store the raw
     * response elsewhere.
     */
    protected void saveResponse(String response) {
        SettingsStore.getInstance().setTermsResponse(response);
    }

    /**
     * Does nothing by default; subclasses override it to use the codes, texts and version.
     */
    protected void onBundleReceived(Bundle termsAndConditionBundle) {}

    @Override
    public void onErrorResponse(String response, int statusCode) {
        super.onErrorResponse(response, statusCode);
        onError();
    }

    /**
     * Called after the superclass handling for both transport failures and error responses.
     */
    protected abstract void onError();

    /**
     * Called when the array is null or empty, after settings are updated and the popup is
     * dismissed.
     */
    protected abstract void onEmpty();
}
