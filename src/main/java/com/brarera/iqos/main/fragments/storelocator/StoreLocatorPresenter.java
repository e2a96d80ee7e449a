/*
 * Drives the store locator map and its filter sheet. onViewCreated sets up filters and place
 * autocomplete. onMapReady and onResume search from the start point, a picked place searches from
 * its geocoded point, and onSearchArea searches from the camera target. searchAround sends the
 * current filters to LocationSearchService and hands the parsed stores back on the UI thread to
 * showStores, which rebuilds every pin and fits the camera. A tapped pin fills the peek row, the
 * detail list and the lite map, and navigation works from that selection. The attached flag, set
 * by onViewCreated and cleared by clearCallbacks, makes late search results be dropped after
 * teardown.
 */
package com.brarera.iqos.main.fragments.storelocator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.location.MapHelper;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.location.LocationSearchService;
import com.brarera.iqos.map.LabeledItem;
import com.brarera.iqos.map.MapPinType;
import com.brarera.iqos.map.StoreLocation;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.store.PMIAPPM05578.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Searches the stores around the user (or the configured default point, or the place picked in
 * the search box, or the visible map area), shows them as pins, and one store's details when its
 * pin is tapped. Limits come from the STORE_LOCATOR section's SEARCH_CONTROL.
 */
public class StoreLocatorPresenter extends BasePresenter<StoreLocatorView> implements StoreLocatorContract, GoogleMap.OnMarkerClickListener {

    /**
     * Pins from the last result, rebuilt on each showStores call and passed to the camera fit.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Filter keys last sent with a search; an empty set means no filter and is sent as null. It is
     * replaced with a copy only when the sheet settles with a different selection.
     */
    private Set<String> appliedFilters = new HashSet<>();
    /**
     * Set together with selectedMarker in onMarkerClick; the old pair is used to put back the
     * unselected icon on the previous pin.
     */
    private StoreLocation selected;
    private Marker selectedMarker;
    /**
     * Point of the latest search, reused when filters change; while it is null, a filter change is
     * recorded but no search runs.
     */
    private LatLng center;
    private int sheetOffset;
    /**
     * Checked by showStores so that a search answer arriving after clearCallbacks draws nothing.
     */
    private boolean attached;

    StoreLocatorPresenter(StoreLocatorView view) {
        super(view);
    }

    private Map<String, Object> settings() {
        Map<String, Object> section = ConfigManager.getInstance().getPopupSection("STORE_LOCATOR");
        // An empty map when the section is missing makes every lookup return null, so callers fall
        // back to their defaults.
        return section != null ? section : new java.util.HashMap<>();
    }

