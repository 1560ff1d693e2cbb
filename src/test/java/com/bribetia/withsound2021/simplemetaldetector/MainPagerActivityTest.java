/*
 * Drives the compass pager under Robolectric the way a user reaches it, then checks what each page
 * shows. open() clicks the start screen's compass tile and builds the pager from the intent that
 * click started. The tests then feed fake accelerometer, magnetometer and GPS readings and read
 * back texts, dial rotations, dialogs and toasts. setUp grants fine location and adds both sensors
 * before any activity exists, so pages that register listeners find them. idle() advances the main
 * looper's clock, which is what runs posted and delayed work such as dialog closes, toast timing
 * and scroll settles. Preferences written before open(), or before a pause and resume, are the
 * ones the pager reads.
 */
package com.bribetia.withsound2021.simplemetaldetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.compass.CompassSurfaceFragment;

import com.bribetia.withsound2021.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SensorManager sensors;
    /**
     * The sensors are made once per test instance; every sensor event built later names one of
     * these objects, so the listeners registered for them receive it.
     */
    private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private LocationManager gps;
    private ActivityController<Main_Pager_Activity> controller;
    private Main_Pager_Activity pager;

    @Before
    public void setUp() {
        // Fine location is granted by default; the test that needs it missing denies it before
        // open().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(acc);
        shadowOf(sensors).addSensor(mag);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Opens the pager as the start screen's compass tile does. */
    private void open() {
        // The start activity is fully set up so that its compass tile can be clicked as on a
        // device.
        com.bribetia.withsound2021.newapp.MainActivity start =
                Robolectric.buildActivity(com.bribetia.withsound2021.newapp.MainActivity.class).setup().get();
        start.findViewById(R.id.onlycompass).performClick();
        // Idling first lets any work the click posted run before the started intent is read.
        idle(0);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // setup() takes the pager through create, start and resume, so its pages exist before the
        // tests touch them.
        controller = Robolectric.buildActivity(Main_Pager_Activity.class, intent).setup();
        pager = controller.get();
        idle(0);
    }

    /**
     * idleFor moves the looper's clock forward by ms and runs each task that falls due; with 0
     * only tasks already due run.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Flat phone, top edge facing east (azimuth 90). */
    private void feedHeading90() {
        // Worked: magX -30 and magY 0 give atan2(30, 0) = 90 degrees.
        feedFlat(-30, 0);
    }

    /** Flat phone with the field's horizontal part at (magX, magY): heading atan2(-magX, magY). */
    private void feedFlat(float magX, float magY) {
        // Gravity lies wholly on z (9.81), so the phone reads as flat; the field's z part stays
        // -40, leaving magX and magY alone to set the heading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                .setValues(new float[] {0, 0, 9.81f}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
                .setValues(new float[] {magX, magY, -40}).setTimestamp(1).build());
    }

    /** A fix at 12.5 N, 7.25 W. */
    private void fix(float bearing) {
        // The bearing only shows when the compass is GPS-controlled: in the settings test fix(45)
        // makes the page read 45°.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(12.5);
        l.setLongitude(-7.25);
        l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        // The simulated fix goes to the location listeners; idle(0) then runs the UI updates they
        // post.
        shadowOf(gps).simulateLocation(l);
        idle(0);
    }

    private Fragment page(int position) {
        ((Main_Pager_Activity.CompassViewPager) pager.findViewById(R.id.container)).setCurrentItem(position);
        idle(0);
        return pager.getPageFragment((Main_Pager_Activity.CompassViewPager) pager.findViewById(R.id.container), position);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The angle the dial's rotation ends at. */
    private long dialAngle(View root, int id) {
        // The animation is initialised with any nonzero size, since only the matrix's rotation
        // entries are read, not its translation. It is sampled at 0 and again at 100000 ms, far
        // past its end, so the transformation holds the final matrix. m[0] is the cosine and m[3]
        // the sine of the turn, so atan2 gives the end angle; a dial turned back a quarter turn
        // reads -90.
        Animation turn = root.findViewById(id).getAnimation();
        turn.initialize(100, 100, 100, 100);
        Transformation t = new Transformation();
        turn.getTransformation(0, t);
        turn.getTransformation(100000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return Math.round(Math.toDegrees(Math.atan2(m[3], m[0])));
    }

    @Test
    public void eachPageTurnsWithTheSensorsAndASwipeMovesThem() {
        open();
        // Page 0 is the 3D compass; its renderer, not the fragment, is the sensor listener.
        CompassSurfaceFragment page3d = (CompassSurfaceFragment) page(0);
        assertTrue(shadowOf(sensors).hasListener(page3d.renderer));
        // the 3D filter needs a few readings; the GL thread then builds and draws the scene
        for (int i = 0; i < 20; i++) {
            feedHeading90();
        }
        // initScene and onRender are called by hand on the test thread. An orientation quaternion
        // whose w is away from 1 means the readings rotated the compass object off identity.
        page3d.renderer.initScene();
        page3d.renderer.onRender(0, 0.016);
        assertNotEquals(1.0, page3d.renderer.compassObject.getOrientation().w, 0.01);

        // Dial view id by page index; index 0 is never read because the loop starts at page 1.
        int[] dials = {0, R.id.compass, R.id.compass, R.id.compass, R.id.white_green_compass, R.id.white_green_compass};
        SensorEventListener previous = page3d.renderer;
        for (int p = 1; p < 6; p++) {
            Fragment f = page(p);
            // Moving to page p registers its fragment and drops the page just left, so one page
            // listens at a time.
            assertTrue(shadowOf(sensors).hasListener((SensorEventListener) f));
            assertFalse(shadowOf(sensors).hasListener(previous));
            feedHeading90();
            View v = f.getView();
            // Pages 1 and 2 show degrees and mils: 90° is a quarter of 6400 mil, 1600. Page 3
            // prints the number without a degree sign.
            if (p < 3) {
                assertEquals("90°", text(v, R.id.degrees_report_adventure));
                assertEquals("1600.0 mil", text(v, R.id.mil_report));
            } else {
                assertEquals(p == 3 ? "90" : "90°", text(v, R.id.degrees_report));
            }
            // The dials turn against the heading: facing east turns the card to -90.
            assertEquals(-90, dialAngle(v, dials[p]));
            previous = (SensorEventListener) f;
        }
    }

    @Test
    public void firstRunShowsTheHintsAndTheGpsDialogOnce() {
        // GPS is off, so the first run offers the GPS dialog.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        // Two dialogs come up: the GPS one first and the calibration hint last.
        Dialog gpsDialog = ShadowDialog.getShownDialogs().get(0);
        Dialog calibrate = ShadowDialog.getLatestDialog();
        assertNotNull(gpsDialog.findViewById(R.id.turn_gps_on));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.swipe).getVisibility());
        // Ticking the checkbox has closed the calibration dialog once 400 ms of looper time have
        // run.
        calibrate.findViewById(R.id.checkbox).performClick();
        idle(400);
        assertFalse(calibrate.isShowing());
        gpsDialog.findViewById(R.id.leave_gps_off).performClick();
        assertFalse(gpsDialog.isShowing());
        // Leaving the first page hides the swipe hint.
        page(1);
        assertEquals(View.GONE, pager.findViewById(R.id.swipe).getVisibility());

        // A new pager, this time with GPS on, shows no hint and adds no dialog, so the first-run
        // choices outlive the activity.
        controller.pause().stop().destroy();
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        int shown = ShadowDialog.getShownDialogs().size();
        open();
        assertEquals(View.GONE, pager.findViewById(R.id.swipe).getVisibility());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aFixShowsTheCoordinatesInEachFormatAndTheTrueHeading() {
        // trueheading makes the readouts add the declination at the fix.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("magnetic_compass_pref", "trueheading").commit();
        open();
        // Stored format value and expected text for 12.5 and -7.25: 0.5° is 30' and 0.25° is 15',
        // with 0 seconds left over.
        String[][] formats = {{"degrees", "12.5°, -7.25°"}, {"degmin", "12°30', -7°15'"}, {"degminsec", "12°30'0\", -7°15'0\""}};
        for (String[] format : formats) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coordinate_pref", format[0]).commit();
            // Pausing and resuming makes the pager reread the format before the next fix.
            controller.pause().resume();
            fix(0);
            assertEquals(format[1], text(pager.getWindow().getDecorView(), R.id.coordinate_holder));
        }
        // The expected declination is computed from the same point at altitude 0 and rounded to
        // whole degrees like the readout; adding 360 before the modulo keeps a west (negative)
        // value within 0 to 359.
        long declination = Math.round(new GeomagneticField(12.5f, -7.25f, 0, System.currentTimeMillis()).getDeclination());
        Fragment white = page(1);
        feedHeading90();
        assertEquals((90 + declination + 360) % 360 + "°", text(white.getView(), R.id.degrees_report_adventure));
        pager.declination = -11; // west: the true heading wraps below 0
        Fragment adventure = page(2);
        // Worked: atan2(2.615, 29.886) is about 5 degrees.
        feedFlat(-2.615f, 29.886f); // magnetic heading 5
        // Worked: magnetic 5 plus declination -11 is -6, shown as 354; 354 × 6400 / 360 is 6293.3
        // mil.
        assertEquals("354°", text(adventure.getView(), R.id.degrees_report_adventure));
        assertEquals("6293.3 mil", text(adventure.getView(), R.id.mil_report));
        idle(3600); // a toast follows the last one after 3.5 s
        // The indicator's toast names the heading mode set by the preference.
        pager.findViewById(R.id.heading_indicator).performClick();
        assertEquals("Shows True Heading", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
    }

    @Test
    public void theAddressComesFromTheWebLookupWhenTheGeocoderFails() throws Exception {
        // The body sits in a one-element array so that the handler lambda reads whatever value the
        // test puts there later.
        String[] body = {"{\"results\":[{\"formatted_address\":\"1 Loopback Road, Z\u00fcrich\"}]}"};
        // Port 0 lets the system pick a free port, which the url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to /geocode gets status 200 and the current body; the length is counted in
        // UTF-8 bytes, so the ü counts as two.
        server.createContext("/geocode", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode";
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("geocode_url", url).commit();
            // With no Geocoder present the pager must turn to the web lookup at geocode_url.
            ShadowGeocoder.setIsPresent(false);
            open();
            fix(0);
            awaitAddress("1 Loopback Road, Z\u00fcrich");
            assertEquals(View.VISIBLE, pager.findViewById(R.id.address_marker).getVisibility());

            body[0] = "{\"results\":[]}";
            // The task is run again directly against the same server, now returning no results,
            // and must set the fallback text.
            new AddressLookupTask(pager).execute(url);
            awaitAddress("Address not available");
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private void awaitAddress(String expected) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so results
        // posted from the lookup reach the view; the final assert then reports the last text if it
        // never matched.
        for (int i = 0; i < 250 && !expected.contentEquals(pager.addressHolder.getText()); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(expected, pager.addressHolder.getText().toString());
    }

    @Test
    public void withGpsOffThePagerTakesItsTallestPageAndATouchSwipeTurnsIt() {
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        Main_Pager_Activity.CompassViewPager container = pager.findViewById(R.id.container);
        int tallest = 0;
        // Each page is measured at the pager's exact width with unbounded height, giving its
        // natural height; the pager must be as tall as the tallest of them.
        for (int i = 0; i < container.getChildCount(); i++) {
            View page = container.getChildAt(i);
            page.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            tallest = Math.max(tallest, page.getMeasuredHeight());
        }
        assertTrue(tallest > 0);
        assertEquals(tallest, container.getHeight());
        int[] at = new int[2];
        container.getLocationInWindow(at);
        // The swipe runs along the pager's vertical middle from 90% to 10% of its width, in window
        // coordinates.
        float y = at[1] + container.getHeight() / 2f, from = at[0] + container.getWidth() * 0.9f, to = at[0] + container.getWidth() * 0.1f;
        View window = pager.getWindow().getDecorView();
        for (int p = 1; p < 6; p++) {
            long t = SystemClock.uptimeMillis();
            // One swipe: a down, ten moves 10 ms apart, and an up at 110 ms, sent through the
            // window so touch routing is exercised too.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
            for (int i = 1; i <= 10; i++) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
            // One second of looper time lets the settle run its course.
            idle(1000);
            container.computeScroll(); // as a drawn frame does: the settle ends at the page
            assertEquals(p, container.getCurrentItem());
        }
    }

    /** The device's rule that Robolectric's location manager leaves out: GPS needs precise location. */
    @Implements(LocationManager.class)
    public static class ShadowPreciseGps extends ShadowLocationManager {
        @Implementation
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // Only GPS requests check the permission; other providers pass straight to
            // Robolectric's own handling.
            if (LocationManager.GPS_PROVIDER.equals(provider) && RuntimeEnvironment.getApplication()
                    .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("GPS needs precise location");
            }
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @Test
    @Config(shadows = ShadowPreciseGps.class)
    public void the3dPageListensAgainAfterAPauseWithNoOrOnlyApproximateLocation() {
        // Without fine location the GPS request throws; the renderer must still listen after a
        // pause and resume, both with no location permission and with only coarse.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        CompassSurfaceFragment page3d = (CompassSurfaceFragment) page(0);
        controller.pause().resume();
        assertTrue(shadowOf(sensors).hasListener(page3d.renderer));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        assertTrue(shadowOf(sensors).hasListener(page3d.renderer));
    }

    /** Long-presses the share icon and picks the context menu's item. */
    private void longPressShare(int item) {
        // The long click opens a list dialog; index 1 is the position and index 0 the app message,
        // as the test uses them.
        pager.findViewById(R.id.share).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(0);
    }

    @Test
    public void sharingThePositionWaitsForAFix() {
        open();
        // Asking for the position before any fix opens a waiting dialog instead of sharing.
        longPressShare(1);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(pager.getString(R.string.waiting_for_satellite), message.getText().toString());

        fix(0);
        pager.findViewById(R.id.share).performClick();
        // The started intent is a chooser; the send intent inside it carries the coordinates as
        // text.
        pager.onMenuItemClick(new RoboMenuItem(R.id.share_position));
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Latitude: 12.5\nLongitude: -7.25"));
        longPressShare(0);
        send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pager.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSettingsListFourChoicesAndThePagerUsesThemOnReturn() {
        open();
        // The settings menu item starts Preferences; the pager is paused and stopped as when
        // another screen covers it.
        shadowOf(pager).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(pager).getNextStartedActivity();
        controller.pause().stop();
        ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class, intent).setup();
        idle(0);
        assertEquals(4, settings.get().getListView().getAdapter().getCount());
        // coordinate format: degrees and minutes; compass control: GPS
        for (int row = 0; row < 2; row++) {
            // Each row opens a list dialog, and item 1 is picked in both.
            settings.get().getListView().performItemClick(null, row, row);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the close the tap posts to an unattached view
            idle(0);
        }
        settings.pause().stop().destroy();

        // Restarting and resuming, as on return, makes the pager read the new choices.
        controller.restart().resume();
        Fragment white = page(1);
        // Under GPS control the white page does not listen to the sensors; its heading comes from
        // the fix's bearing, 45.
        assertFalse(shadowOf(sensors).hasListener((SensorEventListener) white));
        fix(45);
        assertEquals("12°30', -7°15'", text(pager.getWindow().getDecorView(), R.id.coordinate_holder));
        assertEquals("45°", text(white.getView(), R.id.degrees_report_adventure));
        idle(3600);
        pager.findViewById(R.id.compass_control_type).performClick();
        assertEquals("Compass Controlled by GPS", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
    }
}
