package j4;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the map service's visible region (Google Maps), which can't run here: i the
 * bounds of the part of the map on screen.
 */
public class c_2 {

    public final LatLngBounds i;

    public c_2(LatLngBounds bounds) {
        this.i = bounds;
    }
}
