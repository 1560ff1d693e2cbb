package com.google.android.gms.maps.model;

/**
 * Stand-in for the map service's latitude/longitude rectangle (Google Maps), which can't run here:
 * e its south-west corner, f its north-east corner, b() its centre.
 */
public class LatLngBounds {

    public final LatLng e;
    public final LatLng f;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.e = southwest;
        this.f = northeast;
    }

    public LatLng b() {
        double east = f.f;
        // A rectangle across the 180th meridian has its east edge at a smaller longitude.
        if (e.f > east) {
            east += 360.0;
        }
        return new LatLng((e.e + f.e) / 2.0, (e.f + east) / 2.0);
    }
}
