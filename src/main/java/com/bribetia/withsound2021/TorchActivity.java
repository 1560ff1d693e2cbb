/*
 * Runs a compass screen over a live rear-camera preview, with a toolbar button that switches the
 * torch. Magnetometer readings reach sensorListener, are smoothed and become the rotation of
 * compassView, and broadcasts with the ACTION_Magnetometer action put their text into
 * sensoroutputtext. The camera opens through a callback chain, from openCamera to
 * stateCallback.onOpened, createCameraPreviewSession, onConfigured and updatePreview. Along the
 * way it fills cameraDevice, captureSession and requestBuilder, which toggleFlashlight also needs.
 * onResume starts the background thread, camera, receiver and sensor listener and onPause stops
 * them, while vib_service runs from onCreate to onDestroy.
 */
package com.bribetia.withsound2021;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bribetia.withsound2021.withcamera.CompassView;
import com.bribetia.withsound2021.withcamera.vib_service;

import java.util.Arrays;

public class TorchActivity extends AppCompatActivity {
    private CompassView compassView;
    private TextureView textureView;
    
    ImageView flashlight;
    private Sensor magneticSensor;
    private CameraCaptureSession captureSession;
    private CameraDevice cameraDevice;
    /**
     * Kept after session setup so toggleFlashlight can change the flash mode on the same preview
     * request and submit it again.
     */
    private CaptureRequest.Builder requestBuilder;
    private HandlerThread backgroundThread;
    /**
     * Receives the repeating requests' work; it exists only between onResume and onPause.
     */
    private Handler backgroundHandler;
    private SensorManager sensorManager;
    Toolbar toolbarout;
    SharedPreferences prefs;

    
    /**
     * A new instance is registered on each onResume and unregistered in onPause, so each
     * registration has a matching unregister.
     */
    MagnetReceiver receiver;
    
