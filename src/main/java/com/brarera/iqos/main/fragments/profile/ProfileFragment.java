/*
 * Inflates the profile layout and sends an ExternalProfileRequest straight away. On success the
 * raw response is saved through UpdateManager, parsed into an ExternalConsumerProfile and handed
 * to show on the UI thread. show rebuilds the values container with one TextView for each
 * non-empty field, in FIELDS order, labelled with config text.
 */
package com.brarera.iqos.main.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarera.iqos.api.model.ExternalConsumerProfile;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.UpdateManager;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.ExternalProfileRequest;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

/**
 * The signed-in consumer's profile: fetched from the consumer service, kept by UpdateManager and
 * shown as one line per known field.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * This is the display order. Each name is both the key passed to getValue and, upper-cased,
     * the suffix of the label key, so "Firstname" looks up "PROFILE_FIRSTNAME".
     */
    private static final String[] FIELDS = {"Firstname", "Lastname", "Nickname", "Username", "Email", "Mobile", "Address", "City"};

    private LinearLayout values;

    public ProfileFragment() {
        screenName = "PROFILE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile, container, false);
        values = (LinearLayout) view.findViewById(R.id.profile_values);
        // A new request is sent each time the view is created, and its callback may arrive after
        // the fragment has left its activity, hence the activity checks.
        new ExternalProfileRequest(ExternalProfileRequest.createConfig(), new BaseCallback() {
            @Override
            public void onSuccess(String content, int code) {
                super.onSuccess(content, code);
                // The response is saved before it is parsed, so it is kept even when fromJson
                // returns null.
                UpdateManager.getInstance().saveEntry(content);
                ExternalConsumerProfile profile = ExternalConsumerProfile.fromJson(content);
                if (profile != null && getActivity() != null) {
                    // The views are touched only inside runOnUiThread, because onSuccess may run
                    // off the main thread.
                    getActivity().runOnUiThread(() -> show(profile));
                }
            }
        }, getActivity()).execute();
        return view;
    }

    private void show(ExternalConsumerProfile profile) {
        // values is null until onCreateView runs, and the activity may be gone by the time the
        // posted task runs.
        if (values == null || getActivity() == null) {
            return;
        }
        // Clearing first makes a repeated response replace the rows instead of adding a second
        // set.
        values.removeAllViews();
        for (String field : FIELDS) {
            Object value = profile.getValue(field);
            // A null value or one whose text is empty gets no row, so an empty Nickname is
            // skipped.
            if (value != null && !value.toString().isEmpty()) {
                // Locale.ROOT makes the upper-casing independent of the device language.
                String label = ConfigManager.getInstance().getText("PROFILE_" + field.toUpperCase(java.util.Locale.ROOT));
                TextView row = new TextView(getActivity());
                // Without a config text the raw field name is the label, giving for example "City:
                // Lyon".
                row.setText((label != null ? label : field) + ": " + value);
                values.addView(row);
            }
        }
    }
}
