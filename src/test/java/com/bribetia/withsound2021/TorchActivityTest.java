/*
 * Drives TorchActivity the way the start screen's tiles open it: build makes an intent with the
 * mode extra and, when asked, first registers the magnetometer created fresh in setUp. field sends
 * one reading from that sensor and idles the main looper, so whatever the listeners post has run
 * before a test asserts. The tests check the compass rotation, the value text and vibration
 * through vib_service, and the camera-mode title. They also check the flash toggle on a rear
 * camera, whose callbacks and fields are reached by reflection, and that the screen closes when no
 * magnetometer exists.
 */
package com.bribetia.withsound2021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bribetia.withsound2021.withcamera.vib_service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TorchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Sensor magnetometer;

    @Before
    public void setUp() {
        // A new shadow sensor for each test; it reaches the activity only if build registers it,
        // and field tags every event with it.
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /** The start screen's compass / camera tiles send these extras. */
    private ActivityController<TorchActivity> build(String mode, boolean withSensor) {
        // Leaving the sensor unregistered is what sends withoutMagnetometerScreenCloses down the
        // no-sensor path.
        if (withSensor) {
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(magnetometer);
        }
        Intent intent = new Intent(app, TorchActivity.class);
        intent.putExtra("detectortype", "digital");
        intent.putExtra("compassorcamera", mode);
        return Robolectric.buildActivity(TorchActivity.class, intent);
    }

    private void field(float x, float y, float z) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{x, y, z})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        // Idling runs the work the reading posted to the main looper, so the rotation and text are
        // current when checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void compassTurnsWithMagnetometer() {
        TorchActivity activity = build("compass", true).setup().get();
        View compass = activity.findViewById(R.id.imgCompass);
        assertEquals(View.VISIBLE, compass.getVisibility());
        assertEquals("Detected With Compass", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        // The low-pass filter moves 3% toward the reading: 100 on the first axis turns it 3 degrees.
        field(100f, 0f, 0f);
        assertEquals(3f, compass.getRotation(), 0f);
        // The same reading again adds another 3 degrees, so the rotation is 6; the zero delta
        // makes any other step size fail.
        field(100f, 0f, 0f);
        assertEquals(6f, compass.getRotation(), 0f);
    }

    @Test
    public void serviceReadingsReachValueTextAndStrongFieldVibrates() {
        ActivityController<TorchActivity> controller = build("compass", true).setup();
        // setup starts vib_service, but Robolectric only records the start; the test builds the
        // service from that recorded intent and creates it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(vib_service.class.getName(), started.getComponent().getClassName());
        ServiceController<vib_service> service = Robolectric.buildService(vib_service.class, started).create();
        TextView value = controller.get().findViewById(R.id.value);

        // Field strength is the vector length: sqrt(30² + 40²) = 50, shown as "50 µT", which is
        // too weak to vibrate.
        field(30f, 40f, 0f);
        assertEquals("50 µT", value.getText().toString());
        assertFalse(((ShadowVibrator) shadowOf(app.getSystemService(android.os.Vibrator.class))).isVibrating());

        // sqrt(60² + 80²) = 100 µT, strong enough to start the vibrator.
        field(60f, 0f, 80f);
        assertEquals("100 µT", value.getText().toString());
        assertTrue(((ShadowVibrator) shadowOf(app.getSystemService(android.os.Vibrator.class))).isVibrating());

        // Closing the screen stops the service, which stops listening.
        controller.pause().stop().destroy();
        assertEquals(vib_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service's destroy is run by hand for the same reason as its create; with both the
        // screen and the service destroyed, no listener may remain.
        service.destroy();
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void cameraModeHidesCompassAndSetsTitle() {
        TorchActivity activity = build("camera", true).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.imgCompass).getVisibility());
        assertEquals("Detected With Camera", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void flashlightTogglesTorchOnOpenedRearCameraOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(rear).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", rear);
        TorchActivity activity = build("camera", true).setup().get();
        // The activity's camera callback is taken by reflection so the test can hand it framework
        // events directly.
        CameraDevice.StateCallback camera = ReflectionHelpers.getField(activity, "stateCallback");
        CameraDevice[] failed = new CameraDevice[1];
        ((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).openCamera("0", new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice device) { failed[0] = device; }
            public void onDisconnected(CameraDevice device) { }
            public void onError(CameraDevice device, int error) { }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        camera.onError(failed[0], CameraDevice.StateCallback.ERROR_CAMERA_IN_USE); // before any device was stored

        // The framework hands the preview its texture once the view is drawn; the camera opens then.
        TextureView preview = activity.findViewById(R.id.camera_preview);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        // Robolectric does not draw the view, so the listener is called by hand with a 640 x 480
        // size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        CaptureRequest.Builder request = null;
        while (request == null) { // until opened; the session is still configuring then
            // Running one task at a time stops the loop as soon as requestBuilder appears, before
            // the queued session steps run.
            shadowOf(Looper.getMainLooper()).runOneTask();
            request = ReflectionHelpers.getField(activity, "requestBuilder");
        }
        View toggle = activity.findViewById(R.id.toggle_flashlight_button);
        toggle.performClick();
        // A tap while the session is still configuring leaves FLASH_MODE unset.
        assertNull(request.get(CaptureRequest.FLASH_MODE));
        // Idling lets the session finish configuring, so later taps change the request.
        shadowOf(Looper.getMainLooper()).idle();

        toggle.performClick();
        assertEquals(CameraMetadata.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));
        toggle.performClick();
        assertEquals(CameraMetadata.FLASH_MODE_OFF, (int) request.get(CaptureRequest.FLASH_MODE));
        // another app takes the camera: the closed session gets no more requests
        camera.onDisconnected(ReflectionHelpers.getField(activity, "cameraDevice"));
        toggle.performClick();
        // The tap after the disconnect leaves FLASH_MODE at OFF rather than turning the torch on.
        assertEquals(CameraMetadata.FLASH_MODE_OFF, (int) request.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void withoutMagnetometerScreenCloses() {
        // Only create() runs, since the activity finishes and shows its toast there when the
        // sensor is missing.
        TorchActivity activity = build("compass", false).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("Magnetic sensor not available", ShadowToast.getTextOfLatestToast());
    }
}
