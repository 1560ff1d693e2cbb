package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map service's camera update factory (Google Maps), which can't run here.
 */
public class CameraUpdateFactory {

    /**
     * A camera update to the target at the zoom level.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
