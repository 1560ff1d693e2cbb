package com.bribetia.withsound2021.metalwithcamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bribetia.withsound2021.R;

import compass.CameraPreview;

/**
 * Map screen: the rear camera preview (CameraPreview) under MapLocationFragment, whose map, grid
 * and target lie over it. The camera runs from onResume to onPause; the camera permission is asked
 * for once the fragment's location question is settled, so the two never ask at once.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {
    private static final int CAMERA_REQUEST = 11;

    private Camera camera;
    private CameraPreview cameraPreview;
    private LocationManager locationManager;
    private boolean cameraAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (hasLocationPermission()) {
            requestCamera();
        }
        if (hasLocationPermission()) {
            startLocationTracking();
        }
    }

    @Override
    protected void onPause() {
        locationManager.removeUpdates(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment's location answer passes on to it; the camera is asked for after it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST) {
            requestCamera();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    /**
     * Called by MapLocationFragment once the location permission is granted (and on each resume
     * while it is held): the screen follows the device's GPS and network fixes, once a second.
     * They keep the providers' last known location current, which the map's my-location layer
     * shows.
     */
    public void startLocationTracking() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        } catch (RuntimeException e) {
            Log.d("ERROR", "Location tracking not started " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCamera() {
        if (!cameraAsked && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraAsked = true;
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    private void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.d("ERROR", "Camera not available " + e.getMessage());
        }
        // Camera.open() gives null on a device without a rear camera: the screen shows no preview.
        if (camera == null) {
            return;
        }
        if (cameraPreview == null) {
            cameraPreview = new CameraPreview(this, camera);
            ((FrameLayout) findViewById(R.id.cameraFrame)).addView(cameraPreview);
        } else {
            cameraPreview.setCamera(camera);
        }
    }
}
