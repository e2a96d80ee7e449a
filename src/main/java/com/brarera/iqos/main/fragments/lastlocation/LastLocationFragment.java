/*
 * Reads the DeviceInfo passed under "device", looks up the coordinates DeviceManager saved for its
 * address, and prints them with the device name. When a position exists it also embeds a map
 * fragment, then adds the pin and zooms once the map is ready. With no device or no saved
 * position, only a fallback text appears.
 */
package com.brarera.iqos.main.fragments.lastlocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.brarera.iqos.helpers.location.MapHelper;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Locale;

/**
 * Shows where the device in the "device" argument was last seen: the position saved under its
 * address when it connected or disconnected, on a map with one pin.
 */
public class LastLocationFragment extends BaseFragment {

    public LastLocationFragment() {
        screenName = "LAST_KNOWN_LOCATION";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBackButtonVisible(true);
        return inflater.inflate(R.layout.last_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DeviceInfo device = getArguments() != null ? (DeviceInfo) getArguments().getSerializable("device") : null;
        // A missing argument and a device with no saved location both give a null array, so both
        // reach the same fallback branch.
        double[] location = device != null ? DeviceManager.getInstance().getSavedLocation(device.getAddress()) : null;
        TextView text = view.findViewById(R.id.last_location_text);
        if (location == null) {
            text.setText(R.string.last_location_unknown);
            return;
        }
        // The array is read as latitude, longitude and an accuracy in metres, so it must hold at
        // least three values.
        LatLng position = new LatLng(location[0], location[1]);
        // Locale.US keeps a dot as the decimal separator. For example, 52.123456, 4.5 and 12.7
        // print as "52.12346, 4.50000 (±13 m)" under the name.
        text.setText(String.format(Locale.US, "%s\n%.5f, %.5f (±%.0f m)",
                device.getName(), location[0], location[1], location[2]));
        SupportMapFragment map = new SupportMapFragment();
        // commitNow attaches the map fragment at once, so it is in place before getMapAsync is
        // called. Each new view puts a fresh map fragment into the container.
        getChildFragmentManager().beginTransaction().replace(R.id.last_location_map, map).commitNow();
        // The callback runs later, once the map is ready, and uses the captured position and
        // device.
        map.getMapAsync(googleMap -> {
            googleMap.addMarker(new MarkerOptions().position(position).title(device.getName())
                    .icon(MapHelper.getCurrentLocationMarkerIcon()));
            MapHelper.moveCameraToZoom(googleMap, position, 15f);
        });
    }
}
