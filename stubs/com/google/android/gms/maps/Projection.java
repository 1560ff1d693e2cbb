package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the map service's projection (Google Maps), which can't run here: getVisibleRegion() works out
 * the visible region by Web Mercator from the camera's target and zoom and the size of the map
 * (less its padding), with the world 256 dp wide at zoom 0 as the real map draws it.
 */
public class Projection {

    private final LatLng target;
    private final double worldSize;
    private final double width;
    private final double height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.target = target;
        this.worldSize = 256.0 * density * Math.pow(2.0, zoom);
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
    }

    public VisibleRegion getVisibleRegion() {
        double x = (target.longitude + 180.0) / 360.0 * worldSize;
        double sinLat = Math.sin(Math.toRadians(target.latitude));
        double y = (0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * worldSize;
        LatLng southwest = fromPixels(x - width / 2.0, y + height / 2.0);
        LatLng northeast = fromPixels(x + width / 2.0, y - height / 2.0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private LatLng fromPixels(double x, double y) {
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
