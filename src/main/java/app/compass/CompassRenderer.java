package app.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.simplemetaldetector.Main_Pager_Activity;

import z8.e_2;

/**
 * Keeps the newest rotation matrix built from filtered gravity and magnetic readings, and the
 * per-frame callback z turns it into the compass object's orientation. Sensor callbacks only store
 * the matrix and never touch the scene.
 */
public class CompassRenderer extends d9.d_2 implements SensorEventListener {
    // Sensors
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;

    public double[] touchOffset = new double[2];

    public final float[] orientationValues = new float[4];

    // Smoothing filter
    public float[] geomagneticValues = new float[3];
    public float[] gravityValues = new float[3];
    public float[] rotationMatrixValues;

    public double lastOffset[] = new double[2];
    public double currentOffset[] = new double[2];

    public org.rajawali3d.d_2 compassObject;
    public a9.a_2 helper;
    public z8.b_2 rotationMatrix;
    public n8.b_2 cameraPosition;
    public Context context;

    public CompassRenderer(Context context) {
        super(context);
        this.context = context;
        J(60);
        helper = new a9.a_2();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // onResume does not register again; registration happens through
            // CompassSurfaceFragment.registerSensors.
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
            gravityValues = Main_Pager_Activity.lowPass(event.values.clone(), gravityValues, true);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagneticValues = Main_Pager_Activity.lowPass(event.values.clone(), geomagneticValues, true);
        }
        if (gravityValues != null && geomagneticValues != null) {
            // 16-element arrays make getRotationMatrix fill the 4×4 form. A fresh array per event
            // means a matrix already handed to the frame callback is never overwritten in place.
            float[] I = new float[16];
            rotationMatrixValues = new float[16];
            SensorManager.getRotationMatrix(rotationMatrixValues, I, gravityValues, geomagneticValues);
        }
    }

    @Override
    public void x() {
        touchOffset[1] = 0;
        touchOffset[0] = 0;

        cameraPosition = new n8.b_2(1.0, 0.2f, -1.00);
        cameraPosition.J(1.0f, 1.0f, 1.0f);
        cameraPosition.L(2.0f);
        q().m(cameraPosition);

        o8.d_2 objectLoader =
                new o8.d_2(context.getResources(),
                        t(), R.raw.compass_3d_obj);
        // A parse failure is logged, and the scene is left without the model, with compassObject
        // null.
        try {
            objectLoader.c();
            compassObject = objectLoader.d();

            q().I(0xFF343434);
            q().l(compassObject);
            p().E(3.5);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Parsing Error", "Object File Parsing Error");
        }
    }

    @Override
    public void z(long ellapsedRealtime, double deltaTime) {
        super.z(ellapsedRealtime, deltaTime);

        if (rotationMatrixValues != null) {
            // Rebuilt every frame from the latest array. Before the first reading rotationMatrix
            // stays null and nothing turns.
            rotationMatrix =
                    new z8.b_2(rotationMatrixValues);
        }

        // Rotate the compass object to match the latest rotation matrix
        if (rotationMatrix != null && rotationMatrix.b() != 0) {
            rotationMatrix.h();
            e_2 quat = new e_2();
            quat.f(rotationMatrix);
            compassObject.y(quat);
        }
    }
}
