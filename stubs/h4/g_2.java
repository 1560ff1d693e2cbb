package h4;

/**
 * Stand-in for the map service's UI settings (Google Maps), which can't run here. The stand-in
 * map draws no controls; it keeps what is asked: a the compass, b the map toolbar, c the built-in
 * my-location button, d the zoom gestures.
 */
public class g_2 {

    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean zoomGesturesEnabled = true;

    public void a(boolean enabled) {
        compassEnabled = enabled;
    }

    public void b(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void c(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void d(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
