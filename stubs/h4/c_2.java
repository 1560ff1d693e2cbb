package h4;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map service's map (Google Maps), which can't run here. It keeps the camera
 * (target and zoom), the map type (1 normal, 2 satellite, 3 terrain, 4 hybrid, shown as the
 * placeholder's shade), the my-location layer (the device's last known fix) and the padding; a
 * camera move calls the idle listener when it is done.
 */
public class c_2 {

    /**
     * Stand-in for the camera idle listener: h() runs when the camera has stopped.
     */
    public interface a_2 {
        void h();
    }

    /** The placeholder's translucent shade per map type 0..4, so the camera view shows through. */
    private static final int[] TYPE_SHADES = {0x00000000, 0x66F1E9D2, 0x66335C33, 0x66C8B48C, 0x66404850};

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final g_2 uiSettings = new g_2();
    private LatLng target = new LatLng(0.0, 0.0);
    private float zoom = 2f;
    private int mapType = 1;
    private boolean myLocationEnabled = false;
    private a_2 idleListener;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public c_2(View view) {
        this.view = view;
        view.setBackgroundColor(TYPE_SHADES[mapType]);
    }

    /**
     * Moves the camera; the idle listener hears of it once the move is done.
     */
    public void a(h4.a_2 update) {
        target = update.target;
        zoom = update.zoom;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null) {
                    idleListener.h();
                }
            }
        });
    }

    public CameraPosition b() {
        return new CameraPosition(target, zoom);
    }

    public int c() {
        return mapType;
    }

    /**
     * The my-location layer's fix: the newest last known location of the GPS and network
     * providers, or null while there is none.
     */
    public Location d() {
        if (!myLocationEnabled) {
            throw new IllegalStateException("MyLocation layer not enabled");
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null || (network != null && network.getTime() > gps.getTime())) {
            return network;
        }
        return gps;
    }

    public f_2 e() {
        return new f_2(target, zoom, view.getResources().getDisplayMetrics().density,
                view.getWidth() - paddingLeft - paddingRight, view.getHeight() - paddingTop - paddingBottom);
    }

    public g_2 f() {
        return uiSettings;
    }

    public void g(int type) {
        if (type >= 0 && type < TYPE_SHADES.length) {
            mapType = type;
            view.setBackgroundColor(TYPE_SHADES[type]);
        }
    }

    public void h(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void i(a_2 listener) {
        idleListener = listener;
    }

    /**
     * Padding: the camera's target sits at the centre of the map less the padding, and the visible
     * region covers that part.
     */
    public void j(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
}
