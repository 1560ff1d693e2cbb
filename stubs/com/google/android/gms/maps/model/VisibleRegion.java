package com.google.android.gms.maps.model;

/**
 * Stand-in for the map service's visible region (Google Maps), which can't run here: the
 * bounds of the part of the map on screen.
 */
public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds bounds) {
        this.latLngBounds = bounds;
    }
}
