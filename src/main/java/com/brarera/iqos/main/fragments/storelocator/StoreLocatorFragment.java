/*
 * Hosts the store-locator screen. It inflates the layout, finds the widgets, and forwards each
 * click, swipe, bottom-sheet movement and lifecycle event to a StoreLocatorPresenter created in
 * the constructor. It also implements StoreLocatorView, so the presenter reaches back for the
 * maps, text views and adapters through plain getters. Two maps are set up asynchronously: the
 * main map from a child map fragment, and a lite map from a MapView whose lifecycle the fragment
 * forwards by hand. getMap and getLiteMap return null until their callbacks have run.
 */
package com.brarera.iqos.main.fragments.storelocator;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableAutoCompleteTextView;
import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.MapView;
import com.google.android.m4b.maps.model.MapStyleOptions;
import com.brarera.iqos.helpers.location.LocationTracker;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.views.ConfigurableMapFragment;
import com.brarera.store.PMIAPPM05578.R;

import java.util.List;
import java.util.Set;

public class StoreLocatorFragment extends BaseFragment implements ActionListener, StoreLocatorView {

    private static final String TAG = "g";

    /**
     * Built once in the constructor with this fragment as its view, so the same presenter serves
     * every view this fragment instance creates.
     */
    private StoreLocatorContract presenter;
    private GoogleMap map;
    private GoogleMap liteMap;
    private MapView liteMapView;

    private ImageView filterFab;
    private View filterShadow;
    private StoreInfoAdapter placeInfoAdapter;
    private FilterListAdapter filterAdapter;
    private RelativeLayout peekViewLayout;
    private NestedScrollView detailLayout;
    private BottomSheetBehavior bottomSheet;

    private ConfigurableAutoCompleteTextView searchInput;
    private ConfigurableTextView searchAreaButton;
    private ConfigurableTextView peekNameView;
    private ConfigurableTextView peekDistanceView;
    private ConfigurableTextView peekAddressView;
    private ConfigurableTextView placeStatusView;
    private ConfigurableTextView detailPlaceName;
    private ConfigurableImageView storeDetailImage;

    /**
     * True from onSaveInstanceState until the next onViewStateRestored or onResume.
     */
    private boolean stateSaved;

    public StoreLocatorFragment() {
        presenter = new StoreLocatorPresenter(this);
        screenName = "STORE_LOCATOR";
    }

    private ConfigurableMapFragment getMapFragment() {
        return (ConfigurableMapFragment) getChildFragmentManager().findFragmentById(R.id.store_locator_map);
    }

    /**
     * Callback for the main map. Styling is applied before the presenter receives the map, so
     * anything the presenter draws lands on an already styled map.
     */
    private void onMapReady(GoogleMap googleMap) {
        initMap(googleMap);
        presenter.onMapReady(googleMap);
    }

