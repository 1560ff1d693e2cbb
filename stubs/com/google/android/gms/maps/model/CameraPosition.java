package com.google.android.gms.maps.model;

/**
 * Stand-in for the map service's camera position (Google Maps), which can't run here: e the
 * target at the centre of the map, f the zoom level.
 */
public class CameraPosition {

    public final LatLng e;
    public final float f;

    public CameraPosition(LatLng target, float zoom) {
        this.e = target;
        this.f = zoom;
    }
}
