package com.google.android.gms.maps;

/**
 * Stand-in for the map service's UI settings (Google Maps), which can't run here. The stand-in
 * map draws no controls; it keeps what is asked.
 */
public class UiSettings {

    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean zoomGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
