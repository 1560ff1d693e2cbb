/*
 * Relays magnetometer events to one SampleListener, passing the field magnitude together with the
 * raw x, y, z array.
 */
package detector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class MagnetSensorListener implements SensorEventListener {
    private SampleListener listener = null;
    private float[] values = new float[3];

    private void dispatch() {
        if (this.listener != null) {
            this.listener.onSample(magnitude(this.values), this.values);
        }
    }

    /**
     * Returns the Euclidean norm of the values, capped at 999, and 0 for null; for example (30,
     * 40, 0) gives 50. The cap bounds the gauge and beep calculations downstream.
     */
    public static float magnitude(float[] values) {
        if (values == null) {
            return 0.0f;
        }

        float sumSq = 0.0f;
        for (float value : values) {
            sumSq += value * value;
        }

        return (float) Math.min(Math.sqrt(sumSq), 999.0d);
    }

    public void setListener(SampleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // The event's array is kept by reference and handed to the listener as it is.
            this.values = event.values;
            dispatch();
        }
    }
}
