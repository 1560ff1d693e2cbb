/*
 * Draws a 3D compass model with Rajawali and turns it to follow the device's attitude, taken from
 * the accelerometer and magnetometer. The constructor only looks the two sensors up. The listener
 * is registered from outside, as CompassSurfaceFragment does, and onPause removes it. Sensor
 * events arrive on the listener's thread and frames on the render thread, so the matrix passes
 * between them only through the volatile field. initScene must load the OBJ model that onRender
 * later orients.
 */
package app.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.MotionEvent;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.simplemetaldetector.Main_Pager_Activity;

import org.rajawali3d.math.Quaternion;

/**
 * Keeps the newest rotation matrix built from filtered gravity and magnetic readings, and the
 * per-frame callback onRender turns it into the compass object's orientation. Sensor callbacks only store
 * the matrix and never touch the scene.
 */
public class CompassRenderer extends org.rajawali3d.renderer.Renderer implements SensorEventListener {
    // Sensors
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;

    public double[] touchOffset = new double[2];

    public final float[] orientationValues = new float[4];

    // Smoothing filter
    public float[] geomagneticValues = new float[3];
    public float[] gravityValues = new float[3];
    /**
     * Written by onSensorChanged and read by onRender on another thread; volatile makes each newly
     * published array reference visible to the renderer.
     */
    public volatile float[] rotationMatrixValues;

    public double lastOffset[] = new double[2];
    public double currentOffset[] = new double[2];

    public org.rajawali3d.Object3D compassObject;
    public org.rajawali3d.math.vector.Vector2 helper;
    public org.rajawali3d.math.Matrix4 rotationMatrix;
    public org.rajawali3d.lights.DirectionalLight light;
    public Context context;

    public CompassRenderer(Context context) {
        super(context);
        this.context = context;
        setFrameRate(60);
        helper = new org.rajawali3d.math.vector.Vector2();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor gives null for a sensor type the device lacks.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here is why the fragment must register again after a pause; onResume below
        // does not.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each branch passes a clone, so the filter never keeps event.values, which the
            // framework may reuse for later events.
            gravityValues = Main_Pager_Activity.lowPass(event.values.clone(), gravityValues, true);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagneticValues = Main_Pager_Activity.lowPass(event.values.clone(), geomagneticValues, true);
        }
        // Both arrays start zero-filled rather than null, so a matrix is attempted from the first
        // event of either sensor unless lowPass returns null.
        if (gravityValues != null && geomagneticValues != null) {
            // 16-element arrays make getRotationMatrix fill the 4×4 form. A fresh array per event,
            // published only once filled, means the frame callback never sees a partial matrix.
            float[] I = new float[16];
            float[] values = new float[16];
            // For unusable vectors, such as near free fall, getRotationMatrix returns false and
            // leaves values all zero; that matrix has determinant 0, so onRender skips it.
            SensorManager.getRotationMatrix(values, I, gravityValues, geomagneticValues);
            rotationMatrixValues = values;
        }
    }

    @Override
    public void initScene() {
        touchOffset[1] = 0;
        touchOffset[0] = 0;

        light = new org.rajawali3d.lights.DirectionalLight(1.0, 0.2f, -1.00);
        light.setColor(1.0f, 1.0f, 1.0f);
        light.setPower(2.0f);
        getCurrentScene().addLight(light);

        org.rajawali3d.loader.LoaderOBJ objectLoader =
                new org.rajawali3d.loader.LoaderOBJ(context.getResources(),
                        getTextureManager(), R.raw.compass_3d_obj);
        try {
            // Any parse failure is only logged, and the scene gets no model.
            objectLoader.parse();
            compassObject = objectLoader.getParsedObject();

            getCurrentScene().setBackgroundColor(0xFF343434);
            getCurrentScene().addChild(compassObject);
            getCurrentCamera().setZ(3.5);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Parsing Error", "Object File Parsing Error");
        }
    }

    @Override
    public void onRender(long ellapsedRealtime, double deltaTime) {
        super.onRender(ellapsedRealtime, deltaTime);

        // Rebuilt every frame from the published array, so the in-place inverse below always
        // starts from the sensor matrix and never from the previous frame's inverse.
        if (rotationMatrixValues != null) {
            rotationMatrix =
                    new org.rajawali3d.math.Matrix4(rotationMatrixValues);
        }

        // Rotate the compass object to match the latest rotation matrix
        if (rotationMatrix != null && rotationMatrix.determinant() != 0) {
            // getRotationMatrix maps device axes to world axes; the inverse maps world to device,
            // so the model keeps its world heading while the phone turns.
            rotationMatrix.inverse();
            Quaternion quat = new Quaternion();
            quat.fromMatrix(rotationMatrix);
            compassObject.setOrientation(quat);
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }
}
