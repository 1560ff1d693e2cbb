/*
 * Opens roundshape.MainActivity with the "digital" or "grapgh" detector type, optionally with a
 * registered magnetometer, and feeds readings through the shadow sensor manager. Each test reaches
 * into the activity through shadows or reflection to check one path. These paths are the gauge
 * text drawn on a surface, the three graph series, the sound button with its stored setting and
 * beep, the glow timing, the background choice that reopens the detector through the loading
 * screen, and the alert shown without a sensor. SettingsStore and FadeAnimator are shared process
 * state, so freshProcessState resets them before every test.
 */
package com.bribetia.withsound2021.roundshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetia.withsound2021.R;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import detector.FadeAnimator;
import detector.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The digital and graph detectors (roundshape.MainActivity) as the home screen's tiles open them. */
@RunWith(RobolectricTestRunner.class)
public class RoundDetectorTest {

    @Before
    public void freshProcessState() {
        // Both are process-wide singletons that outlive a test; each test starts like a new process.
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        // Clearing the running flag and the view list leaves FadeAnimator holding no view from an
        // earlier test's activity.
        ReflectionHelpers.setField(FadeAnimator.getInstance(), "running", false);
        ReflectionHelpers.<List<?>>getField(FadeAnimator.getInstance(), "views").clear();
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The sensor has to be added before setup, since the activity looks for it while being
     * created; without it the no-sensor alert path runs.
     */
    private static MainActivity open(String detectorType, boolean magnetometer) {
        if (magnetometer) shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("detectortype", detectorType);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void feed(float x, float y, float z) {
        // The sensor is looked up through getDefaultSensor, so open must have added one; every
        // event carries the same timestamp of 1.
        Sensor magnetometer = sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{x, y, z}).setTimestamp(1).build());
    }

