package com.brarera.iqos.main.fragments.storelocator;

import com.google.android.m4b.maps.GoogleMap;

/**
 * What the store locator screen tells its presenter: map readiness, taps, swipes and the filter
 * sheet's movements.
 */
interface StoreLocatorContract {
    void onViewCreated();

    void onMapReady(GoogleMap map);

    void setupMapInteractions(GoogleMap liteMap);

    void setSheetOffset(int parentHeight);

    void onSlide(float slideOffset);

    void onFilterChanged(int newState);

    void onFilterOpened();

    void onFilterClosed();

    void onListOpened();

    void onSheetExpanded();

    void onSearchArea();

    void onNavigate();

    void onRefreshClicked();

    void onReloadClicked();

    void onHideDetails();

    void onResume();

    void onPause();

    void clearCallbacks();
}
