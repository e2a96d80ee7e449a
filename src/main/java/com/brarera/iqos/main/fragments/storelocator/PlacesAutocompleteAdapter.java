/*
 * Supplies place-name suggestions to an auto-complete text field through the Google Places compat
 * GeoDataClient. Typing triggers PredictionFilter.performFiltering on the filter's worker thread,
 * which calls fetchPredictions to block on the autocomplete request and copy the results into a
 * list. publishResults then swaps that list into the predictions field on the UI thread and
 * notifies the view. getCount, getItem and getView all read that shared field, and getView shows
 * each prediction's primary and secondary text on two lines.
 */
package com.brarera.iqos.main.fragments.storelocator;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Places;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class PlacesAutocompleteAdapter extends ArrayAdapter {

    public static final String TAG = "h";
    private Activity activity;
    private int itemLayoutResId;

    /**
     * Replaced as a whole by publishResults, and it can become null when a filter pass yields no
     * values; getCount treats null as zero rows.
     */
    private ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
    /**
     * The same filter instance is handed back by every getFilter call.
     */
    private PredictionFilter filter = new PredictionFilter();

    PlacesAutocompleteAdapter(Activity activity, int itemLayoutResId) {
        super(activity, itemLayoutResId);
        this.activity = activity;
        this.itemLayoutResId = itemLayoutResId;
    }

    @Override
    public int getCount() {
        return predictions == null ? 0 : predictions.size();
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    public AutocompletePrediction getPrediction(int position) {
        return predictions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered; recycled rows are rebound
        // below.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(itemLayoutResId, parent, false);
        }

        AutocompletePrediction prediction = getPrediction(position);
        if (prediction != null) {

            ConfigurableTextView upperLineView = (ConfigurableTextView) convertView.findViewById(R.id.title_text);
            ConfigurableTextView lowerLineView = (ConfigurableTextView) convertView.findViewById(R.id.description_text);

            // Appending an empty string turns the span-styled CharSequence into a plain String
            // before it reaches the text view.
            upperLineView.setTextSaveStyle(prediction.getPrimaryText(new StyleSpan(Typeface.BOLD)) + "");
            lowerLineView.setTextSaveStyle(prediction.getSecondaryText(new StyleSpan(Typeface.NORMAL)) + "");
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Blocks until the request finishes, and in this adapter it is called only from
     * performFiltering, off the UI thread. Returns null when offline, when the request fails, is
     * interrupted or runs past 30 seconds, or when no response buffer comes back.
     */
    private ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        if (!ConnectivityReceiver.isConnected()) {
            return null;
        }
        GeoDataClient mGeoDataClient = Places.getGeoDataClient(activity);

        final Task<AutocompletePredictionBufferResponse> results = mGeoDataClient.getAutocompletePredictions(constraint.toString(), null, null);

        try {
            final int RESULT_TIMEOUT = 30;
            Tasks.await(results, RESULT_TIMEOUT, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
            return null;
        }

        AutocompletePredictionBufferResponse predictionBuffer = results.getResult();

        if (predictionBuffer == null) {
            return null;
        }

        // freezeAndClose copies each prediction into a standalone object and releases the buffer,
        // so the returned list stays usable after the buffer is closed.
        return DataBufferUtils.freezeAndClose(predictionBuffer);
    }

    public class PredictionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // Queries shorter than three characters skip the network and return empty results with
            // count 0. For example, "Pa" fetches nothing, and "Par" is the first query that does.
            if (constraint != null && constraint.length() >= 3) {

                ArrayList<AutocompletePrediction> filterData = fetchPredictions(constraint);
                if (filterData != null) {

                    filterResults.values = filterData;
                    filterResults.count = filterData.size();
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {

            if (results != null) {
                // When nothing was fetched, values is null, so predictions becomes null and the
                // list shows no rows.
                predictions = (ArrayList<AutocompletePrediction>) results.values;
            }

            // A positive count redraws the list with the new rows; a count of zero invalidates the
            // data set instead.
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
