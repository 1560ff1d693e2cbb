/*
 * Hosts a six-page swipeable compass screen together with live GPS coordinates, an address line,
 * share menus, and ad and hint dialogs. A CompassPagerAdapter builds the pages and records each
 * page's fragment in fields. The page-change listener and onResume use those fields to start
 * sensor listening on the visible page and stop it on its neighbours. GpsListener is registered in
 * onResume and removed in onPause; it writes each fix into the activity's public fields, computes
 * declination once, formats the coordinate text, starts the address lookup once and, in GPS
 * control mode, turns the current compass page by the change in bearing. Preferences read in
 * onCreate, onStart and onResume decide the coordinate format, the control type and which dialogs
 * appear.
 */
package com.bribetia.withsound2021.simplemetaldetector;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.compass.CompassFragment;
import app.compass.CompassSurfaceFragment;
import app.compass.MilitaryCompassFragment;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.standardtype.adhelper.Pasa_N_Ac;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import java.util.Date;

public class Main_Pager_Activity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener
{

    /**
     * One of "degrees", "degmin" or any other value, which GpsListener renders as degrees,
     * degrees-minutes or degrees-minutes-seconds respectively; onResume reloads it from
     * coordinate_pref.
     */
    private String coordinateFormat = "degrees";
    private CompassViewPager viewPager;
    private CompassPagerAdapter pagerAdapter;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Set from the provider state in onStart and onResume, set true by every fix and false when
     * the provider is disabled; ConnectivityReceiver reads it to decide when to show the address
     * row.
     */
    public boolean gpsEnabled = false;
    private LocationManager locationManager;
    /**
     * 999 lies outside any real latitude (±90) or longitude (±180), so it marks that no fix has
     * arrived yet; sharePosition refuses to share until GpsListener overwrites both values.
     */
    public double latitude = 999;
    public double longitude = 999;
    /**
     * Metres from the last fix; it feeds the declination calculation in GpsListener.
     */
    public double altitude = 0;
    /**
     * Compared with "magneticheading" in updateHeadingIcon and showHeadingType; reloaded from
     * magnetic_compass_pref in onResume.
     */
    public String magneticPref = "magneticheading";
    /**
     * Last GPS bearing in degrees; previousBearing keeps the value before it, so GpsListener can
     * pass the change to the compass page.
     */
    private float bearing;
    private float previousBearing;
    private View adImage;

    public boolean hasStarted = false;
    /**
     * Compared with "Magnet" and "GPS" below; it picks whether sensors or GPS bearings turn the
     * compass, and onStart and onResume reload it.
     */
    public String controlType = "Magnet";
    private SharedPreferences prefs;
    /**
     * True until the first page change, which hides the swipe hint and stores firstTime=false, so
     * the hint is not shown on later launches.
     */
    private boolean firstTime;
    /**
     * Limits the calibration dialog to one showing per activity instance, because onStart runs
     * again after every stop.
     */
    private boolean hintShown = false;
    private boolean purchased = false;
    /**
     * These two flags record that onResume collapsed the address or coordinate row to zero height,
     * so GpsListener and ConnectivityReceiver know to reopen it.
     */
    private boolean addressHidden = false;
    private boolean coordinateHidden = false;

