package com.bribetia.withsound2021.roundshape;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bribetia.withsound2021.R;

/**
 * Shown while the detector screen restarts after a background change. The manifest marks it
 * noHistory, so the reopened detector replaces it and Back does not return to it.
 */
public class loading extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round_loading);
	}
}
