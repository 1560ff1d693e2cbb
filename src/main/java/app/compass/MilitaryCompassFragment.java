/*
 * Shows a 2D compass rose that turns with the heading from the accelerometer and magnetometer,
 * plus the heading in degrees and mils. onCreate looks up the sensors and startListening registers
 * them. stopListening removes them and runs from onPause and onDestroyView. Each onSensorChanged
 * smooths the readings, builds a rotation matrix remapped for the display rotation, and takes the
 * azimuth. It optionally adds the declination cached on the activity, updates the text, and calls
 * updateRotation to animate the rose from the previous heading to the new one. The activity's
 * controlType, magneticPref, latitude and declination fields steer each step.
 */
package app.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.simplemetaldetector.Main_Pager_Activity;

import java.util.Date;

public class MilitaryCompassFragment extends Fragment implements SensorEventListener {
    /**
     * Converts degrees to mils, for example 90° × 17.777778 ≈ 1600 mil.
     */
    private final double milPerDegree = 17.777778;
    private SharedPreferences preferences;
    private Callback callback;
    private int position;
    private ViewGroup rootView;
    private RotateAnimation rotateAnimation;
    private ImageView compassImage;
    public TextView degreesText;
    private TextView milText;
    // Sensors
    public SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Stops startListening from registering twice; stopListening clears it.
     */
    public boolean listening;

    // Smoothing filter
    private float[] accelerometerValues;
    private float[] magnetometerValues;

    private ImageView compassContainer;

    //previous and current heading, in radians
    private float[] headings = new float[2];
    /**
     * Stays false until the first turn starts; once set it is never cleared here, so every later
     * updateRotation call takes the transition branch.
     */
    private boolean animating = false;
    private Main_Pager_Activity activity;

    /**
     * Set at the end of the first complete reading; with lastSampleTime and durationSet it lets
     * settleDuration be measured exactly once.
     */
    private boolean hasReading = false;
    private LinearInterpolator interpolator = new LinearInterpolator();
    private long settleDuration = 0;
    private boolean durationSet = false;

    private long lastToastTime = 0;
    private long lastSampleTime = 0;

