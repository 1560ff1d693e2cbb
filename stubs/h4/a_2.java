package h4;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map service's camera update (Google Maps), which can't run here: where
 * c_2.a(...) moves the camera to.
 */
public class a_2 {

    final LatLng target;
    final float zoom;

    a_2(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
