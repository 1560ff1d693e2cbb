package com.google.android.gms.maps.model;

/**
 * Stand-in for the map service's latitude/longitude rectangle (Google Maps), which can't run here:
 * its south-west and north-east corners and its centre.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double east = northeast.longitude;
        // A rectangle across the 180th meridian has its east edge at a smaller longitude.
        if (southwest.longitude > east) {
            east += 360.0;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (southwest.longitude + east) / 2.0);
    }
}
