/*
 * Robolectric tests of the map screen: MainActivity together with its MapLocationFragment. Each
 * test opens the activity with chosen permissions, then drives it with simulated fixes, map camera
 * moves, clicks, sensor events and permission answers. It checks the screen's text views, the
 * intents it starts, the map type and the location listeners it registers. Every helper idles the
 * main looper after acting, so posted work has run before an assertion. Process-wide defaults that
 * a test changes are reset in tearDown.
 */
package app.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.metalwithcamera.MainActivity;
import com.bribetia.withsound2021.simplemetaldetector.MainPagerActivityTest;
import com.bribetia.withsound2021.metalwithcamera.utilities.GridView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import compass.AppHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

@RunWith(RobolectricTestRunner.class)
public class MapLocationFragmentTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These defaults are captured when the test instance is built, so tearDown can put them back.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    /**
     * These are set by open, which every test calls before it uses them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapLocationFragment fragment;
    private GoogleMap map;

    /**
     * Puts back the joda clock, the default zone and locale, and the singleton's unit flag, so
     * that a later test does not run under another test's clock, zone or units.
     */
    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(zone);
        Locale.setDefault(locale);
        // Unlike the zone and locale, the unit flag is set to false rather than to a saved value.
        AppHelper.getInstance().isMetric = false;
    }

    /**
     * Grants the given permissions before the activity exists, runs it through create, start and
     * resume, and captures the fragment's GoogleMap through getMapAsync. The idle lets that
     * callback run, so map is set before the test uses it. With no arguments nothing is granted.
     */
    private void open(String... granted) {
        shadowOf(app).grantPermissions(granted);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (MapLocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapLocationFragment);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Simulates a GPS fix stamped with the current system time.
     */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idling after the animation lets the screen's response to the camera move run before the
     * views are read.
     */
    private void moveMap(double lat, double lng, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void clockShowsLocalAndGmtTimeEachSecond() {
        // At GMT+5:30 the local clock reads 5 h 30 min ahead of GMT, so 10:20:30 shows as
        // 15:50:30.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHoursMinutes(5, 30));
        DateTimeUtils.setCurrentMillisFixed(1614853230000L); // 2021-03-04 10:20:30 GMT
        open();
        assertEquals("15:50:30 10:20:30 04.03.2021", text(R.id.localTimeTextView) + " " + text(R.id.gmtTimeTextView) + " " + text(R.id.dateTextView));
        // The clock is moved one second and one second of looper time is run, which checks that
        // the display is refreshed on a timer and not only when the screen opens.
        DateTimeUtils.setCurrentMillisFixed(1614853231000L);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("15:50:31 10:20:31", text(R.id.localTimeTextView) + " " + text(R.id.gmtTimeTextView));
    }

    @Test
    public void cameraStopFillsCoordinatesAndScaleAndMyLocationReturns() {
        open(FINE);
        // -33.75 is 33 degrees and 0.75*60 = 45 minutes south, and 151.5 is 151 degrees 30 minutes
        // east. The degree-minute-second form uses hemisphere letters, while the decimal and
        // degree-minute forms keep the sign.
        fix(-33.75, 151.5);
        assertEquals("33°45'0'' S 151°30'0'' E", text(R.id.latDmsTextView) + " " + text(R.id.lonDmsTextView));
        assertEquals("-33.750000° 151.500000°", text(R.id.latDTextView) + " " + text(R.id.lonDTextView));
        assertEquals("-33°45' 151°30'", text(R.id.latDmTextView) + " " + text(R.id.lonDmTextView));
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        // The scale is a fifth of the map's width: 2.3887 m a pixel at zoom 16 on the equator.
        double m = activity.findViewById(R.id.map).getWidth() * 2.3887 * Math.cos(Math.toRadians(33.75)) / 5;
        // The value is over 100 m, so at zoom 16 the metric scale stays in metres.
        assertTrue(m > 100);
        // Each case is the metric flag, the zoom, the expected value and the unit. Zoom 10 is six
        // levels out from 16, so a pixel covers 2^6 = 64 times the ground, and m*64/1000 gives km.
        // Feet use 3.2808399 per metre and miles use 0.0006214 per metre.
        Object[][] cases = {{true, 16, m, "m"}, {true, 10, m * 64 / 1000, "km"},
                {false, 16, m * 3.2808399, "feet"}, {false, 10, m * 64 * 0.0006214, "miles"}};
        for (Object[] c : cases) {
            AppHelper.getInstance().isMetric = (Boolean) c[0];
            moveMap(-33.75, 151.5, (Integer) c[1]);
            String[] scale = text(R.id.txtDistance).split(" ");
            assertEquals(c[3], scale[1]);
            // A 1% tolerance absorbs the rounding of the shown figure and of the metres-per-pixel
            // constant.
            assertEquals((Double) c[2], Double.parseDouble(scale[0]), (Double) c[2] * 0.01);
        }
        moveMap(39.4699, -0.3763, 12f);
        // After a move, the coordinate views follow the map centre, not the last fix. The
        // longitude keeps its minus sign even though its degrees are zero.
        assertEquals("39°28.195' -0°22.579'", text(R.id.latDmTextView) + " " + text(R.id.lonDmTextView));
        click(R.id.myLocationButton);
        // The my-location button returns the camera to the last fix at zoom 16.
        assertEquals("-33.750000° 151.500000° 16.0", text(R.id.latDTextView) + " " + text(R.id.lonDTextView) + " " + map.getCameraPosition().zoom);
    }

    @Test
    public void smsAndShareCarryMapCentre() {
        Locale.setDefault(Locale.GERMANY); // a comma locale: the link keeps its dots
        open(FINE);
        moveMap(48.137154, 11.576124, 16f);
        // The link carries the map centre with six decimals and dots, whatever the locale.
        String place = "http://www.google.com/maps/place/48.137154,11.576124";
        click(R.id.smsButton);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " vnd.android-dir/mms-sms " + place, sms.getAction() + " " + sms.getType() + " " + sms.getStringExtra("sms_body"));
        click(R.id.shareButton);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + place, share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void compassShowsAzimuthOfMagneticNorth() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors are added before the activity opens, so the screen finds them when it
        // registers its listeners.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        open();
        // Lying flat, north behind and to the left: the top of the phone points 120.5 degrees east.
        for (int i = 0; i < 10; i++) {
            // The same pair of readings is sent ten times, so a heading that averages recent
            // readings still settles on this one.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] {-25.85f, -15.23f, -40f}).build());
        }
        // The 120.5-degree heading is shown without its fraction.
        assertEquals("120°", text(R.id.azimuthTextView));
    }

    @Test
    public void gridTogglesTargetOnlyMapTypeCyclesAndBackCloses() {
        open();
        GridView grid = activity.findViewById(R.id.gridView);
        click(R.id.gridButton);
        assertTrue(grid.getShowOnlyTarget());
        click(R.id.gridButton);
        assertFalse(grid.getShowOnlyTarget());
        // The map type is recorded before each of five clicks. The values 1, 4, 2 and 3 are
        // GoogleMap's NORMAL, HYBRID, SATELLITE and TERRAIN, and the fifth shows the cycle
        // returning to NORMAL.
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = map.getMapType();
            click(R.id.mapModeButton);
        }
        assertEquals("[1, 4, 2, 3, 1]", Arrays.toString(types));
        click(R.id.btnBack);
        // The back button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Answers the latest permission request as the platform would. It grants the permission in the
     * shadow app when asked to, builds the result intent carrying the names and results (0 is
     * PERMISSION_GRANTED and -1 is PERMISSION_DENIED), and dispatches it under the request's code.
     * That makes onRequestPermissionsResult run. It returns the permission that was asked for, so
     * a test can check the order of requests.
     */
    private String answer(boolean granted) {
        PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            shadowOf(app).grantPermissions(ask.requestedPermissions);
        }
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {granted ? 0 : -1});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", ask.requestCode, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
        return ask.requestedPermissions[0];
    }

    @Test
    public void deniedLocationIsAskedAgainOnSecondResumeThenGrantedAsksForGpsAndTracks() {
        open();
        // With nothing granted, fine location is asked first. The camera is asked only after that
        // answer, from MainActivity's permission result.
        assertEquals(FINE, answer(false));
        assertEquals(Manifest.permission.CAMERA, answer(false));
        controller.pause().resume();
        // After the first resume the latest request is still the camera one, so neither permission
        // has been asked again yet.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        controller.pause().resume();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before granting, so the screen offers its location-settings dialog;
        // the dialog's positive button opens the system location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(FINE, answer(true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller.pause().resume();
        // Once GPS is on again and the activity has resumed, MainActivity listens to the GPS
        // provider, and a fix fills the decimal views.
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));
        fix(51.5, -0.125);
        assertEquals("51.500000° -0.125000°", text(R.id.latDTextView) + " " + text(R.id.lonDTextView));
    }

    @Test
    public void addressComesFromGeocoderOrSaysOffline() {
        // AsyncTasks run inline, so the address lookup finishes inside moveMap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(FINE);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Unnamed Road");
        address.setAdminArea("Bavaria");
        address.setLocality("Munich");
        address.setCountryName("Germany");
        // The fragment's private geocoder field is reached by reflection and given one canned
        // address.
        shadowOf((android.location.Geocoder) ReflectionHelpers.getField(fragment, "geocoder")).setFromLocation(Arrays.asList(address));
        moveMap(48.137154, 11.576124, 16f);
        // The address view joins the admin area, locality and country with commas and leaves out
        // the address line.
        assertEquals("Bavaria, Munich, Germany", text(R.id.lblAddress));
        // With no active network, an offline message takes the place of the lookup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        moveMap(48.2, 11.6, 16f);
        assertEquals("No Internet Connection", text(R.id.lblAddress));
    }

    /** A device Geocoder with no backend service, which answers null. */
    @Implements(android.location.Geocoder.class)
    public static class ShadowGeocoderWithoutBackend {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = {ShadowGeocoderWithoutBackend.class, MainPagerActivityTest.ShadowPreciseGps.class})
    public void withOnlyApproximateLocationAndNoGeocoderBackendTheMapStillFollowsTheCamera() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only coarse location is granted here.
        open(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With coarse permission alone, exactly one listener is registered on the network
        // provider.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        moveMap(48.137154, 11.576124, 16f);
        // A null geocoder answer shows the no-results message, while the coordinate views still
        // follow the camera.
        assertEquals("Sorry no results found", text(R.id.lblAddress));
        assertEquals("48.137154° 11.576124°", text(R.id.latDTextView) + " " + text(R.id.lonDTextView));
    }
}
