package com.google.android.gms.maps;

/**
 * Stand-in for the map service's map-ready callback (Google Maps), which can't run here: onMapReady(map)
 * receives the map once it is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