    /**
     * Turns off indoor floor plans and applies the raw JSON style resource that the lite map also
     * uses.
     */
    private void initMap(GoogleMap googleMap) {
        map = googleMap;
        map.setIndoorEnabled(false);
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.google_map_style));
    }

    /**
     * Callback for the lite map. Unlike the main map, it is passed only to setupMapInteractions,
     * not to the presenter's onMapReady.
     */
    private void initLiteMap(GoogleMap googleMap) {
        liteMap = googleMap;
        liteMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.google_map_style));
        presenter.setupMapInteractions(liteMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_locator, container, false);

        // The main map is delivered later through onMapReady, so the map field stays null until
        // then.
        getMapFragment().getMapAsync(this::onMapReady);

        liteMapView = (MapView) view.findViewById(R.id.map_lite_view);
        // MapView needs its host to forward lifecycle calls, starting with onCreate here.
        // onResume, onPause, onLowMemory and onDestroyView forward the rest.
        liteMapView.onCreate(savedInstanceState);
        liteMapView.getMapAsync(this::initLiteMap);

        searchInput = (ConfigurableAutoCompleteTextView) view.findViewById(R.id.search_control_input);

        view.findViewById(R.id.search_control_right_frame).setOnClickListener(this::onSearchClearClick);

        searchAreaButton = (ConfigurableTextView) view.findViewById(R.id.search_area_button);

        filterFab = (ImageView) view.findViewById(R.id.filter_fab);
        filterFab.setOnClickListener(this::onFilterFabClick);

        searchAreaButton.setOnClickListener(this::onSearchAreaClick);

        peekNameView = (ConfigurableTextView) view.findViewById(R.id.peek_view_name);
        peekDistanceView = (ConfigurableTextView) view.findViewById(R.id.peek_view_distance);
        peekAddressView = (ConfigurableTextView) view.findViewById(R.id.peek_view_address);
        detailLayout = (NestedScrollView) view.findViewById(R.id.detail_layout);
        detailPlaceName = (ConfigurableTextView) view.findViewById(R.id.detail_place_name);
        RecyclerView placeInfoList = (RecyclerView) view.findViewById(R.id.detail_place_info);

        view.findViewById(R.id.sheet_icon_navigation).setOnClickListener(this::onNavigationClick);
        peekViewLayout = (RelativeLayout) view.findViewById(R.id.peek_view_layout);
        peekViewLayout.setOnClickListener(this::onPeekViewClick);

        // Each swipe handler returns true to mark the gesture as handled. A swipe up reloads and a
        // swipe down closes the filter, both through the presenter.
        peekViewLayout.setOnTouchListener(new SwipeTouchListener(StoreLocatorFragment.this.getActivity()) {
            @Override
            public boolean onSwipeUp() {
                presenter.onReloadClicked();
                return true;
            }

            @Override
            public boolean onSwipeDown() {
                presenter.onFilterClosed();
                return true;
            }
        });

        final RelativeLayout storeContent = (RelativeLayout) view.findViewById(R.id.store_content);

        // The container's height is known only after layout. This listener therefore waits for the
        // first layout pass, removes itself so it fires just once, and passes the measured height
        // to the presenter as the sheet offset.
        storeContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 on; older releases have only the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    storeContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    storeContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int parentHeight = storeContent.getHeight();
                presenter.setSheetOffset(parentHeight);
            }
        });

        placeStatusView = (ConfigurableTextView) view.findViewById(R.id.place_status);

        // The filter panel is a bottom sheet. Its drag progress and state changes are forwarded to
        // the presenter as they arrive, and the presenter moves it back through
        // setBottomSheetState.
        bottomSheet = BottomSheetBehavior.from((NestedScrollView) view.findViewById(R.id.filter_bottom_layout));
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
                presenter.onSlide(slideOffset);
            }

            @Override
            public void onStateChanged(View view, int newState) {
                presenter.onFilterChanged(newState);
            }
        });

        filterShadow = view.findViewById(R.id.filter_shadow);
        filterShadow.setOnClickListener(this::onFilterShadowClick);

        RecyclerView filterList = (RecyclerView) view.findViewById(R.id.filter_list);
        // With no item animator, updated filter rows redraw at once instead of playing the default
        // change animation.
        filterList.setItemAnimator(null);

        storeDetailImage = (ConfigurableImageView) view.findViewById(R.id.store_detail_image);

        filterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both adapters start with null items; showFilters and showPlaces fill them once the
        // presenter has data.
        filterAdapter = new FilterListAdapter(null);
        filterList.setAdapter(filterAdapter);

        view.findViewById(R.id.filter_close).setOnClickListener(this::onFilterCloseClick);

        placeInfoList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment is passed as the ActionListener, so an action raised from a store info row
        // reaches onAction and starts navigation.
        placeInfoAdapter = new StoreInfoAdapter(null, this);
        placeInfoList.setAdapter(placeInfoAdapter);

        // Elevation shadows exist only from Lollipop on, so older devices get an explicit shadow
        // view and a shadowed search bar background instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.shadow_toolbar).setVisibility(View.VISIBLE);
            ((RelativeLayout) view.findViewById(R.id.search_control)).setBackgroundResource(R.drawable.shadow_search_bar);
        }

        // Called last so the presenter finds every widget and adapter set up, although the maps
        // may still be null at this point.
        presenter.onViewCreated();

        return view;
    }

    /**
     * Clearing the search reuses the presenter's onResume path rather than a separate clear call.
     */
    private void onSearchClearClick(View view) {
        presenter.onResume();
    }

    private void onFilterFabClick(View view) {
        presenter.onFilterOpened();
    }

    private void onSearchAreaClick(View view) {
        presenter.onSearchArea();
    }

    private void onNavigationClick(View view) {
        presenter.onNavigate();
    }

    private void onPeekViewClick(View view) {
        presenter.onRefreshClicked();
    }

    private void onFilterShadowClick(View view) {
        presenter.onSheetExpanded();
    }

    private void onFilterCloseClick(View view) {
        presenter.onListOpened();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed and dropped before the superclass tears down the view, so later
        // callbacks such as onLowMemory have to null-check it.
        liteMapView.onDestroy();
        liteMapView = null;
        super.onDestroyView();
        presenter.clearCallbacks();
    }

    @Override
    public void onPause() {
        liteMapView.onPause();
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // onLowMemory can arrive while no view exists, after onDestroyView has nulled the MapView.
        if (liteMapView != null) {
            liteMapView.onLowMemory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        liteMapView.onResume();
        stateSaved = false;
        // Each resume hides any store details that were showing.
        presenter.onHideDetails();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        stateSaved = false;
    }

    //region ACTIONLISTENER
    @Override
    public void onAction() {
        presenter.onNavigate();
    }

    //endregion

    //region VIEW
    @Override
    public ConfigurableAutoCompleteTextView getSearchInput() {
        return searchInput;
    }

    @Override
    public ConfigurableTextView getPlaceStatusView() {
        return placeStatusView;
    }

    @Override
    public ConfigurableTextView getSearchAreaButton() {
        return searchAreaButton;
    }

    @Override
    public ConfigurableTextView getPeekNameView() {
        return peekNameView;
    }

    @Override
    public ConfigurableTextView getPeekDistanceView() {
        return peekDistanceView;
    }

    @Override
    public ConfigurableTextView getPeekAddressView() {
        return peekAddressView;
    }

    @Override
    public ConfigurableTextView getDetailPlaceName() {
        return detailPlaceName;
    }

    @Override
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public GoogleMap getLiteMap() {
        return liteMap;
    }

    @Override
    public ImageView getFilterFab() {
        return filterFab;
    }

    @Override
    public ConfigurableImageView getStoreDetailImage() {
        return storeDetailImage;
    }

    @Override
    public RelativeLayout getPeekViewLayout() {
        return peekViewLayout;
    }

    @Override
    public NestedScrollView getDetailLayout() {
        return detailLayout;
    }

    @Override
    public View getFilterShadow() {
        return filterShadow;
    }

    @Override
    public void showFilters(List<FilterItem> filters) {
        filterAdapter.setItems(filters);
    }

    @Override
    public void setBottomSheetState(int state) {
        bottomSheet.setState(state);
    }

    @Override
    public boolean isBottomSheetExpanded() {
        // Only STATE_EXPANDED counts; collapsed, dragging, settling and hidden states all return
        // false.
        return bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    public Set<String> getFilterSelections() {
        return filterAdapter.getSelectedFilters();
    }

    @Override
    public void showPlaces(List<StoreInfoItem> items) {
        placeInfoAdapter.setItems(items);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A REQUEST_CHECK_SETTINGS result re-runs the presenter's resume logic only when it is
        // RESULT_OK. Any other result for that code is ignored, and other request codes go to the
        // superclass.
        if (requestCode == LocationTracker.REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.onResume();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion
}
