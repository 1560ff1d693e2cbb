/*
 * Looks up a street address for a coordinate and shows it in the activity's address holder.
 * GeocoderTask asks the device Geocoder first. If that throws, its onPostExecute builds a geocode
 * URL from the stored latitude and longitude and starts an AddressLookupTask. That task fetches
 * JSON over HTTP and takes the first result's formatted_address. Both tasks fall back to the text
 * "Address not available". On a non-null result, both set the text, restart the holder, hide the
 * progress spinner and show the address marker.
 */
package com.bribetia.withsound2021.simplemetaldetector;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bribetia.withsound2021.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the full request URL as its only parameter and returns the address text, or defaultAddress
 * when the request, the read or the parsing fails.
 */
public class AddressLookupTask extends AsyncTask<String, Integer, String> {
	private String url;
	private final String defaultAddress = "Address not available";
	private Main_Pager_Activity activity;
	/**
	 * Default constructor.
	 */
	public AddressLookupTask(final Activity activity) {
		super();
		this.activity = (Main_Pager_Activity)activity;
	}
	/**
	 * This method, will be called when executing the underlying
	 * AsyncTask
	 */
	@Override
	public String doInBackground(final String... params) {
		// Only the first parameter is read; any further ones are ignored.
		url = params[0];
		HttpURLConnection connection = null;
		InputStream is = null;
		String address = defaultAddress;

		try {

			connection = (HttpURLConnection) new URL(url).openConnection();

			connection.connect();
			// Only 200 and 206 responses have their body read; any other status returns the
			// default text.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
					|| connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				is = connection.getInputStream();
			} else {
				connection.disconnect();
				return defaultAddress;
			}

			// buffer where we add the characters read one by one
			StringBuffer buffer = new StringBuffer();
			// The response is UTF-8, so characters are decoded from the bytes rather than read
			// one byte each.
			java.io.Reader reader = new java.io.InputStreamReader(is, "UTF-8");
			int ch = 0;
			while (true) {
				// read the character stream
				ch = reader.read();
				// read() returns -1 at the end of the stream; any other value is one decoded char.
				if (ch == -1) {
					break;
				}

				// append the character to string buffer
				buffer.append((char) ch);
			}
			// stop if the task was cancelled meanwhile
			if (isCancelled()) {
				connection.disconnect();
				return defaultAddress;
			}
			try {
				JSONObject jObject = new JSONObject(buffer.toString());

				JSONArray jAddressArray = jObject.getJSONArray("results");
				// An empty results array makes get(0) throw JSONException, so a response with no
				// matches also yields defaultAddress.
				JSONObject addressObject = (JSONObject) jAddressArray.get(0);
				address = addressObject.getString("formatted_address");
			} catch (final JSONException e) {
				connection.disconnect();
				is.close();
				Log.i("JSON Exception", e.getMessage());
				is.close();
				return defaultAddress;
			}

		} catch (final Exception e) {
			e.printStackTrace();
			return defaultAddress;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return address;
	}

	/**
	 * This method will be invoked after doInBackground
	 */
	@Override
	public void onPostExecute(final String result) {
		try {
			// The activity or its holder may already be gone when the result arrives; any
			// exception thrown while updating the views is caught and ignored.
			if ((activity != null) && (activity.addressHolder != null) && (result != null)) {
				activity.addressHolder.setText(result);
				activity.addressHolder.restart();
				ProgressBar pBar = (ProgressBar) activity.findViewById(R.id.progress_circle_2);
				pBar.setVisibility(android.view.View.GONE);
				ImageView marker = (ImageView) activity.findViewById(R.id.address_marker);
				marker.setVisibility(android.view.View.VISIBLE);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Keeps the coordinates in fields because onPostExecute needs them to build the fallback URL;
	 * AsyncTask runs onPostExecute only after doInBackground has set them.
	 */
	public static class GeocoderTask extends AsyncTask<Double, Integer, String> {
		private final String apiFailureTag = "api_failed";
		private Main_Pager_Activity activity;
		private double latitude;
		private double longitude;

		/**
		 * Default constructor.
		 */
		public GeocoderTask(final Main_Pager_Activity activity) {
			super();
			this.activity = activity;
		}
		/**
		 * This method, will be called when executing the underlying
		 * AsyncTask
		 */
		@Override
		public String doInBackground(final Double... params) {
			String returnValue = null;
			// Expects latitude first and longitude second.
			latitude = params[0];
			longitude = params[1];
			Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

			try {
				if (!Geocoder.isPresent()) {
					// Without a Geocoder backend this routes to apiFailureTag, which makes
					// onPostExecute start the web lookup.
					throw new Exception("Geocoder backend not implemented");
				}
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if ((addresses != null) && (addresses.size() > 0)) {
					Address myAddress = addresses.get(0);
					String addressString = "";
					if (myAddress.getMaxAddressLineIndex() > -1) {
						addressString = myAddress.getAddressLine(0);
					}
					if ((addressString == null) || addressString.equals("")) {
						// construct the Address line by joining all its components.
						// This builds "Locality, Country". A missing part becomes empty, for
						// example ", France".
						addressString = (myAddress.getLocality() == null ? "" : myAddress.getLocality()) + ", "
								+ (myAddress.getCountryName() == null ? "" : myAddress.getCountryName());
					}
					// strip empty components left by missing parts
					addressString = addressString.replace("null ,", "");
					addressString = addressString.replace(", ,", ",");
					// Example: a null locality and the country France give ", France"; removing
					// the first comma leaves " France", keeping its space.
					if (addressString.charAt(0) == ',') {
						addressString = addressString.replaceFirst(",", "");
					}
					addressString = addressString.replace("United States", "U.S.A.");
					returnValue = addressString;
				} else {
					returnValue = "Address not available";
				}
			} catch (final Exception e) {
				// Every exception maps to the tag and so to the web lookup, while an empty result
				// list returns the plain default text and skips it.
				returnValue = apiFailureTag;
			}

			return returnValue;
		}

		@Override
		public void onCancelled(final String result) {
		}
		/**
		 * Shows the result, or falls back to Google's geocoding web API
		 * when the device Geocoder failed.
		 */
		@Override
		public void onPostExecute(final String result) {
			if (apiFailureTag.equals(result)) {
				String theUrl = PreferenceManager.getDefaultSharedPreferences(activity).getString("geocode_url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=" + latitude + ","
						+ longitude + "&key=YOUR_API_KEY";
				// The new task is stored on the activity, and its own onPostExecute updates the
				// same views.
				activity.addressTask = (AddressLookupTask) (new AddressLookupTask(activity)).execute(theUrl);
			} else {
				try {
					if ((activity != null) && (activity.addressHolder != null) && (result != null)) {
						activity.addressHolder.setText(result);
						activity.addressHolder.restart();
						ProgressBar pBar = (ProgressBar) activity.findViewById(R.id.progress_circle_2);
						pBar.setVisibility(android.view.View.GONE);
						ImageView marker = (ImageView) activity.findViewById(R.id.address_marker);
						marker.setVisibility(android.view.View.VISIBLE);
					}
				} catch (final Exception e) {
				}
			}
		}
	}
}
