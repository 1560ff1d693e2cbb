package com.google.android.gms.maps;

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
 * (target and zoom), the map type (shown as the placeholder's shade), the my-location layer (the device's last known fix) and the padding; a
 * camera move calls the idle listener when it is done.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Stand-in for the camera idle listener: onCameraIdle() runs when the camera has stopped.
     */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** The placeholder's translucent shade per map type 0..4, so the camera view shows through. */
    private static final int[] TYPE_SHADES = {0x00000000, 0x66F1E9D2, 0x66335C33, 0x66C8B48C, 0x66404850};

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0.0, 0.0);
    private float zoom = 2f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled = false;
    private OnCameraIdleListener idleListener;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public GoogleMap(View view) {
        this.view = view;
        view.setBackgroundColor(TYPE_SHADES[mapType]);
    }

    /**
     * Moves the camera; the idle listener hears of it once the move is done.
     */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The my-location layer's fix: the newest last known location of the GPS and network
     * providers, or null while there is none.
     */
    public Location getMyLocation() {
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

    public Projection getProjection() {
        return new Projection(target, zoom, view.getResources().getDisplayMetrics().density,
                view.getWidth() - paddingLeft - paddingRight, view.getHeight() - paddingTop - paddingBottom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        if (type >= 0 && type < TYPE_SHADES.length) {
            mapType = type;
            view.setBackgroundColor(TYPE_SHADES[type]);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /**
     * Padding: the camera's target sits at the centre of the map less the padding, and the visible
     * region covers that part.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
}
