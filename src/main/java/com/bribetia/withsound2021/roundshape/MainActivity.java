/*
 * Detector screen whose mode comes from the "detectortype" intent extra: "digital" shows the
 * surface layout and hides the graph layout, and "grapgh" does the reverse with another toolbar
 * title. onCreate holds a dim-screen wake lock and applies a saved background theme. It then
 * starts a DetectorController on the SurfaceView and wires the sound, theme and orientation
 * buttons. The lifecycle drives the controller: stop on pause, resume on resume, and
 * pauseRendering on destroy, where the wake lock is also released. Picking a theme saves it, then
 * restarts this screen through a loading activity.
 */
package com.bribetia.withsound2021.roundshape;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.BackgroundAdapter;

import detector.SettingsStore;
import detector.DetectorController;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.standardtype.adhelper.Pasa_N_Ac;

import io.paperdb.Paper;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

	private RelativeLayout surfaceLayout;
	private GlowButton soundButton;
	private ImageView settingsButton;

	private boolean isActive = false;
	private boolean isStarted;

	private DetectorController detectorController;

	/**
	 * Static, so the flag outlives the activity instance that setRequestedOrientation recreates;
	 * each tap flips it and requests the other orientation.
	 */
	private static boolean isLandscape;

	private Activity activity;
	String detectorType;
	PowerManager.WakeLock wakeLock;
	SharedPreferences theams;
	RelativeLayout background;
	Toolbar toolbar;
	private RelativeLayout graphLayout;

	private void toggleOrientation() {
		isLandscape = !isLandscape;
		if (isLandscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void initButtons() {
		soundButton = (GlowButton)findViewById(R.id.sound_button);
		// Must follow the findViewById above, because it writes into soundButton's source image.
		updateSoundIcon();
		
		soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSound();
			}
		});


		settingsButton = (ImageView) findViewById(R.id.settig);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBackgroundDialog();
			}
		});

		initResizeButton();
	}

	private void initResizeButton() {
		((ImageView)findViewById(R.id.graphResizeImage)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleOrientation();
			}			
		});
	}

	private void initSurface() {

		this.detectorController = new DetectorController(this);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surfaceView);

		RelativeLayout surfaceViewRelativeLayout = (RelativeLayout)findViewById(R.id.surfaceViewRelativeLayout);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)surfaceViewRelativeLayout.getLayoutParams();
		// Makes the surface container square, with a side equal to the current screen width; for
		// example, 1080 x 1080 px on a 1080 px-wide portrait screen.
		lp.width = lp.height = displayMetrics.widthPixels;
		surfaceViewRelativeLayout.setLayoutParams(lp);	

		this.detectorController.start(surfaceView);
	}

	private void updateSoundIcon() {

		if (SettingsStore.getInstance().isSoundEnabled())
			soundButton.getSrcImage().setImageResource(R.drawable.ic_sound_on);
		else
			soundButton.getSrcImage().setImageResource(R.drawable.ic_sound_off);
	}

	private void toggleSound() {
		// Flips the shared SettingsStore flag, then redraws the icon from the stored value rather
		// than from a local copy.
		SettingsStore.getInstance().setSoundEnabled(!SettingsStore.getInstance().isSoundEnabled());
		updateSoundIcon();
	}

	@SuppressLint("ResourceType")
	public void showBackgroundDialog() {

		final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
		dialog.setContentView(R.layout.langs_dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.show();

		RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


		ArrayList<Integer> thumbnails = new ArrayList<>();

		// Digital mode lists "lay" thumbnails and other modes list "wal" thumbnails, five either
		// way; the clicked position, not the thumbnail, picks the background.
		boolean isDigital = detectorType.equals("digital");

		thumbnails.clear();
		if (isDigital){
			thumbnails.add(R.drawable.lay11);
			thumbnails.add(R.drawable.lay12);
			thumbnails.add(R.drawable.lay13);
			thumbnails.add(R.drawable.lay16);
			thumbnails.add(R.drawable.lay15);
		}
		else {
			thumbnails.add(R.drawable.wal1);
			thumbnails.add(R.drawable.wal3);
			thumbnails.add(R.drawable.wal2);
			thumbnails.add(R.drawable.wal5);
			thumbnails.add(R.drawable.wal4);
		}

		recyclerView.setAdapter(new BackgroundAdapter(thumbnails, new BackgroundAdapter.Callback() {
			@Override
			public void onItemClick(final int position) {
				Log.e("TAG", "callback: " + position);

				SharedPreferences.Editor editor1 = theams.edit();

				// Positions 0 to 4 map to backgroundphoto, _1, _2, _33 and _44 and store "0" to
				// "4" under "layout2", the same codes onCreate reads. Any other position stores
				// nothing but still restarts the screen.
				if(position==0){
					editor1.putString("layout2", "0");
					Log.e("TAG", "onClick:1 ");
					background.setBackgroundResource(R.drawable.backgroundphoto);

				}
				else if(position==1){
					editor1.putString("layout2","1");
					Log.e("TAG", "onClick:2 ");
					background.setBackgroundResource(R.drawable.backgroundphoto_1);

				}
				else if(position==2){
					editor1.putString("layout2","2");
					Log.e("TAG", "onClick:3");

					background.setBackgroundResource(R.drawable.backgroundphoto_2);

				}
				else if(position==3){
					editor1.putString("layout2","3");
					Log.e("TAG", "onClick:3");

					background.setBackgroundResource(R.drawable.backgroundphoto_33);

				}
				else if(position==4){
					editor1.putString("layout2","4");
					Log.e("TAG", "onClick:3");

					background.setBackgroundResource(R.drawable.backgroundphoto_44);

				}

				// apply writes to disk asynchronously but updates the in-memory preferences at
				// once, so the instance started below already sees the new choice.
				editor1.apply();

				// Finishes this instance and shows the loading activity. After 1000 ms it starts a
				// fresh MainActivity with the same detectortype, so onCreate applies the new
				// theme.
				finish();
				startActivity(new Intent(MainActivity.this, loading.class));

				dialog.dismiss();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent1 = new Intent(MainActivity.this, MainActivity.class);
						intent1.putExtra("detectortype",detectorType);
						startActivity(intent1);
					}
				},1000);



			}
		}));

		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void buttonClick(View v) {
		String tag = (String) v.getTag();
		switch (tag) {
			case "RateUsYes":
				return;
			case "RateUsNo":
				return;
			default:
		}
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_metal_detector);


		//noinspection ConstantConditions
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			// SCREEN_DIM_WAKE_LOCK keeps the screen on but lets it dim, and ON_AFTER_RELEASE
			// resets the user activity timer on release so the screen stays on a little longer.
			// The lock is acquired with no timeout and held until onDestroy.
			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"MyWakeLockTag"
			);
			wakeLock.acquire();
		}
		LinearLayout nativeAdLayout = findViewById(R.id.nativeads);
		Pasa_N_Ac.loadNativeAd(nativeAdLayout, null);

		graphLayout=(RelativeLayout)findViewById(R.id.graphViewRelativeLayout);
		surfaceLayout=(RelativeLayout)findViewById(R.id.surfaceViewRelativeLayout);
		toolbar=findViewById(R.id.toolbar);
		Intent intent = getIntent();
		detectorType = intent.getStringExtra("detectortype");
		// Any other value leaves both layouts' visibility and the toolbar title as the layout file
		// sets them.
		if(detectorType.equals("digital"))
		{
			graphLayout.setVisibility(View.GONE);
			surfaceLayout.setVisibility(View.VISIBLE);
			toolbar.setTitle("Digital Metal Detector");

		}

		else if(detectorType.equals("grapgh"))
		{

			graphLayout.setVisibility(View.VISIBLE);
			surfaceLayout.setVisibility(View.GONE);
			toolbar.setTitle("Graph Metal Detector");

		}
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
		activity = this;
		theams = getSharedPreferences("theams", MODE_PRIVATE);
		background = findViewById(R.id.background);
		// A missing key defaults to "1"; a stored value outside "0" to "4" keeps the layout file's
		// background and toolbar colour.
		String savedLayout = theams.getString("layout2", "1");

		if (savedLayout.equals("0")) {
			background.setBackgroundResource(R.drawable.backgroundphoto);
			toolbar.setBackgroundColor(Color.parseColor("#14242A"));

		} else if (savedLayout.equals("1")) {
			background.setBackgroundResource(R.drawable.backgroundphoto_1);
			toolbar.setBackgroundColor(Color.parseColor("#0B002E"));

		} else if (savedLayout.equals("2")) {
			background.setBackgroundResource(R.drawable.backgroundphoto_2);
			toolbar.setBackgroundColor(Color.parseColor("#1F2125"));

		} else if (savedLayout.equals("3")) {
			background.setBackgroundResource(R.drawable.backgroundphoto_33);
			toolbar.setBackgroundColor(Color.parseColor("#002D33"));

		} else if (savedLayout.equals("4")) {
			background.setBackgroundResource(R.drawable.backgroundphoto_44);
			toolbar.setBackgroundColor(Color.parseColor("#212D3A"));

		}


		Paper.init(this);

		initSurface();
		initButtons();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The release is skipped when there is no lock or it is no longer held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		detectorController.pauseRendering();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The home arrow enabled in onCreate is routed to onBackPressed, so it acts like the
			// back key.
			case android.R.id.home:
				this.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		// The controller is stopped before super.onPause, and onResume restarts it only after
		// super.onResume.
		this.detectorController.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.detectorController.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.isStarted = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.isStarted = false;
	}
}
