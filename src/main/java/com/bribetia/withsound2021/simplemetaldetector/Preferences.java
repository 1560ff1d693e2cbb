/*
 * Shows the preference screen from units_preference over the options_background layout, and
 * reports result code 3 with an empty Intent to the launching activity.
 */
package com.bribetia.withsound2021.simplemetaldetector;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Display;

import com.bribetia.withsound2021.R;

public class Preferences extends PreferenceActivity {
	private float threshold = 0.02f;
	private Float[] levels = new Float[2];
	private boolean initialized = false;
	private Display display;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent results = new Intent();
		
		// This is set before the screen is built, so the caller receives code 3 however this
		// activity is left.
		setResult(3, results);

		setContentView(R.layout.options_background);
		addPreferencesFromResource(R.xml.units_preference);

		display = getWindowManager().getDefaultDisplay();
	}
}
