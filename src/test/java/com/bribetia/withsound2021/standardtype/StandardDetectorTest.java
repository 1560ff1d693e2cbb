/*
 * Exercises the standard metal detector screen by sending magnetometer readings and checking the
 * numeric readout, lit bar and depth segments, depth text, sound and vibration. The asserted
 * readings fit field magnitude times sensitivity over 50, clamped to 20 to 90: (30, 40, 0) has
 * magnitude 50, reads 50 at sensitivity 50 and 100, shown as 90, at sensitivity 100. Sensitivity
 * is set by touching either end of the slider, and units, sound and vibration by their buttons.
 * The choices live in Settings statics and are stored, so a new activity restores them. Each
 * MediaPlayer the screen creates is captured so the alarm can be checked.
 */
package com.bribetia.withsound2021.standardtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetia.withsound2021.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class StandardDetectorTest {
    private Sensor magnetometer;
    /**
     * The last MediaPlayer created, set by the create listener in setUp.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The magnetometer is added before any activity is built, so the activity's listener
        // registration finds a sensor.
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(magnetometer);
        // Every media source gets a 300 ms length and no preparation delay, so players can prepare
        // and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each new player replaces the last, so tests check the one made most recently.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void field(MainActivity activity, float x, float y, float z) {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // The timestamp is in nanoseconds of elapsed realtime, the clock and unit sensor events
        // use.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean lit(MainActivity activity, int id) {
        // Segments and toggle labels show on or off through their selected state.
        return activity.findViewById(id).isSelected();
    }

    @Test
    public void fieldDrivesReadoutBarAndDepthInCmAndInch() {
        MainActivity activity = open();
        field(activity, 30, 40, 0); // 50 at sensitivity 50 reads 50: level 30
        assertEquals("50.00", text(activity, R.id.mag_mes_value));
        assertEquals("88.88", text(activity, R.id.mag_mes_bg));
        assertTrue(lit(activity, R.id.magnetic_9));
        assertFalse(lit(activity, R.id.magnetic_10));
        assertTrue(lit(activity, R.id.depth_1));
        assertFalse(lit(activity, R.id.depth_2));
        // Worked: 60 cm is about 23.6 in, shown as 24 in inch mode.
        assertEquals("< 60", text(activity, R.id.depth_value));

        activity.findViewById(R.id.inchBtn).performClick();
        field(activity, 30, 40, 0);
        assertEquals("< 24", text(activity, R.id.depth_value));

        field(activity, 0, 0, 5); // below the range: clamped to 20, nothing lit
        assertEquals("20.00", text(activity, R.id.mag_mes_value));
        assertFalse(lit(activity, R.id.magnetic_0));
        assertFalse(lit(activity, R.id.depth_0));
        // Inch mode is still on, so the depth reads in inches.
        assertEquals("> 40", text(activity, R.id.depth_value));
    }

    @Test
    public void topOfRangeLoopsSoundAndVibratesUntilFieldDropsOrScreenLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View slider = activity.findViewById(R.id.sensitivity_slider);
        // The slider must be laid out, because the touch at its right edge sets sensitivity to the
        // maximum.
        assertTrue(slider.getWidth() > 0);
        // Touching the slider's right end sets the top sensitivity, 100.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth(), 10, 0));
        field(activity, 30, 40, 0); // 50 at sensitivity 100 reads 100: clamped to the top
        assertEquals("90.00", text(activity, R.id.mag_mes_value));
        assertTrue(lit(activity, R.id.magnetic_18));
        assertTrue(lit(activity, R.id.depth_4));
        assertEquals("< 10", text(activity, R.id.depth_value));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // At the top of the range the phone vibrates for 500 ms and the sound loops.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Pausing stops the loop; after resume it plays again only on the next top reading.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        field(activity, 30, 40, 0);
        assertTrue(player.isPlaying());

        field(activity, 20, 0, 0); // 40 at 100 reads 80
        assertFalse(player.isPlaying());
    }

    @Test
    public void soundAndVibrationOffStayQuietAtTheTop() {
        MainActivity activity = open();
        // Sound and vibration start on, so one tap turns each off.
        activity.findViewById(R.id.soundBtn).performClick();
        activity.findViewById(R.id.vibrateBtn).performClick();
        assertTrue(lit(activity, R.id.soundOffTxt));
        // A magnitude of 3000 is far past the range and reads as the clamped top, 90.
        field(activity, 3000, 0, 0);
        assertEquals("90.00", text(activity, R.id.mag_mes_value));
        assertFalse(player.isPlaying());
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void choicesSurviveRestart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        activity.findViewById(R.id.inchBtn).performClick();
        activity.findViewById(R.id.soundBtn).performClick();
        activity.findViewById(R.id.vibrateBtn).performClick();
        View slider = activity.findViewById(R.id.sensitivity_slider);
        // A touch at the slider's left end sets sensitivity to 0.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        first.pause().stop().destroy();
        // a new process starts from the defaults and reads the stored choices
        Settings.useCentimeters = Settings.soundEnabled = Settings.vibrationEnabled = true;
        // 50 is the default sensitivity, the one the other tests start from.
        Settings.sensitivity = 50;

        activity = open();
        assertTrue(lit(activity, R.id.inchBtn));
        assertFalse(lit(activity, R.id.smBtn));
        assertTrue(lit(activity, R.id.soundOffTxt));
        assertTrue(lit(activity, R.id.vibrateOffTxt));
        field(activity, 3000, 0, 0); // sensitivity 0 keeps any field at the bottom
        assertEquals("20.00", text(activity, R.id.mag_mes_value));
    }

    @Test
    public void themeTapAppliesThatTheme() {
        MainActivity activity = open();
        // The settings button opens a bottom sheet of themes; idling lets it show and lay out its
        // list.
        activity.findViewById(R.id.setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        // The third theme is tapped; the sheet closes and both toolbar and root background change.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(0xFF201C1C, ((ColorDrawable) toolbar.getBackground()).getColor());
        // The drawables are compared by constant state, since each getDrawable call returns a new
        // object built from the same resource.
        assertSame(activity.getResources().getDrawable(R.drawable.page_bg_2).getConstantState(),
                activity.findViewById(R.id.rootView).getBackground().getConstantState());
    }

    @Test
    public void lowAccuracyShowsCalibrateSnackbarWithTips() {
        MainActivity activity = open();
        // High accuracy shows no snackbar.
        activity.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.snackbar_text));

        // Low accuracy shows the calibrate snackbar, whose action opens the tips dialog.
        activity.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Calibrate your phone", text(activity, R.id.snackbar_text));
        activity.findViewById(R.id.snackbar_action).performClick();
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals(activity.getString(R.string.tips_message),
                ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
    }
}
