/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and shows it by
 * rotating an optional image and writing an optional text. Each sensor event is low-pass filtered
 * into a running average, the two averages feed a rotation matrix, and its azimuth is normalised
 * to 0–360 before the views are updated. Callers attach views with the setters, then call
 * startListening, and call stopListening to unregister.
 */
package compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class CompassSensorListener implements SensorEventListener {
    private  SensorManager sensorManager;
    private  Sensor accelerometer;
    private  Sensor magnetometer;
    private  TextView degreeText;
    private  ImageView compassImage;
    /**
     * Current heading in degrees, from 0 up to but not including 360.
     */
    private  float azimuth;
    /**
     * Angle at which the last rotation animation ended, used as the start of the next one.
     */
    private  float previousAzimuth;
    /**
     * Filtered sensor vectors, starting at zero, so the averages rise slowly from the first
     * readings.
     */
    private float[] magneticValues;
    private float[] accelValues;

    private  boolean showDirection;



    public CompassSensorListener(Context context) {
        azimuth = 0;
        previousAzimuth = 0;
        magneticValues = new float[3];
        accelValues = new float[3];
        showDirection = false;
        sensorManager =  (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void rotateCompassImage() {
        if (compassImage == null) return;

        // Angles are negated so the dial turns opposite to the device: a heading of 90 rotates the
        // image to -90, keeping north on the dial pointing north. The image turns about its
        // centre.
        RotateAnimation animation = new RotateAnimation(-previousAzimuth,
                -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        previousAzimuth = azimuth;
        animation.setDuration(500);
        animation.setRepeatCount(0);
        // Keeps the image at its final angle after the animation ends instead of snapping back.
        animation.setFillAfter(true);

        compassImage.startAnimation(animation);
    }

    private void updateDegreeText() {
        if (degreeText == null) return;

        // The cast truncates, so 45.9 shows as "45°", with "NE" appended when the direction is
        // enabled.
        String strDegree = (showDirection) ? String.format(Locale.US, "%d°%s", (int)azimuth, UnitConverter.bearingToDirection((int)azimuth)):
                String.format(Locale.US, "%d°", (int)azimuth);

        degreeText.setText(strDegree);
    }

    public void setCompassImage(ImageView compassImage) {
        this.compassImage = compassImage;
    }

    public void setDegreeText(TextView degreeText) {
        this.degreeText = degreeText;
    }

    public void setDegreeTextWithDirection(TextView degreeText, boolean directionVisible) {
        this.showDirection = directionVisible;
        this.degreeText = degreeText;
    }

    public void startListening() {
        // Both sensors are registered because the heading needs both filtered vectors;
        // SENSOR_DELAY_GAME gives frequent updates for smooth turning.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
    // Low-pass weight: each reading contributes 3%, so a jump from 0 to 10 moves the average to
    // 0.3 on the first event.
    final float alpha = 0.97f;
        synchronized (this) {
            if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelValues[0] = alpha * accelValues[0] + (1-alpha) * e.values[0];
                accelValues[1] = alpha * accelValues[1] + (1-alpha) * e.values[1];
                accelValues[2] = alpha * accelValues[2] + (1-alpha) * e.values[2];
        }

            if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues[0] = alpha * magneticValues[0] + (1-alpha) * e.values[0];
                magneticValues[1] = alpha * magneticValues[1] + (1-alpha) * e.values[1];
                magneticValues[2] = alpha * magneticValues[2] + (1-alpha) * e.values[2];
            }

            // R receives the rotation matrix; I, the inclination matrix, is filled by the call but
            // not read.
            float R[] = new float[9];
            float I[] = new float[9];

            // Returns false, which skips the update, when the vectors cannot give an orientation,
            // such as while the accelerometer average is still near zero at start.
            if (SensorManager.getRotationMatrix(R, I, accelValues, magneticValues)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = (float) Math.toDegrees(orientation[0]);
                // getOrientation gives -180 to 180; adding 360 and taking the remainder maps -90
                // to 270 and leaves 90 at 90.
                azimuth = (azimuth + 360) % 360;

                rotateCompassImage();
                updateDegreeText();
            }
        }
    }

    @Override
    public void onAccuracyChanged  (Sensor sensor, int accuracy) {

    }
}