    private int searchLimit(String key, int fallback) {
        Object value = ObjectUtils.toMap(settings().get("SEARCH_CONTROL")).get(key);
        try {
            // Parsed as a double and then truncated, so "25.7" gives 25 and 30.0 gives 30; a
            // non-numeric value or a missing key gives the fallback.
            return value != null ? (int) Double.parseDouble(value.toString()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void onViewCreated() {
        attached = true;
        // One filter per MapPinType, labelled by its config text or, failing that, by its key.
        List<FilterItem> filters = new ArrayList<>();
        for (MapPinType type : MapPinType.values()) {
            String title = ConfigManager.getInstance().getText("STORE_LOCATOR_FILTER_" + type.getKey());
            filters.add(new FilterItem(new LabeledItem(type.getKey(), title != null ? title : type.getKey(), null)));
        }
        getView().showFilters(filters);
        // The filter sheet starts hidden.
        getView().setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);
        FragmentActivity activity = currentActivity();
        // Autocomplete is wired only when an activity is available; otherwise the search box has
        // no suggestions.
        if (activity != null) {
            PlacesAutocompleteAdapter adapter = new PlacesAutocompleteAdapter(activity, R.layout.place_autocomplete_item);
            getView().getSearchInput().setAdapter(adapter);
            getView().getSearchInput().setOnItemClickListener((parent, view, position, id) -> onPlacePicked(adapter.getPrediction(position)));
        }
    }

    /**
     * The picked place is looked up by name with the platform geocoder; an unknown name leaves the
     * map as it is.
     */
    private void onPlacePicked(AutocompletePrediction prediction) {
        FragmentActivity activity = currentActivity();
        // The trimmed name is both shown in the box and used as the geocoder query; passing false
        // to setText keeps the suggestion list from filtering again.
        String name = prediction.getPrimaryText(null) + " " + prediction.getSecondaryText(null);
        getView().getSearchInput().setText(name.trim(), false);
        if (activity == null) {
            return;
        }
        // Geocoding can block, so it runs off the UI thread, asks for at most one match, and posts
        // back through runOnUi.
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(activity).getFromLocationName(name.trim(), 1);
                if (found != null && !found.isEmpty()) {
                    LatLng point = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                    runOnUi(() -> searchAround(point));
                }
            } catch (IOException e) {
                // A lookup failure shows the no-results text and leaves the pins in place.
                runOnUi(() -> getView().getPlaceStatusView().setTextSaveStyle(ConfigManager.getInstance().getText("STORE_LOCATOR_NO_RESULTS")));
            }
        }).start();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The listener is registered before the first search, so pins are tappable as soon as they
        // appear.
        map.setOnMarkerClickListener(this);
        searchAround(startPoint());
    }

    /**
     * The last known position when location is allowed, else the configured default point.
     */
    private LatLng startPoint() {
        Context context = currentActivity();
        // Without location permission, or with no last fix from GPS or then the network provider,
        // the configured point is used.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    return new LatLng(last.getLatitude(), last.getLongitude());
                }
            }
        }
        Double latitude = ObjectUtils.castTo(settings().get("default_latitude"), Double.class);
        Double longitude = ObjectUtils.castTo(settings().get("default_longitude"), Double.class);
        // Each missing coordinate becomes 0, so a config with only default_latitude 45 yields (45,
        // 0).
        return new LatLng(latitude != null ? latitude : 0, longitude != null ? longitude : 0);
    }

    private void searchAround(LatLng point) {
        FragmentActivity activity = currentActivity();
        if (activity == null) {
            return;
        }
        // Stored before the request so that showStores fits the camera around this point and
        // filter changes can search here again.
        center = point;
        Set<String> filters = appliedFilters.isEmpty() ? null : new HashSet<>(appliedFilters);
        // Defaults are 20 results and a distance of 50 when SEARCH_CONTROL lacks the keys; the
        // selected country ISO is sent too.
        new LocationSearchService(point.latitude, point.longitude, searchLimit("max_items_number", 20), searchLimit("max_distance", 50),
                filters, SettingsStore.getInstance().getSelectedCountryIso(), new BaseCallback() {
            @Override
            public void onSuccess(String content, int code) {
                super.onSuccess(content, code);
                // A null parse result, as for an empty body, becomes an empty list, so the screen
                // shows no-results instead of failing.
                List<StoreLocation> stores = new Gson().fromJson(content, new TypeToken<List<StoreLocation>>() {
                }.getType());
                runOnUi(() -> showStores(stores != null ? stores : new ArrayList<>()));
            }
        }, activity).execute();
    }

    private void showStores(List<StoreLocation> stores) {
        GoogleMap map = getView().getMap();
        FragmentActivity activity = currentActivity();
        // Drops results when the screen was torn down, the map is gone or there is no activity for
        // icon resources.
        if (!attached || map == null || activity == null) {
            return;
        }
        // Old pins, the marker list and any open detail panel are cleared before the new result is
        // drawn.
        map.clear();
        markers.clear();
        onHideDetails();
        for (StoreLocation store : stores) {
            Marker marker = map.addMarker(new MarkerOptions().position(store.getLatLng()).title(store.getSystemName())
                    .icon(MapHelper.getMarkerIcon(store, activity.getResources())));
            // The tag carries the store so that onMarkerClick can recover it; pins without a
            // StoreLocation tag are ignored there.
            marker.setTag(store);
            markers.add(marker);
        }
        String status = ConfigManager.getInstance().getText(stores.isEmpty() ? "STORE_LOCATOR_NO_RESULTS" : "STORE_LOCATOR_RESULTS");
        // When the config lacks the text, the count is shown instead; seven stores give "7".
        getView().getPlaceStatusView().setTextSaveStyle(status != null ? status : String.valueOf(stores.size()));
        MapHelper.animateCameraToFit(map, center, markers, null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default handling.
        if (!(marker.getTag() instanceof StoreLocation) || currentActivity() == null) {
            return false;
        }
        // The previously selected pin gets its normal icon back before the new one is highlighted.
        if (selectedMarker != null) {
            selectedMarker.setIcon(MapHelper.getMarkerIcon(selected, false, currentActivity().getResources()));
        }
        selected = (StoreLocation) marker.getTag();
        selectedMarker = marker;
        marker.setIcon(MapHelper.getMarkerIcon(selected, true, currentActivity().getResources()));
        getView().getPeekNameView().setTextSaveStyle(selected.getSystemName());
        getView().getPeekDistanceView().setTextSaveStyle(MapHelper.formatDistance(selected));
        getView().getPeekAddressView().setTextSaveStyle(selected.getFormattedAddress());
        getView().getDetailPlaceName().setTextSaveStyle(selected.getSystemName());
        getView().showPlaces(detailsOf(selected));
        getView().getPeekViewLayout().setVisibility(View.VISIBLE);
        // The lite map shows only the chosen store, zoomed to level 15.
        GoogleMap liteMap = getView().getLiteMap();
        if (liteMap != null) {
            liteMap.clear();
            liteMap.addMarker(new MarkerOptions().position(selected.getLatLng()).title(selected.getSystemName()));
            MapHelper.moveCameraToZoom(liteMap, selected.getLatLng(), 15f);
        }
        // Returning true consumes the click so the map does not apply its default marker
        // behaviour.
        return true;
    }

    /**
     * Rows come in the order address, hours, phone, web, amenities. Blank fields are skipped, and
     * a store without attributes joins to an empty string, so it gets no amenities row.
     */
    private static List<StoreInfoItem> detailsOf(StoreLocation store) {
        List<StoreInfoItem> items = new ArrayList<>();
        addInfo(items, StoreInfoAdapter.INFO_ADDRESS, store.getFormattedAddress());
        addInfo(items, StoreInfoAdapter.INFO_HOURS, store.getWorkingHours());
        addInfo(items, StoreInfoAdapter.INFO_PHONE, store.getPhone());
        addInfo(items, StoreInfoAdapter.INFO_WEB, store.getWebSite());
        List<String> amenities = new ArrayList<>();
        for (String key : store.getAttributeKeys()) {
            String text = ConfigManager.getInstance().getText("STORE_LOCATOR_FILTER_" + key);
            // Each attribute is shown by its config label, or by its raw key when none exists.
            amenities.add(text != null ? text : key);
        }
        addInfo(items, StoreInfoAdapter.INFO_AMENITIES, android.text.TextUtils.join(", ", amenities));
        return items;
    }

    private static void addInfo(List<StoreInfoItem> items, int type, String text) {
        if (text != null && !text.isEmpty()) {
            items.add(new StoreInfoItem(type, text));
        }
    }

    @Override
    public void setupMapInteractions(GoogleMap liteMap) {
        // Tapping the lite map starts navigation to the selected store.
        liteMap.setOnMapClickListener(point -> onNavigate());
    }

    @Override
    public void setSheetOffset(int parentHeight) {
        sheetOffset = parentHeight;
    }

    /**
     * With the clamp, an offset of -1 gives alpha 0, 0 gives 0.5 and 1 gives 1.
     */
    @Override
    public void onSlide(float slideOffset) {
        // Hidden is -1 and expanded 1; the shade darkens as the sheet rises.
        getView().getFilterShadow().setAlpha(Math.max(0f, (slideOffset + 1f) / 2f));
    }

    @Override
    public void onFilterChanged(int newState) {
        // Filters apply only when the sheet settles hidden or collapsed, and a new search runs
        // only if the selection differs; opening and closing with no change sends no request.
        if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            getView().getFilterShadow().setVisibility(View.GONE);
            Set<String> chosen = getView().getFilterSelections();
            if (!chosen.equals(appliedFilters)) {
                appliedFilters = new HashSet<>(chosen);
                if (center != null) {
                    searchAround(center);
                }
            }
        } else {
            getView().getFilterShadow().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterOpened() {
        getView().setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
        getView().getFilterShadow().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the sheet and applies the filter at once through onFilterChanged, without waiting for
     * the sheet's state callback.
     */
    @Override
    public void onListOpened() {
        getView().setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);
        onFilterChanged(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onSheetExpanded() {
        // Behaves exactly like opening the list.
        onListOpened();
    }

    @Override
    public void onFilterClosed() {
        // Hides both the detail panel and the peek row for the selected store.
        onHideDetails();
        getView().getPeekViewLayout().setVisibility(View.GONE);
    }

    @Override
    public void onReloadClicked() {
        // Only shows the details, while onRefreshClicked toggles them; both do nothing until a
        // store is selected.
        if (selected != null) {
            getView().getDetailLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshClicked() {
        View details = getView().getDetailLayout();
        if (selected != null) {
            details.setVisibility(details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onHideDetails() {
        // The detail layout may be null here because showStores also calls this method.
        if (getView().getDetailLayout() != null) {
            getView().getDetailLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchArea() {
        GoogleMap map = getView().getMap();
        if (map != null) {
            // Searches around the camera's target, which is the centre of the visible map.
            searchAround(map.getCameraPosition().target);
        }
    }

    /**
     * Hands the selected store to a navigation app.
     */
    @Override
    public void onNavigate() {
        FragmentActivity activity = currentActivity();
        if (selected == null || activity == null) {
            return;
        }
        // A geo URI with the store's coordinates and its encoded name as the label.
        Uri uri = Uri.parse("geo:0,0?q=" + selected.getLatitude() + "," + selected.getLongitude() + "(" + Uri.encode(selected.getSystemName()) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the intent only if some app can handle it, so no activity-not-found error is
        // raised when none exists.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * The search box is cleared and the search starts again from the user's position.
     */
    @Override
    public void onResume() {
        getView().getSearchInput().setText("");
        // With no map yet, onMapReady performs the first search instead.
        if (getView().getMap() != null) {
            searchAround(startPoint());
        }
    }

    @Override
    public void onPause() {
        // Closes any open suggestion list so it does not stay on screen while paused.
        getView().getSearchInput().dismissDropDown();
    }

    @Override
    public void clearCallbacks() {
        // Cleared first so that searches still in flight are dropped, then the marker listener is
        // removed from the map.
        attached = false;
        GoogleMap map = getView().getMap();
        if (map != null) {
            map.setOnMarkerClickListener(null);
        }
    }
}
