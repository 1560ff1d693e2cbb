/*
 * Shows a map whose camera center drives three coordinate readouts (decimal, degrees-minutes and
 * degrees-minutes-seconds), a reverse-geocoded address and a scale distance, all refreshed each
 * time the camera comes to rest. onCreateView wires the views and buttons and asks for the map
 * asynchronously; onMapReady stores the map and registers this fragment as the camera-idle
 * listener. onResume starts the compass, a once-per-second clock and location updates, and onPause
 * stops all three. The first location fix from either provider recenters the camera once. Address
 * lookups run in a background task, and addressLookupReady keeps at most one of them running at a
 * time.
 */
package app.map;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.metalwithcamera.MainActivity;
import com.bribetia.withsound2021.metalwithcamera.utilities.GridView;

import compass.AppHelper;
import compass.CompassSensorListener;
import compass.UnitConverter;

import org.joda.time.format.DateTimeFormatter;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Implements the map-ready callback so the map arrives in onMapReady, and the camera-idle callback
 * so the readouts refresh at the end of each pan or zoom.
 */
public class MapLocationFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener
{
	private final DateTimeFormatter DTF_Date = org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy");
	private final DateTimeFormatter DTF_LocalTime = org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss");
	/**
	 * This uses the same pattern as local time. The only difference is the .withZone(...) call, and its
	 * output feeds the GMT label.
	 */
	private final DateTimeFormatter DTF_GmtTime = org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss").withZone(org.joda.time.DateTimeZone.UTC);
	
	/**
	 * Created once per view in onCreateView, started in onResume and stopped in onPause; it draws
	 * the compass image and writes the azimuth text.
	 */
	private CompassSensorListener compassHelper;
	private LocationManager locationManager;
	/**
	 * Latest fix from either listener, or the GPS last-known location; while it is null,
	 * moveCameraToMyLocation asks the map instead.
	 */
	private Location lastLocation;
	/**
	 * Null until onMapReady runs; updateDistanceText and cycleMapType test for that before using
	 * it.
	 */
	private GoogleMap mapController;

	private TextView localTimeTextView;
	private TextView gmtTimeTextView;
	private TextView distanceTextView;
	private TextView dateTextView;
	private TextView azimuthTextView;
	private TextView lonDTextView;
	private TextView latDTextView;
	private TextView latDmTextView;
	private TextView lonDmTextView;
	private TextView latDmsTextView;
	private TextView lonDmsTextView;
	private TextView addressTextView;
	private RelativeLayout addressLayout;
	private ImageButton arrowButton;
	/**
	 * Replaced on every startClockUpdates; stopClockUpdates removes the runnable from the handler
	 * created most recently.
	 */
	private Handler handler;
	private GridView gridView;
	
	/**
	 * Camera target from the latest camera-idle event; until the first one it is null and the
	 * coordinate views show placeholders.
	 */
	private LatLng currentLatLng;
	private Geocoder geocoder;
	
	/**
	 * Set by the first non-null fix and never cleared here, so only one automatic recenter happens
	 * per fragment instance.
	 */
	private boolean hasLocationFix = false;
	/**
	 * False while a GeocodeTask runs; camera-idle events in that window skip the lookup, so the
	 * address can belong to an earlier position until the next idle.
	 */
	private boolean addressLookupReady = true;
	
