/*
 * Declares what the store-locator presenter may read and drive on its screen. It offers getters
 * for the search field, peek panel, detail area, filter button and shadow, and both maps. It also
 * covers bottom-sheet state control, the current filter selections, and setters that push filter
 * and store lists into their adapters.
 */
package com.brarera.iqos.main.fragments.storelocator;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableAutoCompleteTextView;
import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.google.android.m4b.maps.GoogleMap;
import com.brarera.iqos.presenter.ViewContract;

import java.util.List;
import java.util.Set;

interface StoreLocatorView extends ViewContract {
    View getFilterShadow();

    void showPlaces(List<StoreInfoItem> items);

    /**
     * Takes a BottomSheetBehavior state constant such as STATE_EXPANDED.
     */
    void setBottomSheetState(int state);

    void showFilters(List<FilterItem> filters);

    /**
     * In StoreLocatorFragment this returns null until the asynchronous map callback has run.
     */
    GoogleMap getMap();

    ConfigurableAutoCompleteTextView getSearchInput();

    ConfigurableTextView getSearchAreaButton();
    ConfigurableTextView getPeekNameView();

    ConfigurableTextView getPeekDistanceView();

    ConfigurableTextView getPeekAddressView();

    GoogleMap getLiteMap();

    ConfigurableTextView getPlaceStatusView();

    ConfigurableTextView getDetailPlaceName();

    RelativeLayout getPeekViewLayout();

    NestedScrollView getDetailLayout();

    Set<String> getFilterSelections();

    boolean isBottomSheetExpanded();

    ConfigurableImageView getStoreDetailImage();

    ImageView getFilterFab();
}
