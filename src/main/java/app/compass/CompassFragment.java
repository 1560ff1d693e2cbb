/*
 * Shows a compass by reading accelerometer and magnetometer events, smoothing them through the
 * host activity's lowPass, and turning them into a rotation matrix remapped for the screen
 * rotation. The azimuth from that matrix is written as heading text and animated onto the compass
 * image with RotateAnimation. Heading mode, control type, GPS fix, declination cache and GPS state
 * all live in the host Main_Pager_Activity, so the fragment must be attached to that activity
 * before any event arrives. Arguments from newInstance are read in onCreate and decide the layout
 * in onCreateView. Sensors start only through the public registerSensors, and onPause and
 * onDestroyView stop them.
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
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.simplemetaldetector.Main_Pager_Activity;

import java.util.Date;

/**
 * Registered as the listener for both sensors, so onSensorChanged receives both event types and
 * tells them apart by sensor type.
 */
public class CompassFragment extends Fragment implements SensorEventListener {
    private CompassListener listener;
    /**
     * Picks the layout (3, 4 or 5) and the text format: position 3 shows a bare number, the others
     * append a degree sign.
     */
    private int position;
    /**
     * Elapsed-realtime stamp of the first successful rotation matrix, the start point for
     * measuring animationDelay.
     */
    private long startTime = 0;
    private Main_Pager_Activity activity;
    public SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Filtered readings, null until the first event of each type; the heading is computed only
     * once both are non-null.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Index 0 holds the previous azimuth and index 1 the current one, both in radians within
     * 0..2π; index 0 takes the current value at the end of each update.
     */
    private float Rdeg[] = new float[2];

    private ImageView compassContainer;
    private ImageView compassImage;
    public boolean listening = false;
    /**
     * Gap between the first two successful updates, used as the animation length in Magnet mode so
     * each turn lasts about one sensor interval.
     */
    private long animationDelay = 0;
    /**
     * Shared by both toast methods, so one 3.5-second window throttles either message.
     */
    private long lastToastTime = 0;
    private ViewGroup rootView;
    public TextView degreesReport;

