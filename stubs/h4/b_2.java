package h4;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map service's camera update factory (Google Maps), which can't run here.
 */
public class b_2 {

    /**
     * A camera update to the target at the zoom level.
     */
    public static a_2 a(LatLng latLng, float zoom) {
        return new a_2(latLng, zoom);
    }
}
