// Stand-in for the maps SDK's Marker: a pin the map view keeps until it is removed.
package com.google.android.m4b.maps.model;

import java.util.List;

/**
 * Only drops this marker from the owner list it was built with, while the SDK's remove() takes the
 * marker off the map.
 */
public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }
}