    TextView sensoroutputtext;
    public class MagnetReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // When the abcdef extra is missing, getStringExtra returns null and the TextView shows
            // empty text.
            String message = intent.getStringExtra("abcdef");
            Log.d("Tag", "Message recieved!");
            sensoroutputtext.setText(message);
        }
    }
    
    
    /**
     * The only record of whether the current preview request has the torch on; the camera is not
     * queried for it.
     */
    boolean flashOn = false;
    
    private void toggleFlashlight() {
        // With no open camera, or before its session is configured, there is no request to
        // change, and flashOn stays as it was.
        if (cameraDevice == null || captureSession == null) return;
        
        try {
            // setRepeatingRequest replaces the running preview request, so the new flash mode
            // takes effect on the ongoing preview without a new session.
            if (flashOn) {
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                flashOn = false;
                
            } else {
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                flashOn = true;
            }
            
            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torch);
        textureView = findViewById(R.id.camera_preview);
        sensoroutputtext = findViewById(R.id.value);
        
        textureView.setSurfaceTextureListener(surfaceListener);
        compassView = findViewById(R.id.imgCompass);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        prefs = getSharedPreferences("theams", Context.MODE_PRIVATE);
        toolbarout = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        prefs = getSharedPreferences("theams", Context.MODE_PRIVATE);
        // A missing preference falls back to "1"; a value outside "0" to "4" sets no background
        // here.
        String layout = prefs.getString("layout2", "1");
        // Background of the value text depends on the theme chosen in the settings
        if (layout.equals("0")) {
            sensoroutputtext.setBackgroundResource(R.drawable.round);

        } else if (layout.equals("1")) {
            sensoroutputtext.setBackgroundResource(R.drawable.d);

        } else if (layout.equals("2")) {
            sensoroutputtext.setBackgroundResource(R.drawable.a);

        }
        else if (layout.equals("3")) {
            sensoroutputtext.setBackgroundResource(R.drawable.b);

        }
        else if (layout.equals("4")) {
            sensoroutputtext.setBackgroundResource(R.drawable.c);

        }

        Intent intent = getIntent();
        String compass = intent.getStringExtra("compassorcamera");
        // Only the exact value camera hides the compass; any other value, such as the compass sent
        // by the launcher, shows it.
        if (compass.equals("camera")) {
            sensoroutputtext.setBackgroundResource(R.drawable.round);
            compassView.setVisibility(View.GONE);
            setTitle("Detected With Camera");
        }
        else {
            sensoroutputtext.setBackgroundColor(Color.TRANSPARENT);
            compassView.setVisibility(View.VISIBLE);
            setTitle("Detected With Compass");

        }

        // finish does not end onCreate, so the lines below still run; the activity then goes to
        // onDestroy without passing through onResume or onPause.
        if (magneticSensor == null) {
            Toast.makeText(this, "Magnetic sensor not available", Toast.LENGTH_SHORT).show();
            finish();
        }


        flashlight = (ImageView) toolbarout.findViewById(R.id.toggle_flashlight_button);
        flashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlashlight();
            }
        });
        // Started here and stopped in onDestroy, so the service runs for the whole life of this
        // activity instance, not only while it is visible.
        Intent startIntent = new Intent(getBaseContext(),
                vib_service.class);
        startService(startIntent);

    }



    @Override
    protected void onDestroy() {
        Intent stopIntent = new Intent(getBaseContext(),
                vib_service.class);
        stopService(stopIntent);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // The camera closes before its background thread quits, so the session is no longer using
        // backgroundHandler when the looper shuts down.
        closeCamera();
        stopBackgroundThread();
        unregisterReceiver(receiver);
        sensorManager.unregisterListener(this.sensorListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread comes first because updatePreview and toggleFlashlight pass backgroundHandler
        // to setRepeatingRequest.
        startBackgroundThread();
        // When the surface is not ready yet, onSurfaceTextureAvailable opens the camera later, so
        // the camera opens on one path or the other.
        if (textureView.isAvailable()) {
            openCamera();

        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
        IntentFilter intentFilter = new IntentFilter();
        receiver = new MagnetReceiver();
        // Only broadcasts with this action reach MagnetReceiver.
        intentFilter.addAction("com.bribetia.withsound2021.ACTION_Magnetometer");
        registerReceiver(receiver, intentFilter);
        this.sensorManager.registerListener(this.sensorListener, this.magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }




    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera();
        }


        // Size changes are ignored; the buffer size set in createCameraPreviewSession stays as it
        // was.
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the view release the SurfaceTexture; nothing here uses it after.
            return true;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };


    // Opens the first back-facing camera, asking for the camera permission first if needed
    private void openCamera() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The request uses code 200 and this call returns without opening; the dialog
                // pauses this activity, and a later call such as the one from onResume goes ahead
                // once the permission is held.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
                return;
            }
            String cameraId = null;
            for (String id : cameraManager.getCameraIdList()) {
                Integer lensFacing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first back-facing camera in the id list is used.
                if (lensFacing != null && lensFacing == CameraMetadata.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            // No finish here: without a rear camera the compass and sensor text still work, only
            // the preview and torch are absent.
            if (cameraId == null) {
                Toast.makeText(this, "No rear-facing camera found.", Toast.LENGTH_SHORT).show();
            } else {
                // With a null handler, stateCallback runs on the calling thread's looper, which
                // here is the main thread.
                cameraManager.openCamera(cameraId, this.stateCallback, null);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        public void onOpened(CameraDevice cameraDevice) {
            TorchActivity.this.cameraDevice = cameraDevice;
            TorchActivity.this.createCameraPreviewSession();
        }

        public void onDisconnected(CameraDevice cameraDevice) {
            // Clearing the field makes toggleFlashlight and updatePreview do nothing until a new
            // open succeeds.
            cameraDevice.close();
            TorchActivity.this.cameraDevice = null;
        }

        public void onError(CameraDevice cameraDevice, int error) {
            // The device handed in is closed: the field is still null when opening fails.
            cameraDevice.close();
            TorchActivity.this.cameraDevice = null;
        }
    };

    private void createCameraPreviewSession() {
        try {
            SurfaceTexture surfaceTexture = this.textureView.getSurfaceTexture();
            // The buffer takes the view's pixel size as it is when the session is created.
            surfaceTexture.setDefaultBufferSize(this.textureView.getWidth(), this.textureView.getHeight());
            Surface surface = new Surface(surfaceTexture);
            this.requestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // A new request starts with the torch off.
            flashOn = false;
            this.requestBuilder.addTarget(surface);
            // The session's state callbacks run on the main looper, while its repeating requests
            // later go through backgroundHandler.
            this.cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // The camera may have been closed, for example by onPause, before
                    // configuration finished; then the session is not stored and no request is
                    // sent.
                    if (TorchActivity.this.cameraDevice != null) {
                        TorchActivity.this.captureSession = cameraCaptureSession;
                        TorchActivity.this.updatePreview();
                    }
                }

                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(TorchActivity.this, "Failed to configure camera session.", Toast.LENGTH_SHORT).show();
                }
            }, new Handler(getMainLooper()));
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void updatePreview() {
        // Only cameraDevice is checked; its caller onConfigured has just set captureSession.
        if (this.cameraDevice != null) {
            try {
                this.captureSession.setRepeatingRequest(this.requestBuilder.build(), null, this.backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }
    private void startBackgroundThread() {
        this.backgroundThread = new HandlerThread("CameraBackground");
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
    }

    private void closeCamera() {
        // The session closes before the device, and both fields are cleared so the next onResume
        // starts from nothing.
        if (this.captureSession != null) {
            this.captureSession.close();
            this.captureSession = null;
        }
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
            this.cameraDevice = null;
        }
    }

    private void stopBackgroundThread() {
        if (this.backgroundThread != null) {
            // quitSafely lets messages already queued run and join waits for the thread to end;
            // the fields are cleared only if the join is not interrupted.
            this.backgroundThread.quitSafely();
            try {
                this.backgroundThread.join();
                this.backgroundThread = null;
                this.backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at zero, so the filter ramps up: with a steady reading v, the value after n readings
     * is v times (1 - 0.97^n), about half of v after 23 readings.
     */
    private float[] smoothedValues = new float[3];

    private final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Low-pass filter on the magnetometer readings before rotating the compass
            for (int i = 0; i < 3; ++i) {
                // Each axis keeps 97% of its old value and takes 3% of the new one: an old value
                // of 0 and a reading of 40 give 0 + 0.03 × 40 = 1.2.
                smoothedValues[i] = smoothedValues[i] * 0.97f + (1 - 0.97f) * event.values[i];
            }
            // Only the first axis is used; it is rounded to a whole number and passed to
            // setRotation, which takes degrees, so 1.2 becomes 1 degree.
            float currentRotation = Math.round(smoothedValues[0]);
            compassView.setRotation(currentRotation);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private float lastRotation = 0f;

}