    /**
     * Sends a plain-text invitation through the system chooser; FLAG_ACTIVITY_NEW_DOCUMENT lets
     * the chosen app open as its own entry in the recents list.
     */
    public void shareApp()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A compass I'd like to share");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        startActivity(Intent.createChooser(sendIntent, "Share Compass Navigation"));

    }

    /**
     * Builds a plain-text message with the current fix in decimal, degree-minute and
     * degree-minute-second form, plus two map links centred on it at zoom level 15, and hands it
     * to a chooser. Before the first fix it shows a one-button dialog instead.
     */
    public void sharePosition()
    {
        // Both values must have left the 999 marker; a fix always sets them together, so this
        // holds only after GpsListener has run.
        if (latitude != 999 && longitude != 999)
        {
            Date date = new Date();
            //sets the date
            String currentDate = date.toLocaleString();
            //creates the body of the email
            String latitudeMinutes = Location.convert(latitude, Location.FORMAT_MINUTES);
            // FORMAT_MINUTES gives "DDD:MM.MMMMM" and FORMAT_SECONDS gives "DDD:MM:SS.SSSSS"; for
            // example 48.5 becomes "48:30" in minutes form.
            String longitudeMinutes = Location.convert(longitude, Location.FORMAT_MINUTES);
            String latitudeSeconds = Location.convert(latitude, Location.FORMAT_SECONDS);
            String longitudeSeconds = Location.convert(longitude, Location.FORMAT_SECONDS);

            //read strings translated in language of user
            String myLocationAt = getApplicationContext().getResources().getString(R.string.my_location_at);
            String is = getApplicationContext().getResources().getString(R.string.is);
            String latitude_ = getApplicationContext().getResources().getString(R.string.latitude_);
            String linebreak_longitude = getApplicationContext().getResources().getString(R.string.linebreak_longitude);
            String browserBar = getApplicationContext().getResources().getString(R.string.browser_bar);
            String bingMaps = getApplicationContext().getResources().getString(R.string.bing_maps);

            // The decimal values are concatenated as raw doubles, so the first lines and both
            // links carry full precision, while the bracketed lines use the converted forms.
            String string_body = myLocationAt + currentDate + is +  latitude_ + latitude + linebreak_longitude + longitude + "\n\n" + "(" + latitudeMinutes + ", " + longitudeMinutes + ")\n" + "(" + latitudeSeconds + ", " + longitudeSeconds + ")\n" + browserBar +
                    "http://maps.google.com/maps?t=h&q=loc:" + latitude + "," + longitude + "&z=15" + "\n\n" + bingMaps + "http://www.bing.com/maps/?v=2&cp=" + latitude + "~" + longitude +
                    "&lvl=15&dir=0&sty=h&q=" + latitude + "," + longitude + "\n\n" + getApplicationContext().getResources().getString(R.string.sent_from);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, myLocationAt + currentDate);
            intent.putExtra(Intent.EXTRA_TEXT, string_body);
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon);
            builder.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
            builder.setMessage(getApplicationContext().getResources().getString(R.string.waiting_for_satellite));
            // With cancel disabled, the dialog closes only through its OK button.
            builder.setCancelable(false);
            builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Listens for connectivity changes and reopens the collapsed address row once GPS is on and a
     * network is connected, then unregisters itself. The context passed in must be the
     * Main_Pager_Activity, because onReceive casts it back.
     */
    public static class ConnectivityReceiver extends BroadcastReceiver
    {
        private Context context;

        public ConnectivityReceiver(Context context)
        {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                // Reopening needs both a GPS provider and a live network; if either is missing,
                // the receiver stays registered and waits for the next change.
                if (((Main_Pager_Activity)this.context).gpsEnabled && ((Main_Pager_Activity)this.context).isNetworkAvailable())
                {
                    ViewGroup viewG = (ViewGroup) ((Main_Pager_Activity)this.context).findViewById(R.id.address_parent);
                    ViewGroup.LayoutParams params = viewG.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((Main_Pager_Activity)this.context).addressHidden = false;
                    viewG.setLayoutParams(params);
                    // After this, later changes are ignored; onDestroy's own unregister then
                    // throws IllegalArgumentException, which it catches.
                    this.context.unregisterReceiver(this);
                }
            }
        }

    }

    //returns density independent pixels for different screen densities
    public static float pixelsToDp(float pixels, Context context)
    {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is the baseline density, where one pixel equals one dp; for example 300 px at
        // 480 dpi gives 300 / 3 = 100 dp.
        return pixels / (densityDpi / 160f);
    }

    /**
     * Exponential smoothing: each element moves 1.5% of the way from its old value toward the new
     * reading, which damps noise at the cost of a slow response. On the first call output is null
     * and the input array itself is returned, so later calls smooth into that same array. Output
     * must be at least as long as input.
     */
    public static float[] lowPass(float[] input, float[] output, boolean waitingForData)
    {
        if (output == null)
        {
            return input;
        }

        final float smoothing = 0.015f;

        for (int i = 0; i < input.length; i++)
        {
            // For example, output 10 and input 20 give 10 + 0.015 * (20 - 10) = 10.15.
            output[i] = output[i] + smoothing * (input[i] - output[i]);
        }
        return output;

    }

    //fragments added to pager view
    private MilitaryCompassFragment militaryFragment;
    /**
     * instantiateItem fills these fields by page index: 0 fragment3d, 1 whiteFragment, 2
     * militaryFragment, 3 greenFragment, 4 nightFragment, 5 adventureFragment. Each stays null
     * until the pager first builds that page.
     */
    private MilitaryCompassFragment whiteFragment;
    private CompassFragment greenFragment;
    private CompassFragment nightFragment;
    private CompassFragment adventureFragment;
    private CompassSurfaceFragment fragment3d;

    /**
     * Looks a page's fragment up through the tag FragmentPagerAdapter gives it, so it also finds
     * fragments restored after recreation; it returns null for a page the adapter has not added
     * yet.
     */
    public Fragment getPageFragment(ViewPager pager, int position)
    {
        String tag = fragmentTag(pager.getId(), position);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reproduces FragmentPagerAdapter's tag format from the pager's view id and the item id, which
     * by default equals the position; for example pager id 42 and position 3 give
     * "android:switcher:42:3".
     */
    private static String fragmentTag(int viewId, int position)
    {
        return "android:switcher:" + viewId + ":" + position;
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists yet, so
     * after recreation the fragments come back from the fragment manager and only instantiateItem
     * sees them.
     */
    public class CompassPagerAdapter extends FragmentPagerAdapter
    {
        public CompassPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // Must match the cases in getItem and instantiateItem; for any position without a
            // case, getItem returns null.
            return 6;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;

            Bundle bundle;
            // Page 0 receives its position through a Bundle set here, while the other pages pass a
            // name string and the position to newInstance.
            switch (position)
            {
                case 0:

                    fragment = new CompassSurfaceFragment();
                    bundle = new Bundle();

                    bundle.putInt("position", position);
                    fragment.setArguments(bundle);
                    return fragment;

                case 1:
                    fragment = MilitaryCompassFragment.newInstance("adventure_military_compass", position);
                    return fragment;

                case 2:
                    fragment = MilitaryCompassFragment.newInstance("adventure_military_compass", position);
                    return fragment;

                case 3:
                    fragment = CompassFragment.newInstance("white_compass", position);
                    return fragment;

                case 4:
                    fragment = CompassFragment.newInstance("white_compass", position);
                    return fragment;

                case 5:
                    fragment = CompassFragment.newInstance("white_compass", position);
                    return fragment;

                default:
                    return null;
            }
        }

        // keeps a reference to each fragment the pager creates or restores
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // super.instantiateItem either reuses the fragment already held under this page's tag
            // or calls getItem, so each cast below must match the type getItem returns for that
            // position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            switch (position)
            {
                case 0:
                    fragment3d = (CompassSurfaceFragment) fragment;
                    break;

                case 1:
                    whiteFragment = (MilitaryCompassFragment) fragment;
                    break;

                case 2:
                    militaryFragment = (MilitaryCompassFragment) fragment;
                    break;

                case 3:
                    greenFragment = (CompassFragment) fragment;
                    break;

                case 4:
                    nightFragment = (CompassFragment) fragment;
                    break;

                case 5:
                    adventureFragment = (CompassFragment) fragment;
                    break;
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // FragmentPagerAdapter only detaches the fragment here, so the stored field keeps
            // pointing at it and the same fragment is reattached when the page returns.
            super.destroyItem(container, position, object);

        }
    }

    /**
     * A ViewPager that sizes itself to its tallest page and ignores swipe touches while
     * swipeEnabled is false.
     */
    public static class CompassViewPager extends ViewPager
    {
        private boolean swipeEnabled;

        public CompassViewPager(Context context, AttributeSet attrs)
        {
            super(context, attrs);

            swipeEnabled = true;
        }

        // uses the height of the tallest child as the height of the view pager
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // the ViewPager creates its pages here, so they exist when measured below
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int maxViewHeight = 0;

            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                // Children get an unspecified height so each reports its natural height. Only
                // pages the pager currently holds are measured.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childViewHeight = child.getMeasuredHeight();
                if (childViewHeight > maxViewHeight)
                {
                    maxViewHeight = childViewHeight;
                }
            }
            // EXACTLY fixes the pager at the tallest child; for example pages measuring 400 and
            // 620 px make the pager 620 px tall, and with no children the height becomes 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxViewHeight, MeasureSpec.EXACTLY);

            // The second pass measures again with the new fixed height, so the pages are sized to
            // it rather than to the incoming spec.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            //returns false (no swipe) when swipeEnabled is false
            return swipeEnabled ? super.onTouchEvent(ev) : false;
        }
    }

    /**
     * Kept so onDestroy can cancel lookups that are still running when the activity goes away;
     * coordinateTask is started by GpsListener after the first fix that arrives with a network.
     */
    private AddressLookupTask.GeocoderTask coordinateTask;
    public AddressLookupTask addressTask;

    private TextView coordinateHolder;
    public ScrollTextView addressHolder;
    /**
     * Set true once GpsListener starts the lookup, and no code in this class resets it, so the
     * address is looked up at most once per activity instance.
     */
    public boolean geocoded = false;

    /**
     * Receives GPS fixes for the activity and pushes every derived value back into its fields.
     * onResume creates a new instance each time, and onPause removes that same instance.
     */
    public static class GpsListener implements LocationListener
    {
        private Main_Pager_Activity activity;

        public GpsListener(Main_Pager_Activity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onLocationChanged(Location location)
        {
            activity.latitude = location.getLatitude();
            activity.longitude = location.getLongitude();
            activity.altitude = location.getAltitude();
            activity.gpsEnabled = true;
            // GeomagneticField takes altitude in metres and time in milliseconds. Declination is
            // rounded to whole degrees, so 2.6 becomes 3, and it is computed only from the first
            // fix because the 999 marker is never restored.
            if (activity.declination == 999)
            {
                GeomagneticField geomagneticField = new GeomagneticField((float) activity.latitude, (float) activity.longitude, (float) activity.altitude, new java.util.Date().getTime());
                activity.declination = Math.round(geomagneticField.getDeclination());
                // The heading icon depends on whether declination is known, so it is refreshed as
                // soon as declination is set.
                activity.updateHeadingIcon();
            }
            // onResume sets this flag when GPS is off; the first fix afterwards clears it.
            if (activity.coordinateHidden)
            {
                //reveal coordinates
                View viewG = activity.findViewById(R.id.coordinate_parent);
                ViewGroup.LayoutParams params = viewG.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                activity.coordinateHidden = false;
            }
            // The address row is reopened only when a network is also connected; otherwise
            // ConnectivityReceiver reopens it later.
            if (activity.addressHidden && activity.isNetworkAvailable())
            {
                //reveal Geocode
                View viewG = activity.findViewById(R.id.address_parent);
                ViewGroup.LayoutParams params = viewG.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                activity.addressHidden = false;
            }
            if (!activity.geocoded && activity.isNetworkAvailable())
            {
                activity.coordinateTask = (AddressLookupTask.GeocoderTask) new AddressLookupTask.GeocoderTask(activity).execute(activity.latitude, activity.longitude);
                activity.geocoded = true;
            }
            // The marker and spinner may be absent from the current layout, so both lookups are
            // null-checked; a fix swaps the spinner for the marker.
            ImageView earthMarker = (ImageView) activity.findViewById(R.id.earth_marker);
            if (earthMarker != null)
            {
                earthMarker.setVisibility(View.VISIBLE);
            }
            ProgressBar progressCircleBlue = (ProgressBar) activity.findViewById(R.id.progress_circle);
            if (progressCircleBlue != null)
            {
                progressCircleBlue.setVisibility(View.GONE);
            }


            if (activity.coordinateHolder != null)
            {
                String latitudeTxt, longitudeTxt;
                // Location.convert gives "DDD.DDDDD" for degrees, "DDD:MM.MMMMM" for minutes and
                // "DDD:MM:SS.SSSSS" for seconds, so splitting on ':' yields one, two or three
                // parts.
                if (activity.coordinateFormat.equals("degrees"))
                {
                    latitudeTxt = Location.convert(activity.latitude, Location.FORMAT_DEGREES);
                    longitudeTxt = Location.convert(activity.longitude, Location.FORMAT_DEGREES);
                }
                else if (activity.coordinateFormat.equals("degmin"))
                {
                    latitudeTxt = Location.convert(activity.latitude, Location.FORMAT_MINUTES);
                    longitudeTxt = Location.convert(activity.longitude, Location.FORMAT_MINUTES);
                }
                else
                {
                    latitudeTxt = Location.convert(activity.latitude, Location.FORMAT_SECONDS);
                    longitudeTxt = Location.convert(activity.longitude, Location.FORMAT_SECONDS);
                }
                String[] longitudeArray = longitudeTxt.split(":");
                String[] latitudeArray = latitudeTxt.split(":");
                String setText = "";
                String longitudeRead = "";
                // Both values come from the same format, so the longitude's part count also stands
                // for the latitude. For example, 48.5 and 2.25 in minutes form split into
                // "48","30" and "2","15" and display as 48°30', 2°15'.
                switch (longitudeArray.length)
                {
                    case 1:
                        setText = setText + latitudeTxt + "°";
                        longitudeRead = longitudeRead + longitudeTxt + "°";
                        break;
                    case 2:
                        setText = setText + latitudeArray[0] + "°" + latitudeArray[1] + "'";
                        longitudeRead = longitudeRead + longitudeArray[0] + "°" + longitudeArray[1] + "'";
                        break;
                    case 3:
                        setText = setText + latitudeArray[0] + "°" + latitudeArray[1] + "'" + latitudeArray[2] + "\"";
                        longitudeRead = longitudeRead + longitudeArray[0] + "°" + longitudeArray[1] + "'" + longitudeArray[2] + "\"";
                        break;
                    default:
                        setText = latitudeTxt;
                        longitudeRead = longitudeTxt;
                        break;
                }
                setText = setText + ", " + longitudeRead;
                activity.coordinateHolder.setText(setText);
            }

            // Only fixes that carry a bearing move the compass; without one, the stored bearings
            // stay as they were.
            if (location.hasBearing())
            {
                activity.previousBearing = activity.bearing;
                activity.bearing = location.getBearing();
                // deltaAngle is the raw difference with no wrap-around, so a turn from 350 to 10
                // degrees gives -340; the page also receives both bearings.
                float deltaAngle = activity.bearing - activity.previousBearing;
                if (activity.controlType.equals("GPS"))
                {
                    // Page 0 is left alone. Every other page needs its fragment field already set
                    // by instantiateItem, and the degrees shown are rounded, for example 87.6 to
                    // 88°.
                    switch (activity.pagerPosition)
                    {
                        case 0:
                            break;
                        case 1:
                            activity.whiteFragment.updateRotation(deltaAngle, activity.previousBearing, activity.bearing);
                            activity.whiteFragment.degreesText.setText(Math.round(activity.bearing) + "°");
                            break;
                        case 2:
                            activity.militaryFragment.updateRotation(deltaAngle, activity.previousBearing, activity.bearing);
                            activity.militaryFragment.degreesText.setText(Math.round(activity.bearing) + "°");
                            break;
                        case 3:
                            activity.greenFragment.rotateCompassWithView(deltaAngle, activity.previousBearing, activity.bearing);
                            activity.greenFragment.degreesReport.setText(Math.round(activity.bearing) + "°");
                            break;
                        case 4:
                            activity.nightFragment.rotateCompass(deltaAngle, activity.previousBearing, activity.bearing);
                            activity.nightFragment.degreesReport.setText(Math.round(activity.bearing) + "°");
                            break;
                        case 5:
                            activity.adventureFragment.rotateCompassWithView(deltaAngle, activity.previousBearing, activity.bearing);
                            activity.adventureFragment.degreesReport.setText(Math.round(activity.bearing) + "°");
                            break;
                    }
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // A disabled provider only clears the flag; the coordinates and address stay as last
            // shown.
            activity.gpsEnabled = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as unavailable; a
     * network that exists but is not connected also yields false.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Replaced on every onResume and removed in onPause. onPause always follows an onResume, so it
     * always has a listener to remove.
     */
    private GpsListener locationListener;

    @Override
    protected void onDestroy()
    {
        // Removing the page listener stops page changes from reaching fragments while the activity
        // is torn down.
        viewPager.clearOnPageChangeListeners();

        if (coordinateTask != null)
        {
            // cancel(true) also asks to interrupt a task that is still in its background step.
            coordinateTask.cancel(true);
        }
        if (addressTask != null)
        {
            addressTask.cancel(true);
        }
        // The receiver removes itself only once GPS and a network are both up.
        try
        {
            unregisterReceiver(connectivityReceiver);
        }
        catch (IllegalArgumentException e)
        {
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_pager_layout);

        LinearLayout nativeAdOpt2 = (LinearLayout) findViewById(R.id.native_ad_view);

        Pasa_N_Ac.showNativeAd(nativeAdOpt2, null);

        coordinateHolder = (TextView) findViewById(R.id.coordinate_holder);
        addressHolder = (ScrollTextView) findViewById(R.id.address_holder);

        connectivityReceiver = new ConnectivityReceiver(this);
        // Registered for every connectivity change. The receiver unregisters itself once GPS and a
        // network are both up, and onDestroy covers the case where that never happens.
        registerReceiver(connectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The key is absent on first run, so firstTime defaults to true and the swipe hint appears
        // until the user first changes page.
        firstTime = prefs.getBoolean("firstTime", true);
        if (firstTime)
        {
            ViewGroup swipeLayout = (ViewGroup) findViewById(R.id.swipe);
            swipeLayout.setVisibility(View.VISIBLE);
        }
        // Counts launches: each creation reads usage_count, adds one and writes it back
        // synchronously with commit, so a stored 4 becomes 5.
        usageCount = prefs.getInt("usage_count", 0);
        usageCount++;
        prefs.edit().putInt("usage_count", usageCount).commit();

        SharedPreferences perchasePrefs = getSharedPreferences("purchase_pref", 0);
        // The purchase flag lives in its own preferences file, separate from the default
        // preferences read above.
        purchased = perchasePrefs.getBoolean("appIsPurchased", false);

        // hide the ad image and extra bars if purchased
        adImage = findViewById(R.id.ad_image);

        // A purchased copy removes the ad image, the bottom bar and the control-type view from the
        // layout.
        if (adImage != null && purchased)
        {
            adImage.setClickable(false);
            adImage.setVisibility(View.GONE);

            View bottomBar = findViewById(R.id.bottom_bar);
            bottomBar.setVisibility(View.GONE);

            View controlType = findViewById(R.id.compass_control_type);
            controlType.setVisibility(View.GONE);
        }

        // Only unpurchased copies make the ad image clickable; a click opens a store page through
        // ACTION_VIEW.
        if (!purchased)
        {
            adImage = findViewById(R.id.ad_image);

            adImage.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="));
                    startActivity(browserIntent);
                }
            });
        }

        // The control-type view asks CompassFragment whether the magnet or GPS drives the compass.
        final CompassFragment controlTypeReporter = new CompassFragment();
        controlTypeReporter.onAttach((Context) this);
        findViewById(R.id.compass_control_type).setOnClickListener(controlTypeReporter::reportControlType);

        // A long press on the share icon opens share_menu as a context menu, and
        // onContextItemSelected routes the choice to onMenuItemClick.
        registerForContextMenu((ImageView) findViewById(R.id.share));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Must exist before onStart, which posts it on the handler after onCreate returns.
        adDelayRunnable = new AdRunnable(this);

        pagerAdapter = new CompassPagerAdapter(getSupportFragmentManager());

        viewPager = (CompassViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // Tracks the visible page and switches listening so that only the selected page reads its
        // sensors. ViewPager keeps one page on each side alive by default, so only those two
        // neighbours are stopped.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int page)
            {
                // pagerPosition is set before updateHeadingIcon because that method reads it to
                // pick the icon.
                pagerPosition = page;
                updateHeadingIcon();

                ImageView pageIndicator = (ImageView) findViewById(R.id.page_indicator);
                // The first page change hides the swipe hint and stores firstTime=false, so this
                // block runs once until the preferences are cleared.
                if (firstTime)
                {
                    ViewGroup swipeLayout = (ViewGroup) findViewById(R.id.swipe);
                    swipeLayout.setVisibility(View.GONE);
                    prefs.edit().putBoolean("firstTime", false).commit();
                    firstTime = false;
                }

                // Each case starts the selected page if it is idle, sets the page indicator image
                // and stops its neighbours. The selected page has just been created by the pager,
                // so its tag lookup finds it; the neighbour fields are null-checked because those
                // pages may not exist yet.
                switch (page)
                {
                    case 0:
                        CompassSurfaceFragment compass3dFragment = (CompassSurfaceFragment) getPageFragment((ViewPager) findViewById(R.id.container), page);
                        if (!compass3dFragment.sensorsRegistered)
                        {
                            compass3dFragment.registerSensors();
                        }

                        pageIndicator.setImageResource(R.drawable.indicate_3d);
                        if (whiteFragment != null)
                        {
                            whiteFragment.stopListening();
                        }
                        break;

                    case 1:
                        MilitaryCompassFragment whitePage = (MilitaryCompassFragment) getPageFragment((ViewPager) findViewById(R.id.container), page);
                        if (!whitePage.listening)
                        {
                            whitePage.startListening();
                        }
                        pageIndicator.setImageResource(R.drawable.indicate_white);
                        if (fragment3d != null)
                        {
                            fragment3d.unregisterSensors();
                        }
                        if (militaryFragment != null)
                        {
                            militaryFragment.stopListening();
                        }
                        break;

                    case 2:
                        MilitaryCompassFragment militaryPage = (MilitaryCompassFragment) getPageFragment((ViewPager) findViewById(R.id.container), page);
                        if (!militaryPage.listening)
                        {
                            militaryPage.startListening();
                        }
                        pageIndicator.setImageResource(R.drawable.indicate_gold);
                        if (whiteFragment != null)
                        {
                            whiteFragment.stopListening();
                        }
                        if (greenFragment != null)
                        {
                            greenFragment.unregisterSensors();
                        }
                        break;

                    case 3:
                        CompassFragment greenPage = (CompassFragment) getPageFragment((ViewPager) findViewById(R.id.container), page);
                        if (!greenPage.listening)
                        {
                            greenPage.registerSensors();
                        }
                        pageIndicator.setImageResource(R.drawable.indicate_green);
                        if (militaryFragment != null)
                        {
                            militaryFragment.stopListening();
                        }
                        if (nightFragment != null)
                        {
                            nightFragment.unregisterSensors();
                        }
                        break;

                    case 4:
                        CompassFragment nightPage = (CompassFragment) getPageFragment((ViewPager) findViewById(R.id.container), page);
                        if (!nightPage.listening)
                        {
                            nightPage.registerSensors();
                        }
                        pageIndicator.setImageResource(R.drawable.indicate_night);
                        if (adventureFragment != null)
                        {
                            adventureFragment.unregisterSensors();
                        }
                        if (greenFragment != null)
                        {
                            greenFragment.unregisterSensors();
                        }
                        break;

                    case 5:
                        CompassFragment adventurePage = (CompassFragment) getPageFragment((ViewPager) findViewById(R.id.container), page);
                        if (!adventurePage.listening)
                        {
                            adventurePage.registerSensors();
                        }
                        if (!adventurePage.listening)
                        {
                            adventurePage.registerSensors();
                        }
                        pageIndicator.setImageResource(R.drawable.indicate_adventure);
                        if (nightFragment != null)
                        {
                            nightFragment.unregisterSensors();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Share items are handled by onMenuItemClick, so the context menu and the popup behave
        // alike; any other item goes to the default handling.
        return onMenuItemClick(item) || super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.compass, menu);

        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The title changes only once purchasePrice holds a value, and getItem(5) needs the
        // compass menu to have at least six items; the sixth one gets the price in its title.
        if (!purchasePrice.equals(""))
        {
            MenuItem item = menu.getItem(5);
            item.setTitle("Purchase (" + purchasePrice + " cheap)");
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        // Only settings is handled here, and every item, settings included, still goes on to the
        // default handler.
        if (id == R.id.settings)
        {
            Intent goToPrefs = new Intent(this, Preferences.class);
            startActivity(goToPrefs);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Returns true only for the two share items, so callers can tell that the click was
        // consumed.
        switch (item.getItemId())
        {
            case R.id.share_app:
                shareApp();
                return true;

            case R.id.share_position:
                sharePosition();
                return true;

            default:
                return false;
        }
    }

    private Runnable adDelayRunnable;
    /**
     * Index of the visible page, 0 to 5; GpsListener, onResume and the heading icon all read it.
     */
    public int pagerPosition = 0;
    private boolean adShown = false;

    /**
     * A static class that holds the activity explicitly. onStart posts it after delayApp
     * milliseconds and onStop removes it; it loads an ad only while adManager is set and the app
     * is not purchased.
     */
    static private class AdRunnable implements Runnable
    {
        Main_Pager_Activity activity;

        public AdRunnable(Main_Pager_Activity activity)
        {

            this.activity = activity;
        }

        public void run()
        {
            if (activity.adManager != null && !activity.purchased)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                activity.adManager.loadAd(adRequest);
            }
        }
    }

    private AdLoader adManager;
    /**
     * Delay in milliseconds between onStart and the ad load.
     */
    private int delayApp = 3000;
    private boolean gpsDialogShown = false;
    private long lastTime = 0;
    /**
     * In whole degrees. 999 means no fix has allowed it to be computed yet, and updateHeadingIcon
     * then shows magnetic heading.
     */
    public float declination = 999;
    private String purchasePrice = "";
    private MenuItem purchaseItem = null;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private long lastToastTime = 0;
    private int usageCount = 0;

    public void onPause()
    {
        super.onPause();
        // Stops GPS updates while the activity is not in front; onResume registers a fresh
        // listener.
        locationManager.removeUpdates(locationListener);

    }

    protected void onStop()
    {
        super.onStop();
        // Drops a pending ad load so it cannot fire while the activity is stopped; onStart posts
        // it again.
        handler.removeCallbacks(adDelayRunnable);

    }

    protected void onStart()
    {
        super.onStart();

        // The ad load is posted only for unpurchased copies that have not shown an ad.
        if (!adShown && !purchased)
        {
            handler.postDelayed(adDelayRunnable, delayApp);
        }

        // Re-checked on every start, since the location setting may have changed while the
        // activity was away.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // gpsDialogShown limits the enable-GPS prompt to once per activity instance.
        if (!gpsEnabled && !gpsDialogShown)
        {
            gpsDialogShown = true;
            final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.enable_gps_dialog);

            Button turnOnGPS = (Button) dialog.findViewById(R.id.turn_gps_on);
            turnOnGPS.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    // Opens the system location settings; coming back from there runs onStart and
                    // onResume, which re-read the provider state.
                    Intent startGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(startGPS);
                }
            });

            Button leaveGPSOff = (Button) dialog.findViewById(R.id.leave_gps_off);
            leaveGPSOff.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();

            final ImageView satellite = (ImageView) dialog.findViewById(R.id.satellite_animation_holder);
            // Posting delays the animation start until the dialog has been shown and its views are
            // attached, which AnimationDrawable needs in order to animate.
            satellite.post(new Runnable()
            {
                @Override
                public void run()
                {
                    AnimationDrawable frameAnimation = (AnimationDrawable) satellite.getBackground();
                    frameAnimation.start();
                }
            });
        }

        controlType = prefs.getString("compass_control_pref", "Magnet");

        boolean dontShow = prefs.getBoolean("hints_pref", false);

        // The calibration hint appears once per instance, only in magnet mode, and not after the
        // user ticks the box to hide it.
        if (!hintShown && controlType.equals("Magnet") && !dontShow)
        {
            final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.calibrate_compass_dialog);
            ViewGroup calibrateCompassLayout = (ViewGroup) dialog.findViewById(R.id.callibrate_compass_layout);
            calibrateCompassLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The dialog is set to 80% of the screen width; for example 1080 px gives 864 px.
            int width = (int) (displaymetrics.widthPixels * 0.8);
            ViewGroup.LayoutParams params = calibrateCompassLayout.getLayoutParams();
            params.width = width;

            CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Ticking stores hints_pref=true and closes the dialog 350 ms later; unticking
                    // stores false and leaves the dialog open.
                    if (isChecked)
                    {
                        prefs.edit().putBoolean("hints_pref", true).commit();
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                            }
                        }, 350);
                    }
                    else
                    {
                        prefs.edit().putBoolean("hints_pref", false).commit();
                    }

                }
            });
            dialog.show();

            hintShown = true;
        }
    }

    public void onResume()
    {
        super.onResume();

        // Preferences are re-read on every resume, so changes made in the settings screen take
        // effect on return.
        coordinateFormat = prefs.getString("coordinate_pref", "degrees");
        controlType = prefs.getString("compass_control_pref", "Magnet");

        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Without a network, the address row is collapsed to zero height and marked hidden, so it
        // can be reopened later.
        if (!isNetworkAvailable())
        {
            ViewGroup viewG = (ViewGroup) findViewById(R.id.address_parent);
            ViewGroup.LayoutParams params = viewG.getLayoutParams();
            params.height = 0;
            viewG.setLayoutParams(params);
            addressHidden = true;
        }
        // Without GPS, both rows are marked hidden, but only the coordinate row is collapsed here.
        if (!gpsEnabled)
        {
            //hide coordinates
            ViewGroup viewG = (ViewGroup) findViewById(R.id.coordinate_parent);
            ViewGroup.LayoutParams params = viewG.getLayoutParams();
            params.height = 0;
            viewG.setLayoutParams(params);
            coordinateHidden = true;

            addressHidden = true;
        }
        locationListener = new GpsListener(this);
        magneticPref = prefs.getString("magnetic_compass_pref", "magneticheading");
        updateHeadingIcon();
        try
        {
            // without any location permission the rest of the resume work is skipped
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            // Updates arrive at most every 30000 ms and only after 100 m of movement.
            // requestLocationUpdates throws IllegalArgumentException when the device has no GPS
            // provider, and SecurityException when only approximate location is granted. Both are
            // caught so the sensor switching below still runs.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 100, locationListener);
        }
        catch (java.lang.IllegalArgumentException | SecurityException e)
        {

        }

        // In magnet mode, or with GPS off, the visible page reads its sensors and its neighbours
        // stop. The cases mirror the page-change listener but null-check every fragment, because
        // after a restart some pages may not be instantiated yet.
        if (controlType.equals("Magnet") || !gpsEnabled)
        {

            switch (pagerPosition)
            {
                case 0:
                    if (fragment3d != null)
                    {
                        fragment3d.registerSensors();
                    }
                    if (whiteFragment != null)
                    {
                        whiteFragment.stopListening();
                    }
                    break;
                case 1:
                    if (fragment3d != null)
                    {
                        fragment3d.unregisterSensors();
                    }
                    if (militaryFragment != null)
                    {
                        militaryFragment.stopListening();
                    }
                    if (whiteFragment != null)
                    {
                        whiteFragment.startListening();
                    }
                    break;
                case 2:
                    if (whiteFragment != null)
                    {
                        whiteFragment.stopListening();
                    }
                    if (greenFragment != null)
                    {
                        greenFragment.unregisterSensors();
                    }
                    if (militaryFragment != null)
                    {
                        militaryFragment.startListening();
                    }
                    break;
                case 3:
                    if (militaryFragment != null)
                    {
                        militaryFragment.stopListening();
                    }
                    if (nightFragment != null)
                    {
                        nightFragment.unregisterSensors();
                    }
                    if (greenFragment != null)
                    {
                        greenFragment.registerSensors();
                    }
                    break;
                case 4:
                    if (greenFragment != null)
                    {
                        greenFragment.unregisterSensors();
                    }
                    if (adventureFragment != null)
                    {
                        adventureFragment.unregisterSensors();
                    }
                    if (nightFragment != null)
                    {
                        nightFragment.registerSensors();
                    }
                    break;

                case 5:
                    if (nightFragment != null)
                    {
                        nightFragment.unregisterSensors();
                    }
                    if (adventureFragment != null)
                    {
                        adventureFragment.registerSensors();
                    }
                    break;
            }
        }
        // In GPS mode with GPS on, pages 1 to 5 stop their sensors and are turned only by
        // GpsListener's bearings.
        if (gpsEnabled && controlType.equals("GPS"))
        {
            if (whiteFragment != null)
            {
                whiteFragment.stopListening();
            }
            if (militaryFragment != null)
            {
                militaryFragment.stopListening();
            }
            if (greenFragment != null)
            {
                greenFragment.unregisterSensors();
            }
            if (nightFragment != null)
            {
                nightFragment.unregisterSensors();
            }
            if (adventureFragment != null)
            {
                adventureFragment.unregisterSensors();
            }
        }
    }

    public void updateHeadingIcon()
    {
        ImageView indicator = (ImageView) findViewById(R.id.heading_indicator);
        // The magnet icon shows on the 3D page, in magnetic-heading mode outside GPS control, or
        // while declination is unknown. For example, page 3 in GPS mode with declination 4 shows
        // the true-heading icon.
        if (pagerPosition == 0 || (magneticPref.equals("magneticheading") && !controlType.equals("GPS")) || declination == 999)
        {
            indicator.setImageResource(R.drawable.magnet);
        }
        else
        {
            indicator.setImageResource(R.drawable.true_heading);
        }
    }

    public void showHeadingType(View v)
    {
        long currentTime = SystemClock.elapsedRealtime();
        // Toasts are limited to one per 3500 ms; a tap at 10000 ms after one at 8000 ms gives
        // 2000, which is not over 3500, so it is ignored.
        if ((currentTime - lastToastTime) > 3500)
        {
            String magTxt = "";
            // Same test as updateHeadingIcon, so the message always matches the icon.
            if (pagerPosition == 0 || (magneticPref.equals("magneticheading") && !controlType.equals("GPS")) || declination == 999)
            {
                magTxt = "Shows Magnetic Heading";
            }
            else
            {
                magTxt = "Shows True Heading";
            }

            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the view belongs to the toast, not to the
            // activity layout.
            ViewGroup viewGr = (ViewGroup) inflater.inflate(R.layout.toast_layout, null);
            Toast toast = new Toast(this);
            TextView textView = (TextView) viewGr.findViewById(R.id.toast_text);
            textView.setText(magTxt);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(viewGr);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            lastToastTime = currentTime;
        }

    }

    public void showPopup(View v)
    {
        // Shows share_menu anchored on the given view, and this activity's onMenuItemClick
        // receives the choice.
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.share_menu, popup.getMenu());
        popup.show();
    }

}
