// Stand-in for the maps SDK's SupportMapFragment: a fragment showing one MapView.
package com.google.android.m4b.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    private MapView mapView() {
        if (mapView == null) {
            // Built on first use with no saved state, unlike the library, whose fragment restores
            // its map from the state it is given.
            mapView = new MapView(getActivity());
            mapView.onCreate(null);
        }
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mapView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mapView().getMapAsync(callback);
    }
}