	/**
	 * When false, the next requestLocationUpdates call only resets it to true and returns, so a
	 * denial skips the permission prompt once instead of asking again at once.
	 */
	private boolean skipPermissionCheck = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View view = inflater.inflate(R.layout.map_fragment, container, false);
        // Prepares the maps library, including CameraUpdateFactory, before use; a failure is only
        // printed and the view is still returned.
        try {
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

        localTimeTextView = (TextView) view.findViewById(R.id.localTimeTextView);
        gmtTimeTextView = (TextView) view.findViewById(R.id.gmtTimeTextView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        azimuthTextView = (TextView) view.findViewById(R.id.azimuthTextView);
        latDmsTextView = (TextView) view.findViewById(R.id.latDmsTextView);
        lonDmsTextView = (TextView) view.findViewById(R.id.lonDmsTextView);
        latDTextView = (TextView) view.findViewById(R.id.latDTextView);
        lonDTextView = (TextView) view.findViewById(R.id.lonDTextView);
        latDmTextView = (TextView) view.findViewById(R.id.latDmTextView);
        lonDmTextView = (TextView) view.findViewById(R.id.lonDmTextView);
        distanceTextView = (TextView) view.findViewById(R.id.txtDistance);
        gridView = (GridView) view.findViewById(R.id.gridView);
        addressLayout = (RelativeLayout) view.findViewById(R.id.layAddress);
        addressTextView = (TextView) view.findViewById(R.id.lblAddress);
        arrowButton = (ImageButton) view.findViewById(R.id.btnArrow);
		
        // Runs once after the first layout, when widths are known, and then removes itself so
        // later layouts do not shift the panel again. Example: x 0, width 300, arrow 40 gives x =
        // 0 - 300 + 40 + 10 = -250, leaving the right 50 px at the old left edge.
        arrowButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {

			@Override
			public void onGlobalLayout() 
			{
		        arrowButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        addressLayout.setX(addressLayout.getX() - addressLayout.getWidth() + arrowButton.getWidth() + 10f);
			}
		});
        
        arrowButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The selected state records whether the panel is open; both branches move it by
				// the same offset in opposite directions over 500 ms, so taps alternate between
				// the two positions.
				arrowButton.setSelected(!arrowButton.isSelected());
				if (arrowButton.isSelected())
				{
					addressLayout.animate().x(addressLayout.getX() + addressLayout.getWidth() - arrowButton.getWidth() - 10f).setDuration(500);
				}
				else
				{
					addressLayout.animate().x(addressLayout.getX() - addressLayout.getWidth() + arrowButton.getWidth() + 10f).setDuration(500);
				}
			}
		});
        
        view.findViewById(R.id.smsButton).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The link uses the camera center, not the device location.
				LatLng loc = mapController.getCameraPosition().target;
				// %f formats each coordinate with six fraction digits, with a dot in every locale.
				String message = String.format(Locale.US, "http://www.google.com/maps/place/%f,%f", loc.latitude, loc.longitude);
           		// ACTION_VIEW with the SMS MIME type carries the text in the "sms_body" extra; if
           		// no activity can handle it, startActivity throws and a toast is shown instead.
           		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
           		sendIntent.setType("vnd.android-dir/mms-sms");
           		sendIntent.putExtra("sms_body", message);
           		try {
					startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "SMS application not found", Toast.LENGTH_LONG).show();
				}
			}
		});
        
        view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Same link as the SMS button, sent as plain text through a chooser.
				LatLng loc = mapController.getCameraPosition().target;
				String message = String.format(Locale.US, "http://www.google.com/maps/place/%f,%f", loc.latitude, loc.longitude);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(sendIntent, "Share Location"));
			}
		});
        
        view.findViewById(R.id.gridButton).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				gridView.toggleShowOnlyTarget();
			}
		});
        
        view.findViewById(R.id.mapModeButton).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				cycleMapType();
			}
		});
        
        view.findViewById(R.id.myLocationButton).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                moveCameraToMyLocation();
            }
        });
        
        compassHelper = new CompassSensorListener(getActivity());
        compassHelper.setCompassImage((ImageView) view.findViewById(R.id.compassImageView));
        compassHelper.setDegreeText(azimuthTextView);
        
        // Uses the default locale, so address parts come back in the device language.
        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later; until then mapController stays null.
        mapFragment.getMapAsync(this);
		
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				getActivity().onBackPressed();
			}
		});
        
        return view;
    }

	@Override
	public void onPause() 
	{
		// Stops everything onResume started, so no clock ticks, sensor readings or location
		// callbacks arrive while paused.
		stopClockUpdates();
		compassHelper.stopListening();
		stopLocationUpdates();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) 
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, which matches the single permission requested in
        // requestLocationUpdates. On a grant, the flag is set to true so the call goes on to the
        // GPS check or registration, and then the host activity starts its own tracking.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
        	skipPermissionCheck = true;
        	requestLocationUpdates();

        	MainActivity activity = (MainActivity) getActivity();
        	activity.startLocationTracking();
        }
        else 
        {
        	skipPermissionCheck = false;
        }
    }

	@Override
	public void onResume() 
	{
		super.onResume();
		compassHelper.startListening();
		startClockUpdates();
		// The manager must be set before requestLocationUpdates uses it. onPause also relies on it when
		// removing the listeners.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdates();
        // Does nothing until the map exists; after that onCameraIdle keeps the text current.
        updateDistanceText();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		mapController = googleMap;
		// After this, onCameraIdle runs each time the camera settles, including after the first
		// positioning.
		mapController.setOnCameraIdleListener(this);
        mapController.getUiSettings().setCompassEnabled(true);
        mapController.getUiSettings().setMyLocationButtonEnabled(false);
        mapController.getUiSettings().setMapToolbarEnabled(false);
        mapController.getUiSettings().setZoomGesturesEnabled(true);
        // With 60 dp of bottom padding, the camera target used for the coordinates is the center
        // of the area above that strip.
        mapController.setPadding(0, 0, 0, (int)AppHelper.getInstance().dpToPx(60));

    	// The my-location layer needs either location permission, so it is enabled only when one
    	// is held; requestLocationUpdates enables it later if the grant comes after this.
    	if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
    			androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    	{
    		mapController.setMyLocationEnabled(true);
    	}
    	// A first fix that came before the map was ready recenters the camera now.
    	if (hasLocationFix)
    	{
    		moveCameraToMyLocation();
    	}
	}

	@Override
	public void onCameraIdle() 
	{
		// Every readout below is derived from this one target.
		currentLatLng = mapController.getCameraPosition().target;
		lookupAddress();
		updateCoordinateViews();
		updateDistanceText();
	}
	
	private void updateDistanceText()
	{
		if (mapController != null)
		{
			// Both points take the latitude of the bounds center, so the distance runs along one
			// parallel across the full visible width.
			VisibleRegion vRegion = mapController.getProjection().getVisibleRegion();
			double flng = vRegion.latLngBounds.southwest.longitude;
			double rlng = vRegion.latLngBounds.northeast.longitude;
			Location pointLeft = new Location("left");
			pointLeft.setLatitude(vRegion.latLngBounds.getCenter().latitude);
			pointLeft.setLongitude(flng);
			Location pointRight = new Location("right");
			pointRight.setLatitude(vRegion.latLngBounds.getCenter().latitude);
			pointRight.setLongitude(rlng);
			// Scale length: one fifth of the visible map width
			float distance = pointLeft.distanceTo(pointRight) / 5.0f;	
			// The unit system comes from the shared AppHelper. In imperial units, miles are shown
			// once the value reaches one whole mile; below that, whole feet are shown, truncated.
			if (!AppHelper.getInstance().isMetric)
			{
				if ((int) UnitConverter.metersToMiles(distance) > 0)
				{
					distanceTextView.setText(String.format("%s miles", formatDistance(UnitConverter.metersToMiles(distance))));
				}
				else
				{
					distanceTextView.setText(String.format("%d feet", (int)UnitConverter.metersToFeet(distance)));
				}
			}
			else
			{
				// Up to and including 1000 m, whole meters are shown, truncated (999.9 becomes
				// "999 m"); above that, the km value goes through formatDistance.
				if (distance <= 1000f)
				{
					distanceTextView.setText(String.format("%d m", (int)distance));
				}
				else
				{
					distanceTextView.setText(String.format("%s km", formatDistance(UnitConverter.metersToKm(distance))));
				}
			}
		}
	}


	private void stopLocationUpdates()
	{
		// Removal uses the same permission check that registration requires.
		if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			locationManager.removeUpdates(fineLocationListener);
			locationManager.removeUpdates(coarseLocationListener);
		}
	}
	
    private void moveCameraToMyLocation()
    {
		try {
			// If neither lastLocation nor the map's location is available, or the map is not
			// ready, the exception is caught and printed and the camera stays where it is.
			// Otherwise the camera animates to zoom 16.
			if (lastLocation == null)
			{
				lastLocation = mapController.getMyLocation();
			}
			LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16f));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void cycleMapType()
    {
    	if (mapController != null)
    	{
    		int type = mapController.getMapType();
    		switch (type)
    		{
    		// Types rotate in the order normal → hybrid → satellite → terrain → normal. Any other
    		// value leaves the type unchanged.
    		case GoogleMap.MAP_TYPE_NORMAL: mapController.setMapType(GoogleMap.MAP_TYPE_HYBRID); break;
    		case GoogleMap.MAP_TYPE_SATELLITE: mapController.setMapType(GoogleMap.MAP_TYPE_TERRAIN); break;
    		case GoogleMap.MAP_TYPE_TERRAIN: mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL); break;
    		case GoogleMap.MAP_TYPE_HYBRID: mapController.setMapType(GoogleMap.MAP_TYPE_SATELLITE); break;
    		}
    	}
    }
	
    /**
     * Registered for the GPS provider; the provider status callbacks are intentionally empty.
     */
    private LocationListener fineLocationListener = new LocationListener() 
    {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
		
		@Override
		public void onProviderEnabled(String provider) 
		{
		}
		
		@Override
		public void onProviderDisabled(String provider) 
		{
		}
		
		@Override
		public void onLocationChanged(Location location) 
		{
            // Every fix is stored, but only the first non-null one triggers the recenter. The two
            // listeners share lastLocation, so whichever fix arrived last wins.
            lastLocation = location;
            if (lastLocation != null && !hasLocationFix)
            {
            	hasLocationFix = true;
            	moveCameraToMyLocation();
            }
		}
	};
	
    /**
     * Registered for the network provider and behaves exactly like fineLocationListener.
     */
    private LocationListener coarseLocationListener = new LocationListener() 
    {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
		
		@Override
		public void onProviderEnabled(String provider) 
		{
		}
		
		@Override
		public void onProviderDisabled(String provider) 
		{
		}
		
		@Override
		public void onLocationChanged(Location location) 
		{
            lastLocation = location;
            if (lastLocation != null && !hasLocationFix)
            {
            	hasLocationFix = true;
            	moveCameraToMyLocation();
            }
		}
	};
	
	private void lookupAddress()
	{
		// Reads currentLatLng, which onCameraIdle sets just before calling this.
		if (addressLookupReady)
		{
			addressLookupReady = false;
			GeocodeTask task = new GeocodeTask();
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// waiting behind them.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLatLng.latitude, currentLatLng.longitude);
		}
	}
	
	/**
	 * A non-static inner class, so it uses the fragment's geocoder and resets the fragment's
	 * addressLookupReady flag.
	 */
	class GeocodeTask extends AsyncTask<Double, Void, String>
	{
		@Override
		protected String doInBackground(Double... params) 
		{
			// This text stays if the list is null or empty or an IOException occurs.
			String address = "Sorry no results found";
			if (!isNetworkAvailable())
			{
				address = "No Internet Connection";
			}
			else
			{
				try {
					List<Address> addressList = geocoder.getFromLocation(params[0].doubleValue(), params[1].doubleValue(), 1);
					// The geocoder returns null when the device has no backend service.
					if (addressList != null && addressList.size() != 0)
					{
						Address address1 = addressList.get(0);
						String addressLine = address1.getAddressLine(0);
						String adminArea = address1.getAdminArea();
						String locality = address1.getLocality();
						String country = address1.getCountryName();
						String postalCode = address1.getPostalCode();
						// Non-empty parts are appended in order, each followed by ", ", and a
						// first line equal to "Unnamed Road" is dropped.
						address = "";
						if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road"))
						{
							address += addressLine + ", ";
						}
						if (adminArea != null && adminArea.length() > 0)
						{
							address += adminArea + ", ";
						}
						if (locality != null && locality.length() > 0)
						{
							address += locality + ", ";
						}
						if (country != null && country.length() > 0)
						{
							address += country + ", ";
						}
						if (postalCode != null && postalCode.length() > 0)
						{
							address += postalCode + ", ";
						}
						// Trims the final ", ". Example: locality "Lyon" and country "France"
						// build "Lyon, France, ", which becomes "Lyon, France". If every part was
						// empty, the default text is used.
						if (address.length() > 0)
						{
							address = address.substring(0, address.length() - 2);
						}
						else
						{
							address = "Sorry no results found";
						}
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			
			return address;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// The gate reopens before the view check, so a missing view cannot block later
			// lookups.
			addressLookupReady = true;
			if (addressTextView != null)
			{
				addressTextView.setText(result);
			}
		}
	}
	
	/**
	 * Returns true both when the GPS provider is off and when the query throws.
	 */
	public boolean isGpsDisabled(Context context)
	{
		boolean result = false;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				result = false;
			}
			else
			{
				result = true;
			}
		} catch (Exception e) {
			result = true;
		}
		return result;
	}
	
	private void requestLocationUpdates()
    {
    	// There are four outcomes: skip once after a denial, request permission when neither
    	// location permission is held, show the settings dialog when GPS is off, or otherwise
    	// register the listeners.
    	if (!skipPermissionCheck)
    	{
    		skipPermissionCheck = true;
    	}
    	else if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
    			androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
	    {
    		// Only fine location is requested, with code 777; the answer arrives in
    		// onRequestPermissionsResult.
    		requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
    				777);
       	}
	    else if (isGpsDisabled(getContext()))
	    {
	    	androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            dialog.setMessage("Please enable Location Services!");
	    	dialog.setPositiveButton("Enable", new DialogInterface.OnClickListener() 
	    	{
                @Override
                public void onClick(DialogInterface dialog, int id) 
                {
	                // Opens the system location settings; when the user returns, onResume calls
	                // this method again.
	                getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
	    	dialog.setNegativeButton("Cancel", null);
            dialog.show();
            
	    }
	    else
	    {
	    	// Network fixes arrive at most every 1000 ms and 10 m, GPS fixes every 1000 ms and 50
	    	// m. The network registration sits outside the try, so it stays in place even if the
	    	// GPS call throws.
	    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, coarseLocationListener);
	    	try {
	    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, fineLocationListener);
	    		// This can be null. In that case moveCameraToMyLocation falls back to
	    		// mapController.getMyLocation().
	    		lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    	} catch (SecurityException e) {
	    		// Only approximate location is granted: the network provider alone serves the fixes.
	    	}
	    	// Covers the case where the map became ready before permission was granted.
	    	if (mapController != null)
	    	{
	    		mapController.setMyLocationEnabled(true);
	    	}
	    }
    }
    
    /**
     * Reposts itself every 1000 ms, so the clock keeps ticking until stopClockUpdates removes it.
     */
    private final Runnable clockRunnable = new Runnable() 
    {
        @Override
        public void run() 
        {
            updateClock();
            handler.postDelayed(this, 1000);
        }
    };
    
    private void startClockUpdates()
    {
    	// A new Handler binds to the calling thread's looper, which is the main thread when called
    	// from onResume.
    	handler = new Handler();
    	handler.post(clockRunnable);
    }
    
    private void stopClockUpdates()
    {
        handler.removeCallbacks(clockRunnable);
    }
    
    /**
     * Keeps at most two decimals and always rounds away from zero (1.001 becomes "1.01"), without
     * digit grouping. It uses the default locale, so the decimal separator follows it.
     */
    private String formatDistance(double distance)
    {
	    NumberFormat numberFormat = NumberFormat.getNumberInstance();
	    numberFormat.setMaximumFractionDigits(2);
	    numberFormat.setRoundingMode(RoundingMode.UP);
	    numberFormat.setGroupingUsed(false);
	    return numberFormat.format(distance);
    }
    
	public boolean isNetworkAvailable() 
	{
		// With no context, for example after detaching, this reports no network, so the task
		// returns "No Internet Connection".
		if (getContext() == null)
		{
			return false;
		}
		else
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnectedOrConnecting();			
		}
	}

    private void updateLatLngDecimal()
    {
    	// The "--:--" placeholders remain until onCameraIdle() sets currentLatLng for the first time.
    	if (currentLatLng == null)
    	{
    		latDTextView.setText("--:--");
    		lonDTextView.setText("--:--");
    	}
    	else
    	{
            // %f here uses the default locale with six decimals, so the separator can be a comma,
            // unlike the Locale.US share link.
            latDTextView.setText(String.format("%f\u00B0", currentLatLng.latitude));
            lonDTextView.setText(String.format("%f\u00B0", currentLatLng.longitude));
    	}
    }
    
    private void updateLatDm()
    {
    	if (currentLatLng == null)
    	{
            latDmTextView.setText("--:--");
            lonDmTextView.setText("--:--");
    	}
    	else
    	{
    		latDmTextView.setText(UnitConverter.formatDegreesMinutes(currentLatLng.latitude));
    		lonDmTextView.setText(UnitConverter.formatDegreesMinutes(currentLatLng.longitude));
    	}
    }
    
    private void updateLatDms()
    {
    	if (currentLatLng == null)
    	{
            latDmsTextView.setText("--:--");
            lonDmsTextView.setText("--:--");
    	}
    	else
    	{
    		latDmsTextView.setText(UnitConverter.formatLatitude(currentLatLng.latitude));
    		lonDmsTextView.setText(UnitConverter.formatLongitude(currentLatLng.longitude));
    	}
    }
    
    private void updateCoordinateViews()
    {
    	// All three formats are refreshed together from the same currentLatLng.
    	updateLatDms();
    	updateLatLngDecimal();
    	updateLatDm();
    }
    
    private void updateClock()
    {
    	// One DateTime feeds all three fields so they show the same instant; only the GMT
    	// formatter converts it to UTC.
    	org.joda.time.DateTime now = new org.joda.time.DateTime();
    	localTimeTextView.setText(now.toString(DTF_LocalTime));
    	gmtTimeTextView.setText(now.toString(DTF_GmtTime));
    	dateTextView.setText(now.toString(DTF_Date));
    }
}