    /** A surface whose canvas records the text drawn on it. */
    static class RecordingSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * An unbounded queue: offer never blocks the drawing side, and the test can wait on it
         * with a timeout.
         */
        final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        /**
         * Backed by a 600 px square bitmap, matching the size the renderer asks for.
         */
        final Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.offer(text);
                super.drawText(text, x, y, paint);
            }
        };

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }
    }

    @Test
    public void digitalGaugeDrawsAveragedFieldInMicrotesla() throws Exception {
        MainActivity activity = open("digital", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceViewRelativeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.graphViewRelativeLayout).getVisibility());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        feed(30, 40, 0);   // 50 µT
        feed(60, 80, 0);   // 100 µT

        SurfaceView surfaceView = activity.findViewById(R.id.surfaceView);
        RecordingSurface surface = new RecordingSurface();
        // The activity's renderer is the callback registered on the view's fake holder; the test
        // drives its surface lifecycle by hand with the recording surface.
        SurfaceHolder.Callback renderer = shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().iterator().next();
        renderer.surfaceCreated(surface);
        renderer.surfaceChanged(surface, PixelFormat.RGBA_8888, 800, 1200);  // asks for a 600 px square
        renderer.surfaceChanged(surface, PixelFormat.RGBA_8888, 600, 600);   // starts drawing
        // Waits up to 10 s for the first text; the gauge shows the average of the two readings fed
        // above, (50 + 100) / 2 = 75.
        String drawn = surface.texts.poll(10, TimeUnit.SECONDS);
        renderer.surfaceDestroyed(surface);
        assertEquals("75µT", drawn);
    }

    /**
     * Walks every point across the series' full x range and returns the last y, so the series
     * needs at least one point.
     */
    private static double lastY(Series<?> series) {
        Iterator<? extends DataPointInterface> points = series.getValues(series.getLowestValueX(), series.getHighestValueX());
        DataPointInterface last = null;
        while (points.hasNext()) last = points.next();
        return last.getY();
    }

    @Test
    public void graphPlotsEachAxisAsReadingsArrive() {
        MainActivity activity = open("grapgh", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graphViewRelativeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceViewRelativeLayout).getVisibility());

        feed(30, 40, -20);
        feed(31, 41, -21);   // the next reading closes the first point

        List<Series> series = ((GraphView) activity.findViewById(R.id.graphView)).getSeries();
        // One series per axis, in x, y, z order, each ending at the first reading's value.
        assertEquals(3, series.size());
        assertEquals(30, lastY(series.get(0)), 0.001);
        assertEquals(40, lastY(series.get(1)), 0.001);
        assertEquals(-20, lastY(series.get(2)), 0.001);
    }

    @Test
    public void soundButtonStoresSettingAndBeepsOnlyAboveThresholdWhileOn() {
        MainActivity activity = open("digital", true);
        // The SoundPool is reached by reflection through detectorController and its beeper.
        Object beeper = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "detectorController"), "beeper");
        SoundPool pool = ReflectionHelpers.getField(beeper, "soundPool");
        // Marking the beep as loaded lets the shadow record any play of it.
        shadowOf(pool).notifyResourceLoaded(R.raw.beep, true);
        GlowButton soundButton = activity.findViewById(R.id.sound_button);

        // Sound starts on, so the first tap turns it off and swaps the icon.
        soundButton.performClick();
        assertEquals(R.drawable.ic_sound_off, shadowOf(soundButton.getSrcImage().getDrawable()).getCreatedFromResId());
        // Dropping the instance makes getInstance build a new one, so the check sees the saved
        // value rather than the one held in memory.
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        assertFalse(SettingsStore.getInstance().isSoundEnabled());   // read back from storage
        feed(60, 80, 0);   // 100 µT, above the threshold of 55
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.beep));

        soundButton.performClick();
        assertEquals(R.drawable.ic_sound_on, shadowOf(soundButton.getSrcImage().getDrawable()).getCreatedFromResId());
        feed(30, 40, 0);   // 50 µT, under the threshold
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.beep));
        feed(60, 80, 0);
        // The beep plays only with sound on and the field above 55.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void soundButtonGlowStepsOncePer80msAndStopsWithoutFocus() {
        MainActivity activity = open("digital", true);
        GlowButton soundButton = activity.findViewById(R.id.sound_button);
        soundButton.onWindowFocusChanged(false);
        soundButton.onWindowFocusChanged(true);   // focus back before the first step
        // A second gain in a row must not start a second stepping loop; with two loops, alpha
        // would move 0.05 per 80 ms and the check below would fail.
        soundButton.onWindowFocusChanged(true);

        // Each 80 ms step moves the glow alpha by 0.025.
        shadowOf(Looper.getMainLooper()).idleFor(80, TimeUnit.MILLISECONDS);
        float first = soundButton.getGlowImage().getAlpha();
        shadowOf(Looper.getMainLooper()).idleFor(80, TimeUnit.MILLISECONDS);
        float second = soundButton.getGlowImage().getAlpha();
        assertEquals(0.025f, Math.abs(second - first), 0.001f);

        soundButton.onWindowFocusChanged(false);
        // 800 ms would be ten steps, or 0.25 of alpha, if the loop had kept going after focus was
        // lost.
        shadowOf(Looper.getMainLooper()).idleFor(800, TimeUnit.MILLISECONDS);
        assertEquals(second, soundButton.getGlowImage().getAlpha(), 0.001f);
    }

    @Test
    public void backgroundTapStoresChoiceAndReopensSameDetectorThroughLoading() throws Exception {
        MainActivity activity = open("grapgh", true);
        activity.findViewById(R.id.settig).performClick();
        RecyclerView thumbnails = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The dialog is never laid out here, so the list is measured and laid out by hand, 2000 px
        // wide so that the fourth thumbnail exists as a child.
        thumbnails.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        thumbnails.layout(0, 0, 2000, thumbnails.getMeasuredHeight());
        // Index 3 is the fourth thumbnail, the choice stored below as "3".
        thumbnails.getChildAt(3).performClick();

        assertEquals("3", activity.getSharedPreferences("theams", Context.MODE_PRIVATE).getString("layout2", null));
        // Choosing a background finishes the detector and starts the loading screen.
        assertTrue(activity.isFinishing());
        Intent loadingIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(loading.class.getName(), loadingIntent.getComponent().getClassName());
        ActivityInfo info = activity.getPackageManager().getActivityInfo(loadingIntent.getComponent(), 0);
        assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);   // gone once the detector is back
        // Setting up the loading screen is what schedules the detector's reopening, which the idle
        // below runs.
        Robolectric.buildActivity(loading.class, loadingIntent).setup();

        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        // Robolectric keeps started activities in one app-wide list, so the old activity's shadow
        // still reports what the loading screen started.
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("grapgh", reopen.getStringExtra("detectortype"));
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        Toolbar toolbar = reopened.findViewById(R.id.toolbar);
        // Background choice 3 gives the reopened toolbar the colour #002D33.
        assertEquals(Color.parseColor("#002D33"), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void deviceWithoutMagnetometerGetsTheAlert() {
        MainActivity activity = open("digital", false);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.round_no_sensor_message), message.getText().toString());
    }
}