    /**
     * The position argument is read back in onCreate and picks the styling in onCreateView;
     * onCreate does its sensor setup only when arguments exist.
     */
    public static MilitaryCompassFragment newInstance(String compassType, int position) {
        MilitaryCompassFragment mcf = new MilitaryCompassFragment();
        Bundle args = new Bundle();
        args.putString("CompassType", compassType);
        args.putInt("position", position);
        mcf.setArguments(args);
        return mcf;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        // Sensors stop whenever the fragment pauses; onResume registers nothing, so events flow
        // again only after startListening runs.
        stopListening();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!activity.controlType.equals("Magnet")) {
            if (activity.gpsEnabled && activity.controlType.equals("GPS")) {
                if (activity.gpsEnabled) {
                }
            }
        }
    }

    public void startListening() {
        if (!listening) {
            // When controlType is not "Magnet" and the activity has GPS enabled, this returns
            // without registering, and in "GPS" mode also unregisters; every other case registers
            // both sensors at the fastest rate.
            if (!activity.controlType.equals("Magnet")) {
                if (activity.gpsEnabled) {
                    if (activity.controlType.equals("GPS")) {
                        if (activity.gpsEnabled) {
                            stopListening();
                        }
                    }
                    return;
                }
            }
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
            listening = true;
        }
    }

    public void updateRotation(float rotationDelta, float angleFrom, float angleTo) {
        if (compassImage == null) {
            compassImage = rootView.findViewById(R.id.compass);
        }
        // The first turn happens only in "Magnet" mode, from 0 to the new heading; any other
        // non-GPS mode leaves animating false, so nothing turns.
        if (animating == false && !activity.controlType.equals("GPS")) {
            if (activity.controlType.equals("Magnet")) {
                // Angles are negated because the rose turns against the heading: at heading 90°
                // the image is rotated -90°, which brings its east mark to the top.
                rotateAnimation = new RotateAnimation(0, -1.0f * angleTo, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new OvershootInterpolator());
                rotateAnimation.setFillEnabled(true);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(interpolator);
                rotateAnimation.setDuration(800);
                compassImage.startAnimation(rotateAnimation);
                animating = true;
            }
        } else {

            if (Math.abs(rotationDelta) >= 0 || activity.controlType.equals("GPS")) {
                animating = true;
                // Each step lasts 800 ms, except in "Magnet" mode, which uses settleDuration
                // measured from the first two readings.
                long rotateDuration = 800;
                if (activity.controlType.equals("Magnet")) {
                    rotateDuration = settleDuration;
                }
                // Going from 10° to 350° gives a delta of 340, and 360 % -340 is 20 in Java, so
                // the rose turns from -10 to 10, the same place as -350: a 20° turn instead of
                // 340°.
                if (rotationDelta > 180) {
                    rotateAnimation = new RotateAnimation(-1.0f * angleFrom,
                            -1.0f * angleFrom + (360 % (-1.0f * (angleTo - angleFrom))),
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                } else if (rotationDelta < -180) {
                    // Going from 350° to 10° gives a delta of -340; starting at 360 - 350 = 10,
                    // which matches -350, and ending at -10 turns 20° across north.
                    rotateAnimation = new RotateAnimation(360.0f - angleFrom, -1.0f * angleTo,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                } else {

                    rotateAnimation = new RotateAnimation(-1.0f * angleFrom, -1.0f * angleTo, Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                }

                // Fill-after holds the rose at the end angle, and the next turn starts from that
                // same angle.
                rotateAnimation.setFillEnabled(true);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(rotateDuration);
                rotateAnimation.setInterpolator(interpolator);
                // Clearing first drops any turn still running; the new one starts at the previous
                // target angle, not wherever the old animation had reached.
                compassImage.clearAnimation();
                compassImage.setAnimation(rotateAnimation);
                rotateAnimation.startNow();
            } else {
                headings[1] = headings[0];
            }
        }
    }

    /**
     * Sizes both images as squares of 85% of the usable width, and the readout from 11% of it.
     * When height is smaller, width becomes 68% of the height: on 1920×1080 that is 734, so the
     * images are 623 px and 80.7 goes to pixelsToDp. On 1080×1920 the images are 918 px.
     */
    public void layoutCompass(ImageView compassHousing, ImageView compassRose, TextView readout) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthAvailable = displayMetrics.widthPixels;
        int heightAvailable = displayMetrics.heightPixels;

        //width or height? - choose the smallest dimension
        if (heightAvailable < widthAvailable) {
            widthAvailable = (int) (heightAvailable * .68);
        }

        //keep both compass images square
        ViewGroup.LayoutParams compassRoseParams = compassRose.getLayoutParams();
        compassRoseParams.width = (int) (widthAvailable * .85);
        compassRoseParams.height = (int) (widthAvailable * .85);

        ViewGroup.LayoutParams compassHousingParams = compassHousing.getLayoutParams();
        compassHousingParams.width = (int) (widthAvailable * .85);
        compassHousingParams.height = (int) (widthAvailable * .85);

        readout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Main_Pager_Activity.pixelsToDp(widthAvailable * .11f, activity));
    }

    public void stopListening() {
        // unregisterListener with only the listener removes it from both sensors at once.
        sensorManager.unregisterListener(this);
        listening = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (Main_Pager_Activity) getActivity();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = Main_Pager_Activity.lowPass(event.values.clone(),
                    accelerometerValues, false);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = Main_Pager_Activity.lowPass(event.values.clone(),
                    magnetometerValues, false);
        }

        // Nothing is computed until both filtered arrays exist, which needs at least one event
        // from each sensor.
        if (accelerometerValues != null && magnetometerValues != null) {
            // Nine-element arrays give the 3×3 form used by remapCoordinateSystem and
            // getOrientation here.
            float[] R = new float[9];
            float[] I = new float[9];
            float[] remappedR = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magnetometerValues);
            // getRotationMatrix returns false for unusable readings, such as near free fall; that
            // reading is dropped and headings stay unchanged.
            if (success) {
                // Remaps the device axes to the screen's, so the azimuth follows the top of the
                // display in each rotation; ROTATION_0 needs no change.
                switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        remappedR = R.clone();
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(R,
                                SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedR);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(R,
                                SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
                                remappedR);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(R,
                                SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedR);
                        break;
                }
                //the rotation might need to be re-mapped, depending on activity and device
                float[] values = new float[3];
                SensorManager.getOrientation(remappedR, values);
                headings[1] = values[0]; // Azimuth of the compass
                // Azimuth arrives in -π..π radians; negative values are shifted up by 2π so
                // headings stay within 0..2π, e.g. -π/2 becomes 3π/2, shown as 270°.
                if (values[0] < 0) {
                    headings[1] = (float) (values[0] + (2.0 * Math.PI));
                }
                // Rounded to whole degrees, so the value lies in 0..360.
                float heading_degrees = Math.round(headings[1] * (180 / Math.PI));

                // True heading applies only when magneticPref is "trueheading" and latitude is
                // below 100; otherwise the magnetic branch below sets the text.
                if (activity.latitude < 100 &&
                        activity.magneticPref.equals("trueheading")) {
                    // While declination still holds 999 it is computed from the activity's
                    // position and the current time, then cached on the activity for later
                    // readings.
                    if (activity.declination == 999) {
                        GeomagneticField geoField = new GeomagneticField(
                                (float) activity.latitude,
                                (float) activity.longitude,
                                (float) activity.altitude,
                                new Date().getTime()
                        );
                        // getDeclination gives degrees east of true north, rounded here to whole
                        // degrees.
                        activity.declination = Math.round(geoField.getDeclination());
                    }
                    // Wraps into 0..359: a declination of 5 plus a heading of 358 shows 3°, and
                    // -11 plus 5 shows 354°.
                    int trueDegrees = (Math.round(activity.declination + heading_degrees) % 360 + 360) % 360;
                    degreesText.setText(trueDegrees + "°"); //work in degrees
                    // Rounds mils to one decimal: 45° gives 45 × 17.777778 × 10 ≈ 8000.0001, which
                    // rounds to 8000, so 800.0 mil.
                    double mils =
                            Math.round(trueDegrees * milPerDegree * 10.0) /
                                    10.0;
                    milText.setText(mils + " mil");
                }

                //get initial delay value before animating - this value can be considered a constant.
                if (!durationSet && hasReading) {
                    // The first reading only stamps lastSampleTime; the second, seeing hasReading,
                    // stores the gap as settleDuration, so readings 20 ms apart make 20 ms turns
                    // in "Magnet" mode.
                    settleDuration = SystemClock.elapsedRealtime() - lastSampleTime;
                    durationSet = true;
                }
                if (!hasReading) {
                    lastSampleTime = SystemClock.elapsedRealtime();
                }
                if (activity.magneticPref.equals("trueheading") && !(activity.latitude > 100)) {
                    if (activity.magneticPref.equals("trueheading") &&
                            activity.latitude < 100) {
                        // The rose is offset by the same declination as the text, so both show
                        // true heading.
                        updateRotation(
                                (float) ((headings[1] - headings[0]) * (180 / Math.PI)),
                                (float) (headings[0] * 180 / Math.PI + activity.declination),
                                (float) (headings[1] * 180 / Math.PI + activity.declination));
                    }

                } else {
                    // Magnetic heading, or true heading without a latitude below 100: the rose and
                    // text use the raw azimuth.
                    updateRotation(
                            (float) ((headings[1] - headings[0]) * (180 / Math.PI)),
                            (float) (headings[0] * 180 / Math.PI),
                            (float) (headings[1] * 180 / Math.PI));
                    degreesText.setText((int) heading_degrees + "°"); //work in degrees
                    double mils = Math.round(Math.round(heading_degrees) * milPerDegree * 10.0) / 10.0;
                    milText.setText(mils + " mil");
                }
                // The current heading becomes the previous one, so the next reading's delta and
                // start angle are measured from here.
                headings[0] = headings[1];
                hasReading = true;
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Main_Pager_Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments, so fragments made through it get their sensors here.
        if (this.getArguments() != null) {
            position = this.getArguments().getInt("position");
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

    }

    public void showHeadingType(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        // Allows at most one toast per 3.5 s: after a toast at 10,000 ms, a tap at 12,000 is
        // ignored and one at 14,000 (gap 4,000) shows.
        if (currentTime - lastToastTime > 3500) {
            String toastText;
            if (activity.magneticPref.equals("magneticheading") && !activity.controlType.equals("GPS")) { //user wants magnetic heading
                toastText = "Shows Magnetic Heading";
            } else if (activity.declination == 999) { //user wants true heading but location is unknown
                toastText = "Shows Magnetic Heading";
            } else { //user wants true heading and has specified declination
                toastText = "Shows True Heading";
            }
            ViewGroup toastLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
            TextView text = toastLayout.findViewById(R.id.toast_text);
            Toast toast = new Toast(activity);

            text.setText(toastText);

            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
            toast.show();
            lastToastTime = currentTime;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootView =
                (ViewGroup) inflater.inflate(R.layout.adventure_military_compass_fragment, container,
                        false);
        compassImage = rootView.findViewById(R.id.compass);
        compassContainer = rootView.findViewById(R.id.compass_container);
        degreesText = (TextView) rootView.findViewById(R.id.degrees_report_adventure);
        layoutCompass(compassContainer, compassImage, degreesText);
        // A zero-length, zero-angle animation gives the rose an animation to replace before the
        // first reading.
        rotateAnimation = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(0);
        compassImage.setAnimation(rotateAnimation);
        milText = (TextView) rootView.findViewById(R.id.mil_report);
        // Position 2 swaps in night drawables and a digital font on the readout; positions 0 and 1
        // keep the layout's defaults.
        switch (position) {
            case 0: {
                break;
            }
            case 1:
                break;
            case 2:
                ImageView compassHousing = (ImageView) rootView.findViewById(R.id.compass_container);
                compassHousing.setImageResource(R.drawable.adventure_bevel_night);
                ImageView compassRose = (ImageView) rootView.findViewById(R.id.compass);
                compassRose.setImageResource(R.drawable.adventure_rotate_night);
                Typeface font =
                        Typeface.createFromAsset(activity.getAssets(), "DS_DIGIB.TTF");
                degreesText = (TextView) rootView.findViewById(R.id.degrees_report_adventure);
                degreesText.setTypeface(font);
                degreesText.setTextColor(0xFF0B140F);
            default:
                break;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Also unregistering here stops events from reaching a fragment whose views are gone,
        // since onSensorChanged writes to degreesText and milText.
        stopListening();
        super.onDestroyView();
    }

    public interface Callback {

    }
}
