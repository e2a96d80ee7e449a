// Stand-in for Places compat's GeoDataClient: no place database, so the one prediction is the query itself.
package com.google.android.libraries.places.compat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.m4b.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class GeoDataClient {

    GeoDataClient() {
    }

    /** The query split at its first comma: "Main Street, Berlin" gives "Main Street" over "Berlin". */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String text = query == null ? "" : query.trim();
        if (!text.isEmpty()) {
            int comma = text.indexOf(',');
            predictions.add(comma < 0 ? new AutocompletePrediction(text, text, "")
                    : new AutocompletePrediction(text, text.substring(0, comma).trim(), text.substring(comma + 1).trim()));
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }
}