    /**
     * False until the first non-GPS rotate call; that call plays the intro spin, and later calls
     * take the per-update branch.
     */
    private boolean animating = false;
    private  RotateAnimation ra;
    private boolean delayCaptured = false;
    private boolean hasSensorData = false;
    private String compassType;
    private SharedPreferences sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sensorManager and both sensors are set only when arguments exist, and registerSensors
        // and unregisterSensors dereference sensorManager.
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
            compassType = args.getString("CompassType");
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    /**
     * "position" chooses the layout in onCreateView and must be 3, 4 or 5; any other value leaves the
     * compass views unset.
     */
    public static CompassFragment newInstance(String compassType, int position) {
        Bundle args = new Bundle();
        args.putString("CompassType", compassType);
        args.putInt("position", position);
        CompassFragment fragment = new CompassFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a Main_Pager_Activity; any other host throws
        // ClassCastException here.
        this.activity = (Main_Pager_Activity) context;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each event updates only its own sensor's filtered array, and the clone keeps the
            // stored array separate from the event's values array.
            gravity = Main_Pager_Activity.lowPass(event.values.clone(), gravity, false);
        }
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = Main_Pager_Activity.lowPass( event.values.clone(), geomagnetic, false );
        }
        // get rotation matrix to get gravity and magnetic axes
        if (gravity != null && geomagnetic != null) {
            float[] R = new float[9];
            float[] R2 = new float[9];

            // The inclination matrix is discarded; when getRotationMatrix returns false, nothing
            // on screen changes for this event.
            boolean success = SensorManager.getRotationMatrix(R, new float[9], gravity, geomagnetic);
            if (success) {
                // compensate device orientation
                int rotate = this.activity.getWindowManager().getDefaultDisplay().getRotation();
                // Remaps the axes so the azimuth follows the top edge of the screen in each
                // display rotation rather than the device's natural top.
                switch (rotate) {
                    case Surface.ROTATION_0:
                        R2 = R.clone();
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R2);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, R2);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, R2);
                        break;
                    default:
                        break;
                }

                float[] degrees = new float[3];
                // getOrientation writes the azimuth to index 0 in radians, in the range -π..π.
                SensorManager.getOrientation(R2, degrees);

                Rdeg[1] = degrees[0];
                // Wraps into 0..2π, e.g. -π/2 (-1.571) becomes 3π/2 (4.712).
                if (Rdeg[1] < 0.0f) {
                    Rdeg[1] = (float) (Rdeg[1] + 6.283185307179586d);
                }

                // Multiplies by 180/π and rounds, e.g. 4.712 rad gives 270.
                int compdeg = (int) Math.round(Rdeg[1] * 57.29577951308232);
                // A latitude under 100 marks a usable fix, since real latitudes never exceed 90; a
                // declination of 999 means it has not been computed yet.
                if (activity.latitude < 100.0 && activity.magneticPref.equals("trueheading")) {
                    if ( activity.declination ==  999) {
                        // Computed once from the current fix and time, then cached in the activity
                        // and reused for later events.
                        activity.declination = Math.round(new GeomagneticField((float) activity.latitude, (float) activity.longitude, (float) activity.altitude, new Date().getTime()).getDeclination());
                    }
                    // keep the true heading within 0..359 when the declination is negative
                    if (position == 3){
                        // Example: compdeg 5 with declination -12 gives -7 % 360 = -7, then (-7 +
                        // 360) % 360 = 353.
                        degreesReport.setText((Math.round(compdeg + activity.declination) % 360 + 360) % 360 + "");
                    } else {
                        degreesReport.setText((Math.round(compdeg + activity.declination) % 360 + 360) % 360 + "°");
                    }
                }
                // On the second successful update, animationDelay becomes the time since the
                // first; delayCaptured keeps it from being measured again.
                if (!delayCaptured && hasSensorData) {
                    animationDelay = SystemClock.elapsedRealtime() - startTime;
                    delayCaptured = true;
                }
                if(!hasSensorData) {
                    startTime = SystemClock.elapsedRealtime();
                }

                // Magnetic heading, or true heading without a fix: the dial turns by the raw
                // azimuth and the text shows compdeg unchanged.
                if(!activity.magneticPref.equals("trueheading") || activity.latitude > 100.0 ) {
                    if ( position == 3){
                        // Arguments are the change since the last update in degrees, then the
                        // previous azimuth, then the current one, both in degrees; so "heading"
                        // receives the older value and "preHeading" the newer.
                        rotateCompassWithView((float) ((Rdeg[1] - Rdeg[0]) * 57.29577951308232), (float) (Rdeg[0] * 180.0f / Math.PI), (float) (Rdeg[1] * 180.0f / Math.PI));
                    } else {
                        rotateCompass((float) ((Rdeg[1] - Rdeg[0]) * 57.29577951308232), (float) (Rdeg[0] * 180.0f / Math.PI), (float) (Rdeg[1] * 180.0f / Math.PI));
                    }
                    if (position == 3) {
                        degreesReport.setText(compdeg + "");
                    } else {
                        degreesReport.setText(compdeg + "°");
                    }
                } else if (activity.magneticPref.equals("trueheading") && activity.latitude < 100.0 ) {
                    if (position == 3) {
                        rotateCompassWithView((float) ((Rdeg[1] - Rdeg[0]) * 57.29577951308232), (float) (Rdeg[0] * 180.0f / Math.PI + activity.declination), (float) (Rdeg[1] * 180.0f / Math.PI + activity.declination));
                    } else {
                        rotateCompass((float) ((Rdeg[1] - Rdeg[0]) * 57.29577951308232), (float) (Rdeg[0] * 180.0f / Math.PI + activity.declination), (float) (Rdeg[1] * 180.0f / Math.PI + activity.declination));
                    }
                }
                // Makes the current azimuth the baseline for the next update's change.
                Rdeg[0] = Rdeg[1];
                hasSensorData = true;
            }
        }
    }

    public void sizeCompassViews(ImageView compassContainer, ImageView compassImage){
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidthPx = metrics.widthPixels;
        int screenHeightPx = metrics.heightPixels;
        // In landscape the base width becomes 68% of the height so the dial fits the shorter side.
        if(screenHeightPx < screenWidthPx) {
            screenWidthPx = (int) (screenHeightPx * 0.68);
        }
        double proportion = 0.85;
        ViewGroup.LayoutParams compassParams = compassImage.getLayoutParams();
        // Example: a 1080x1920 portrait screen gives 1080 * 0.85 = 918 px; a 1920x1080 landscape
        // screen gives 1080 * 0.68 = 734, then 623 px.
        int newSize = (int) (screenWidthPx * proportion);
        // Both views are made square and the same size by changing their layout params in place;
        // onCreateView calls this before returning the view, so the first layout uses these sizes.
        compassParams.width = newSize;
        compassParams.height = newSize;
        ViewGroup.LayoutParams compassContainerParams = compassContainer.getLayoutParams();
        compassContainerParams.width = newSize;
        compassContainerParams.height = newSize;
    }

    public void rotateCompass(float orientation, float heading, float preHeading) {
        // Looks the image up lazily from rootView, which is set only in onCreateView.
        if(compassImage == null) {
            compassImage = rootView.findViewById(R.id.compass);
        }
        // First call outside GPS mode: in Magnet mode an 800 ms overshoot spin runs from 0 to the
        // current heading; in any other non-GPS mode nothing runs and animating stays false.
        if (!this.animating && !activity.controlType.equals("GPS")) {
            if (activity.controlType.equals("Magnet")) {
                // The 0.5 pivots are relative to the image itself, so the image turns about its
                // own centre.
                this.ra = new RotateAnimation(0.0f, -1.0f * preHeading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                this.ra.setInterpolator(new OvershootInterpolator());
                this.ra.setFillEnabled(true);
                this.ra.setFillAfter(true);
                this.ra.setDuration(800);
                this.compassImage.startAnimation(this.ra);
                this.animating = true;
            }
        } else if (Math.abs(orientation) >= 0 || activity.controlType.equals("GPS")) {
            this.animating = true;
            long duration = 800;
            // In Magnet mode the duration is the measured update interval; otherwise it is 800 ms.
            if (activity.controlType.equals("Magnet")) {
                duration = animationDelay;
            }

            // Takes the short way across north. Example: previous 10°, current 350° gives change
            // 340; the animation runs from -10 to -10 + (360 % 340) = 10, a 20° turn ending at the
            // same angle as -350.
            if (orientation > 180.0f) {
                this.ra = new RotateAnimation(-1.0f * heading, -heading + (360.0f % (preHeading - heading)), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else if (orientation < -180.0f) {
                // Example: previous 350°, current 10° gives change -340; the animation runs from
                // 360 - 350 = 10 to -10, again a 20° turn.
                this.ra = new RotateAnimation(360.0f - heading, -1.0f * preHeading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                this.ra = new RotateAnimation(-1.0f * heading, -1.0f * preHeading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            this.ra.setFillEnabled(true);
            this.ra.setFillAfter(true);
            this.ra.setDuration(duration);
            // The running animation is cleared so the new one replaces it, starting from the
            // previous heading.
            this.compassImage.clearAnimation();

            this.compassImage.setAnimation(this.ra);
            this.ra.startNow();


        } else {
            this.Rdeg[1] = this.Rdeg[0];
        }
    }
    /**
     * Same steps as rotateCompass; onSensorChanged calls this version when position is 3.
     */
    public void rotateCompassWithView(float orientation, float heading, float preHeading) {
        if(compassImage == null) {
            compassImage = rootView.findViewById(R.id.compass);
        }
        if (!this.animating && !activity.controlType.equals("GPS")) {
            if (activity.controlType.equals("Magnet")) {
                // Falls back to the fragment's own view when the lookup through rootView found
                // nothing.
                if (compassImage == null) {
                    compassImage = this.getView().findViewById(R.id.compass);
                }
                this.ra = new RotateAnimation(0.0f, -1.0f * preHeading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                this.ra.setInterpolator(new OvershootInterpolator());
                this.ra.setFillEnabled(true);
                this.ra.setFillAfter(true);
                this.ra.setDuration(800);
                this.compassImage.startAnimation(this.ra);
                this.animating = true;
            }
        } else if (Math.abs(orientation) >= 0 || activity.controlType.equals("GPS")) {
            this.animating = true;
            long duration = 800;
            if (activity.controlType.equals("Magnet")) {
                duration = animationDelay;
            }

            if (orientation > 180.0f) {
                this.ra = new RotateAnimation(-1.0f * heading, -heading + (360.0f % (preHeading - heading)), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else if (orientation < -180.0f) {
                this.ra = new RotateAnimation(360.0f - heading, -1.0f * preHeading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                this.ra = new RotateAnimation(-1.0f * heading, -1.0f * preHeading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            this.ra.setFillEnabled(true);
            this.ra.setFillAfter(true);
            this.ra.setDuration(duration);
            this.compassImage.clearAnimation();

            this.compassImage.setAnimation(this.ra);
            this.ra.startNow();


        } else {
            this.Rdeg[1] = this.Rdeg[0];
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if((activity.controlType.equals("Magnet") || !activity.gpsEnabled) || (activity.controlType.equals("GPS") && activity.gpsEnabled)) {
        }
    }
    @Override
    public void onPause() {
        // Stops sensor delivery while the fragment is paused.
        unregisterSensors();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops delivery again because the callbacks write to views that are being released.
        unregisterSensors();
        super.onDestroyView();
    }

    public void registerSensors() {
        // The listening flag keeps a repeat call from registering the listener twice.
        if (!listening) {
            // Sensors drive the dial in Magnet mode, and also in GPS mode while GPS is disabled.
            if (activity.controlType.equals("Magnet") || !activity.gpsEnabled) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
                listening = true;
            } else if (activity.controlType.equals("GPS")) {
                // GPS mode with GPS enabled drops any sensor listeners instead of adding them.
                unregisterSensors();
            }
        }
    }

    public void unregisterSensors() {
        sensorManager.unregisterListener(this);
        listening = false;
    }

    public void reportControlType(View v) {
        long now = SystemClock.elapsedRealtime();
        // At most one toast per 3.5 seconds across this method and showHeadingType.
        if(now - lastToastTime > 3500) {
            String msg = "";
            if (activity.controlType.equals("Magnet")) {
                msg = "Compass Controlled Magnetically";
            } else {
                msg = "Compass Controlled by GPS";
            }
            // The toast layout is inflated with no parent and used as the toast's custom view.
            ViewGroup container = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
            Toast toast = new Toast(activity);
            TextView text = (TextView) container.findViewById(R.id.toast_text);
            text.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(container);
            toast.show();
            lastToastTime = now;
        }
    }

    public void showHeadingType(View v) {
        long now = SystemClock.elapsedRealtime();
        if(now - lastToastTime > 3500) {
            String msg = "";
            // && binds tighter than ||, so the magnetic message shows when the magnetic preference
            // is set outside GPS mode, or whenever declination is still uncomputed.
            if (activity.magneticPref.equals("magneticheading") && !activity.controlType.equals("GPS") || activity.declination ==  999) {
                msg = "Shows Magnetic Heading";
            } else {
                msg = "Shows True Heading";
            }
            ViewGroup container = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
            Toast toast = new Toast(activity);
            TextView text = container.findViewById(R.id.toast_text);
            text.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(container);
            toast.show();
            lastToastTime = now;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the host activity again; this is the same instance that onAttach stored.
        this.activity = (Main_Pager_Activity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
            // Position 3 uses the gold layout with a digital font loaded from assets; 4 and 5
            // share one layout, and 5 swaps in different frame and dial drawables.
            switch (position) {
                case 3:
                    rootView = (ViewGroup) inflater.inflate(
                        R.layout.gold_compass, container, false);
                    compassImage = rootView.findViewById(R.id.compass);
                    compassContainer = rootView.findViewById(R.id.compass_container);
                    degreesReport = rootView.findViewById(R.id.degrees_report);
                    Typeface digitalFont = Typeface.createFromAsset(degreesReport.getContext().getAssets(),"DS_DIGIB.TTF");
                    degreesReport.setTypeface(digitalFont);
                    break;

                case 4:
                    rootView = (ViewGroup) inflater.inflate(
                        R.layout.white_green_compass_fragment, container, false);
                    compassImage =  rootView.findViewById(R.id.white_green_compass);
                    compassContainer = rootView.findViewById(R.id.compass_container);
                    degreesReport = rootView.findViewById(R.id.degrees_report);
                    break;

                case 5:                 
                    rootView = (ViewGroup) inflater.inflate(
                        R.layout.white_green_compass_fragment, container, false);                        
                        compassImage =  rootView.findViewById(R.id.white_green_compass);
                        compassContainer = rootView.findViewById(R.id.compass_container);
                        degreesReport = rootView.findViewById(R.id.degrees_report);
                        ImageView compassFrame = rootView.findViewById(R.id.compass_container);
                        compassFrame.setImageResource(R.drawable.compass_container);
                        compassImage = rootView.findViewById(R.id.white_green_compass);
                        compassImage.setImageResource(R.drawable.compass);
                    break;
            }
        
        sizeCompassViews(compassContainer, compassImage);

        // A zero-degree, zero-length animation shows the new dial unrotated until the first sensor
        // update replaces it.
        ra = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(0);
        compassImage.clearAnimation();
        compassImage.setAnimation(ra);
        ra.startNow();

        return rootView;
    }


    public interface CompassListener {
    }
}
