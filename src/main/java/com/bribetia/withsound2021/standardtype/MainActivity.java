/*
 * Turns magnetometer readings into one clamped strength value that drives a seven-segment style
 * readout, two level indicators, a rough depth label and optional looping sound and vibration at
 * the top of the range. onCreate loads Settings, binds every view, wires the unit, sound and
 * vibration toggles (which write straight into Settings statics), and builds the calibration
 * snackbar, its dialog and the number format. onResume registers this activity for magnetic field
 * events, and onPause unregisters it, pauses the sound and saves Settings. onSensorChanged is the
 * only data path, and a bottom sheet lets the user swap the drawables on the cached image views to
 * one of five themes.
 */
package com.bribetia.withsound2021.standardtype;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.bribetia.withsound2021.R;

import adapter.ThemeAdapter;
import detector.DepthIndicator;
import detector.MagneticMeasures;
import detector.SensitivitySlider;
import com.bribetia.withsound2021.standardtype.Settings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own SensorEventListener, so registering and unregistering `this` in onResume and
 * onPause starts and stops onSensorChanged and onAccuracyChanged.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {


    /**
     * Bound in onCreate and recolored by each of the five theme methods, so those methods must not
     * run before onCreate.
     */
    Toolbar toolbar;

    private View smButton;
    private View inchButton;
    private View vibrateButton;
    private View soundButton;
    private View rootView;

    private TextView soundOnText;
    private TextView soundOffText;
    private TextView vibrateOnText;
    private TextView vibrateOffText;

    /**
     * The next three helpers wrap views found in onCreate; onSensorChanged feeds two of them
     * integer levels and reads the slider value as a multiplier on every reading.
     */
    private MagneticMeasures magneticMeasures;
    private DepthIndicator depthView;
    private SensitivitySlider sensitivitySlider;
    /**
     * Created from the raw sound resource in onCreate; onPause and onSensorChanged check it for
     * null before use, and it is started looping only while the reading is at its maximum.
     */
    private MediaPlayer mediaPlayer;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * Drawn behind the value text with every digit replaced by 8, so the unlit segments of the
     * same width show around the live digits.
     */
    private TextView magMesBgText;
    private TextView magMesValueText;
    private TextView depthValue;
    private AlertDialog calibrationDialog;
    private Snackbar tipsSnackbar;

    /**
     * Builds the readout text: each '1' gets a leading space, then everything after the first '.'
     * is shrunk to 70%. For "45.10" the text becomes "45. 10" and the span runs from index 3 to 6,
     * covering " 10". With no '.', indexOf gives -1, so the span starts at 0 and the whole string
     * shrinks.
     */
    private SpannableString styleReadout(String number) {
        SpannableString spannable = new SpannableString(number.replaceAll("1", " 1"));
        spannable.setSpan(
                new RelativeSizeSpan(.7f),
                spannable.toString().indexOf(".") + 1,
                spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Assigned in onCreate with US symbols and pattern "#.00", so a clamped magnitude of 55
     * formats as "55.00" whatever the device locale; it is null until the first onCreate.
     */
    public static DecimalFormat depthFormat;

    /**
     * Keeps the two unit buttons mutually exclusive in their selected state and stores the choice
     * in Settings, where onSensorChanged reads it to pick centimeter or inch depth labels.
     */
    private void setSmUnit(boolean isSM) {
        smButton.setSelected(isSM);
        inchButton.setSelected(!isSM);
        Settings.useCentimeters = isSM;
    }

    /**
     * Selects exactly one of the on/off texts and stores the flag in Settings; the selected state
     * of the off text is what the sound button later reads to toggle.
     */
    private void setSoundEnabled(boolean enable) {
        soundOnText.setSelected(enable);
        soundOffText.setSelected(!enable);
        Settings.soundEnabled = enable;
    }

    /**
     * Same pattern as sound: the off text's selected state is the toggle source, and
     * Settings.vibrationEnabled gates vibratePhone in onSensorChanged.
     */
    private void setVibrationEnabled(boolean enable) {
        vibrateOnText.setSelected(enable);
        vibrateOffText.setSelected(!enable);
        Settings.vibrationEnabled = enable;
    }

    /**
     * Fires a 500 ms buzz, using VibrationEffect on API 26 and later and the older millisecond
     * overload below that. It is called on every sensor event while the reading sits at 90, so the
     * buzz repeats as long as the maximum holds.
     */
    private void vibratePhone() {
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                vibrator.vibrate(500);
        }
    }

    /**
     * Shows a horizontal bottom sheet of five theme previews. The sheet is shown first and then
     * its RecyclerView is filled, which works because findViewById on the dialog finds views from
     * the content set just before. The OK button only closes the sheet.
     */
    @SuppressLint("ResourceType")
    public void showThemePicker() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        dialog.setContentView(R.layout.langs_dialog);
        // Clears the dialog window's background so only the sheet layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The order of these drawables fixes the adapter positions that the callback below maps to
        // themes.
        ArrayList<Integer> data = new ArrayList<>();
        data.add(R.drawable.lay1);
        data.add(R.drawable.lay2);
        data.add(R.drawable.lay3);
        data.add(R.drawable.lay4);
        data.add(R.drawable.lay5);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter position maps to the theme in the same order as the drawables added above,
        // lay1..lay5 giving themes 0..4. Any other position applies nothing but still closes the sheet.
        ThemeAdapter adapter = new ThemeAdapter(data, new ThemeAdapter.Callback() {
            @Override
            public void onItemSelected(int position) {
                Log.e("TAG", "callback: " + position);
                if (position == 0) {
                    applyFirstTheme();
                } else if (position == 1) {
                    applySecondTheme();
                } else if (position == 2) {
                    applyThirdTheme();
                } else if (position == 3) {
                    applyFourthTheme();
                } else if (position == 4) {
                    applyFifthTheme();
                }

                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * All of these are looked up once in onCreate; the theme methods call setImageResource on each
     * of them and would fail on a null if a layout id were missing.
     */
    ImageView magnetic0Image;
    ImageView magnetic1Image;
    ImageView magnetic2Image;
    ImageView magnetic3Image;
    ImageView magnetic4Image;
    ImageView magnetic5Image;
    ImageView magnetic6Image;
    ImageView magnetic7Image;
    ImageView magnetic8Image;
    ImageView magnetic9Image;
    ImageView magnetic10Image;
    ImageView magnetic11Image;
    ImageView magnetic12Image;
    ImageView magnetic13Image;
    ImageView magnetic14Image;
    ImageView magnetic15Image;
    ImageView magnetic16Image;
    ImageView magnetic17Image;
    ImageView magnetic18Image;
    ImageView depth4Image;
    ImageView depth3Image;
    ImageView depth2Image;
    ImageView depth1Image;
    ImageView depth0Image;

    /**
     * Bound in onCreate but not touched by any theme method, so it keeps the layout's image under
     * every theme.
     */
    ImageView centerImage;
    ImageView sliderBgImage;
    ImageView settingImage;

    /**
     * Theme 0 uses the unsuffixed drawables, while themes 1 to 4 use the same names with _1 to _4.
     * Nothing here records the choice, and onCreate applies no theme, so a recreated activity
     * shows the layout's own images again.
     */
    public void applyFirstTheme() {
        rootView.setBackground(getResources().getDrawable(R.drawable.page_bg));
        toolbar.setBackgroundColor(Color.parseColor("#072B4F"));

        magnetic0Image.setImageResource(R.drawable.magnetic_0_selector);
        magnetic1Image.setImageResource(R.drawable.magnetic_1_selector);
        magnetic2Image.setImageResource(R.drawable.magnetic_2_selector);
        magnetic3Image.setImageResource(R.drawable.magnetic_3_selector);
        magnetic4Image.setImageResource(R.drawable.magnetic_4_selector);
        magnetic5Image.setImageResource(R.drawable.magnetic_5_selector);
        magnetic6Image.setImageResource(R.drawable.magnetic_6_selector);
        magnetic7Image.setImageResource(R.drawable.magnetic_7_selector);
        magnetic8Image.setImageResource(R.drawable.magnetic_8_selector);
        magnetic9Image.setImageResource(R.drawable.magnetic_9_selector);
        magnetic10Image.setImageResource(R.drawable.magnetic_10_selector);
        magnetic11Image.setImageResource(R.drawable.magnetic_11_selector);
        magnetic12Image.setImageResource(R.drawable.magnetic_12_selector);
        magnetic13Image.setImageResource(R.drawable.magnetic_13_selector);
        magnetic14Image.setImageResource(R.drawable.magnetic_14_selector);
        magnetic15Image.setImageResource(R.drawable.magnetic_15_selector);
        magnetic16Image.setImageResource(R.drawable.magnetic_16_selector);
        magnetic17Image.setImageResource(R.drawable.magnetic_17_selector);
        magnetic18Image.setImageResource(R.drawable.magnetic_18_selector);

        // The depth images are set from 4 down to 0, matching their declaration order; each theme
        // method repeats this same order.
        depth4Image.setImageResource(R.drawable.depth_4_selector);
        depth3Image.setImageResource(R.drawable.depth_3_selector);
        depth2Image.setImageResource(R.drawable.depth_2_selector);
        depth1Image.setImageResource(R.drawable.depth_1_selector);
        depth0Image.setImageResource(R.drawable.depth_0_selector);
        sliderBgImage.setImageResource(R.drawable.slider_bg);
    }

    /**
     * Theme 1: "#2F2E2A" toolbar and every drawable with the _1 suffix; it sets the toolbar before
     * the page background, unlike theme 0, and the order has no effect.
     */
    public void applySecondTheme() {
        toolbar.setBackgroundColor(Color.parseColor("#2F2E2A"));
        rootView.setBackground(getResources().getDrawable(R.drawable.page_bg_1));

        magnetic0Image.setImageResource(R.drawable.magnetic_0_selector_1);
        magnetic1Image.setImageResource(R.drawable.magnetic_1_selector_1);
        magnetic2Image.setImageResource(R.drawable.magnetic_2_selector_1);
        magnetic3Image.setImageResource(R.drawable.magnetic_3_selector_1);
        magnetic4Image.setImageResource(R.drawable.magnetic_4_selector_1);
        magnetic5Image.setImageResource(R.drawable.magnetic_5_selector_1);
        magnetic6Image.setImageResource(R.drawable.magnetic_6_selector_1);
        magnetic7Image.setImageResource(R.drawable.magnetic_7_selector_1);
        magnetic8Image.setImageResource(R.drawable.magnetic_8_selector_1);
        magnetic9Image.setImageResource(R.drawable.magnetic_9_selector_1);
        magnetic10Image.setImageResource(R.drawable.magnetic_10_selector_1);
        magnetic11Image.setImageResource(R.drawable.magnetic_11_selector_1);
        magnetic12Image.setImageResource(R.drawable.magnetic_12_selector_1);
        magnetic13Image.setImageResource(R.drawable.magnetic_13_selector_1);
        magnetic14Image.setImageResource(R.drawable.magnetic_14_selector_1);
        magnetic15Image.setImageResource(R.drawable.magnetic_15_selector_1);
        magnetic16Image.setImageResource(R.drawable.magnetic_16_selector_1);
        magnetic17Image.setImageResource(R.drawable.magnetic_17_selector_1);
        magnetic18Image.setImageResource(R.drawable.magnetic_18_selector_1);

        depth4Image.setImageResource(R.drawable.depth_4_selector_1);
        depth3Image.setImageResource(R.drawable.depth_3_selector_1);
        depth2Image.setImageResource(R.drawable.depth_2_selector_1);
        depth1Image.setImageResource(R.drawable.depth_1_selector_1);
        depth0Image.setImageResource(R.drawable.depth_0_selector_1);
        sliderBgImage.setImageResource(R.drawable.slider_bg_1);
    }

    /**
     * Theme 2: "#201C1C" toolbar, page_bg_2 and every _2 drawable.
     */
    public void applyThirdTheme() {
        toolbar.setBackgroundColor(Color.parseColor("#201C1C"));
        rootView.setBackground(getResources().getDrawable(R.drawable.page_bg_2));

        magnetic0Image.setImageResource(R.drawable.magnetic_0_selector_2);
        magnetic1Image.setImageResource(R.drawable.magnetic_1_selector_2);
        magnetic2Image.setImageResource(R.drawable.magnetic_2_selector_2);
        magnetic3Image.setImageResource(R.drawable.magnetic_3_selector_2);
        magnetic4Image.setImageResource(R.drawable.magnetic_4_selector_2);
        magnetic5Image.setImageResource(R.drawable.magnetic_5_selector_2);
        magnetic6Image.setImageResource(R.drawable.magnetic_6_selector_2);
        magnetic7Image.setImageResource(R.drawable.magnetic_7_selector_2);
        magnetic8Image.setImageResource(R.drawable.magnetic_8_selector_2);
        magnetic9Image.setImageResource(R.drawable.magnetic_9_selector_2);
        magnetic10Image.setImageResource(R.drawable.magnetic_10_selector_2);
        magnetic11Image.setImageResource(R.drawable.magnetic_11_selector_2);
        magnetic12Image.setImageResource(R.drawable.magnetic_12_selector_2);
        magnetic13Image.setImageResource(R.drawable.magnetic_13_selector_2);
        magnetic14Image.setImageResource(R.drawable.magnetic_14_selector_2);
        magnetic15Image.setImageResource(R.drawable.magnetic_15_selector_2);
        magnetic16Image.setImageResource(R.drawable.magnetic_16_selector_2);
        magnetic17Image.setImageResource(R.drawable.magnetic_17_selector_2);
        magnetic18Image.setImageResource(R.drawable.magnetic_18_selector_2);

        depth4Image.setImageResource(R.drawable.depth_4_selector_2);
        depth3Image.setImageResource(R.drawable.depth_3_selector_2);
        depth2Image.setImageResource(R.drawable.depth_2_selector_2);
        depth1Image.setImageResource(R.drawable.depth_1_selector_2);
        depth0Image.setImageResource(R.drawable.depth_0_selector_2);
        sliderBgImage.setImageResource(R.drawable.slider_bg_2);
    }

    /**
     * Theme 3: "#0B2033" toolbar, page_bg_3 and every _3 drawable.
     */
    public void applyFourthTheme() {
        toolbar.setBackgroundColor(Color.parseColor("#0B2033"));
        rootView.setBackground(getResources().getDrawable(R.drawable.page_bg_3));

        magnetic0Image.setImageResource(R.drawable.magnetic_0_selector_3);
        magnetic1Image.setImageResource(R.drawable.magnetic_1_selector_3);
        magnetic2Image.setImageResource(R.drawable.magnetic_2_selector_3);
        magnetic3Image.setImageResource(R.drawable.magnetic_3_selector_3);
        magnetic4Image.setImageResource(R.drawable.magnetic_4_selector_3);
        magnetic5Image.setImageResource(R.drawable.magnetic_5_selector_3);
        magnetic6Image.setImageResource(R.drawable.magnetic_6_selector_3);
        magnetic7Image.setImageResource(R.drawable.magnetic_7_selector_3);
        magnetic8Image.setImageResource(R.drawable.magnetic_8_selector_3);
        magnetic9Image.setImageResource(R.drawable.magnetic_9_selector_3);
        magnetic10Image.setImageResource(R.drawable.magnetic_10_selector_3);
        magnetic11Image.setImageResource(R.drawable.magnetic_11_selector_3);
        magnetic12Image.setImageResource(R.drawable.magnetic_12_selector_3);
        magnetic13Image.setImageResource(R.drawable.magnetic_13_selector_3);
        magnetic14Image.setImageResource(R.drawable.magnetic_14_selector_3);
        magnetic15Image.setImageResource(R.drawable.magnetic_15_selector_3);
        magnetic16Image.setImageResource(R.drawable.magnetic_16_selector_3);
        magnetic17Image.setImageResource(R.drawable.magnetic_17_selector_3);
        magnetic18Image.setImageResource(R.drawable.magnetic_18_selector_3);

        depth4Image.setImageResource(R.drawable.depth_4_selector_3);
        depth3Image.setImageResource(R.drawable.depth_3_selector_3);
        depth2Image.setImageResource(R.drawable.depth_2_selector_3);
        depth1Image.setImageResource(R.drawable.depth_1_selector_3);
        depth0Image.setImageResource(R.drawable.depth_0_selector_3);

        sliderBgImage.setImageResource(R.drawable.slider_bg_3);
    }

    /**
     * Theme 4: "#213B48" toolbar, page_bg_4 and every _4 drawable.
     */
    public void applyFifthTheme() {
        toolbar.setBackgroundColor(Color.parseColor("#213B48"));
        rootView.setBackground(getResources().getDrawable(R.drawable.page_bg_4));

        magnetic0Image.setImageResource(R.drawable.magnetic_0_selector_4);
        magnetic1Image.setImageResource(R.drawable.magnetic_1_selector_4);
        magnetic2Image.setImageResource(R.drawable.magnetic_2_selector_4);
        magnetic3Image.setImageResource(R.drawable.magnetic_3_selector_4);
        magnetic4Image.setImageResource(R.drawable.magnetic_4_selector_4);
        magnetic5Image.setImageResource(R.drawable.magnetic_5_selector_4);
        magnetic6Image.setImageResource(R.drawable.magnetic_6_selector_4);
        magnetic7Image.setImageResource(R.drawable.magnetic_7_selector_4);
        magnetic8Image.setImageResource(R.drawable.magnetic_8_selector_4);
        magnetic9Image.setImageResource(R.drawable.magnetic_9_selector_4);
        magnetic10Image.setImageResource(R.drawable.magnetic_10_selector_4);
        magnetic11Image.setImageResource(R.drawable.magnetic_11_selector_4);
        magnetic12Image.setImageResource(R.drawable.magnetic_12_selector_4);
        magnetic13Image.setImageResource(R.drawable.magnetic_13_selector_4);
        magnetic14Image.setImageResource(R.drawable.magnetic_14_selector_4);
        magnetic15Image.setImageResource(R.drawable.magnetic_15_selector_4);
        magnetic16Image.setImageResource(R.drawable.magnetic_16_selector_4);
        magnetic17Image.setImageResource(R.drawable.magnetic_17_selector_4);
        magnetic18Image.setImageResource(R.drawable.magnetic_18_selector_4);

        depth4Image.setImageResource(R.drawable.depth_4_selector_4);
        depth3Image.setImageResource(R.drawable.depth_3_selector_4);
        depth2Image.setImageResource(R.drawable.depth_2_selector_4);
        depth1Image.setImageResource(R.drawable.depth_1_selector_4);
        depth0Image.setImageResource(R.drawable.depth_0_selector_4);
        sliderBgImage.setImageResource(R.drawable.slider_bg_4);
    }

    /**
     * Only magnetic field accuracy matters: low or medium shows the calibration snackbar, while
     * high, unreliable or any other status does nothing. The snackbar is built in onCreate, before
     * onResume registers this listener, so it exists by the time this runs.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    tipsSnackbar.show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the setSoundEnabled, setVibrationEnabled, setSmUnit and slider calls
        // below, which copy the loaded values into the views.
        Settings.load(MainActivity.this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The settings icon opens the theme picker; the image lookups that follow are what the
        // theme methods write to.
        settingImage = findViewById(R.id.setting);
        magnetic0Image = findViewById(R.id.magnetic_0);
        magnetic1Image = findViewById(R.id.magnetic_1);
        magnetic2Image = findViewById(R.id.magnetic_2);
        magnetic3Image = findViewById(R.id.magnetic_3);
        magnetic4Image = findViewById(R.id.magnetic_4);
        magnetic5Image = findViewById(R.id.magnetic_5);
        magnetic6Image = findViewById(R.id.magnetic_6);
        magnetic7Image = findViewById(R.id.magnetic_7);
        magnetic8Image = findViewById(R.id.magnetic_8);
        magnetic9Image = findViewById(R.id.magnetic_9);
        magnetic10Image = findViewById(R.id.magnetic_10);
        magnetic11Image = findViewById(R.id.magnetic_11);
        magnetic12Image = findViewById(R.id.magnetic_12);
        magnetic13Image = findViewById(R.id.magnetic_13);
        magnetic14Image = findViewById(R.id.magnetic_14);
        magnetic15Image = findViewById(R.id.magnetic_15);
        magnetic16Image = findViewById(R.id.magnetic_16);
        magnetic17Image = findViewById(R.id.magnetic_17);
        magnetic18Image = findViewById(R.id.magnetic_18);

        depth4Image = findViewById(R.id.depth_4);
        depth3Image = findViewById(R.id.depth_3);
        depth2Image = findViewById(R.id.depth_2);
        depth1Image = findViewById(R.id.depth_1);
        depth0Image = findViewById(R.id.depth_0);
        centerImage = findViewById(R.id.centerImg);
        sliderBgImage = findViewById(R.id.sliderBg);

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemePicker();

            }
        });

        // MediaPlayer.create returns null if the resource cannot be prepared, which is why later
        // uses check for null.
        mediaPlayer = MediaPlayer.create(this, R.raw.sound);
        smButton = findViewById(R.id.smBtn);
        inchButton = findViewById(R.id.inchBtn);
        soundButton = findViewById(R.id.soundBtn);
        rootView = findViewById(R.id.rootView);
        vibrateButton = findViewById(R.id.vibrateBtn);
        soundOnText = findViewById(R.id.soundOnTxt);
        soundOffText = findViewById(R.id.soundOffTxt);
        vibrateOnText = findViewById(R.id.vibrateOnTxt);
        vibrateOffText = findViewById(R.id.vibrateOffTxt);
        magMesBgText = findViewById(R.id.mag_mes_bg);
        depthValue = findViewById(R.id.depth_value);
        depthValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The same font asset is applied to the background digits, the value digits and the depth
        // label, so the 8s line up under the live digits.
        final Typeface lcd = Typeface.createFromAsset(getAssets(), "fonts/digital_7.ttf");
        magMesBgText.setTypeface(lcd);
        depthValue.setTypeface(lcd);
        magMesValueText = findViewById(R.id.mag_mes_value);
        final Typeface valueLcd = Typeface.createFromAsset(getAssets(), "fonts/digital_7.ttf");
        magMesValueText.setTypeface(valueLcd);
        // Built once here and shown only from the snackbar's TIPS action.
        calibrationDialog = new AlertDialog.Builder(this)
                .setTitle("How to calibrate")
                .setMessage(R.string.tips_message)
                .setPositiveButton("OK", null)
                .create();
        // Attached to rootView, so rootView must be bound (done above) before this call;
        // onAccuracyChanged shows it whenever accuracy drops to low or medium.
        tipsSnackbar = Snackbar
                .make(rootView, "Calibrate your phone", Snackbar.LENGTH_LONG)
                .setAction("TIPS", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calibrationDialog.show();
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.colorAccent));

        // Each helper wraps the container found by id; onSensorChanged passes them levels 0 to 23
        // and 0 to 5 respectively.
        magneticMeasures = new MagneticMeasures(findViewById(R.id.magnetic_measures));
        depthView = new DepthIndicator(findViewById(R.id.depth_view));
        sensitivitySlider = new SensitivitySlider(findViewById(R.id.sensitivity_slider));
        // Initial state before any reading: all segments lit in the background and zeros in front.
        magMesBgText.setText(styleReadout("88.88"));
        magMesValueText.setText(styleReadout("00.00"));

        // Pushes the loaded settings into the toggle views and the slider; this writes the same
        // values back into Settings, which changes nothing.
        setSoundEnabled(Settings.soundEnabled);
        setVibrationEnabled(Settings.vibrationEnabled);
        setSmUnit(Settings.useCentimeters);
        sensitivitySlider.setValue(Settings.sensitivity);
        smButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSmUnit(true);
            }
        });
        inchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSmUnit(false);
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enables sound exactly when the off text is currently selected, so each tap flips
                // the state: off selected gives setSoundEnabled(true), on selected gives false.
                setSoundEnabled(soundOffText.isSelected());
            }
        });

        vibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip as sound, driven by whether the vibration off text is selected.
                setVibrationEnabled(vibrateOffText.isSelected());
            }
        });

        // The separator is forced to '.' because styleReadout and the background-digit replacement
        // both look for '.' in the formatted text.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        depthFormat = new DecimalFormat("#.00", dfs);
        // Obtained here and used by onResume and onPause, which the lifecycle always calls after
        // onCreate.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The looping sound is paused on destroy so it does not continue after the screen is gone,
        // and the player is released.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back key; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor events so no reading can restart the sound after the pause below.
        sensorManager.unregisterListener(this);
        // With no readings the looping sound would not stop, so it pauses here; the next reading at
        // the top starts it again.
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Writes the current toggle and slider state so the next onCreate loads it.
        Settings.save(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_NORMAL sets the event rate, and each event runs the whole readout update in
        // onSensorChanged.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        // Only the magnetic field sensor is registered, so this guard only filters any other
        // sensor type.
        if (e.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
            return;
        }

        // DATA_X, DATA_Y and DATA_Z are indexes 0, 1 and 2 into the event values, which for this
        // sensor are microtesla per axis.
        final float x = e.values[SensorManager.DATA_X];
        final float y = e.values[SensorManager.DATA_Y];
        final float z = e.values[SensorManager.DATA_Z];
        // Field strength is the vector length, scaled by the slider value and then by 0.02. For
        // x=30, y=0, z=40 the length is 50; with a slider value of 40 that gives 50 * 40 * 0.02 =
        // 40.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        magnitude *= sensitivitySlider.getValue();
        magnitude *= .02;

        // The readout works in the range 20..90
        if (magnitude > 90) {
            magnitude = 90;
        } else if (magnitude < 20) {
            magnitude = 20;
        }

        // After clamping, level runs from 0 to 70. Dividing by 3 gives 0 to 23 for the magnetic
        // indicator and by 14 gives 0 to 5 for the depth indicator; the casts truncate, so
        // magnitude 55 gives level 35, then 11 and 2.
        double level = magnitude - 20;

        magneticMeasures.setLevel((int) (level / 3));
        depthView.setLevel((int) (level / 14));

        // Formats with two decimals, for example 55 becomes "55.00". The background copy replaces
        // every non-dot character with 8, giving "88.88".
        final String magnitudeString = depthFormat.format(magnitude);
        magMesValueText.setText(styleReadout(magnitudeString));
        magMesBgText.setText(styleReadout(magnitudeString.replaceAll("[^.]", "8")));

        // Exact comparison works because the clamp above assigns exactly 90 for any stronger
        // reading. Sound starts looping only if it is not already playing, so repeated maximum
        // readings do not restart it.
        if (magnitude == 90) {
            if (Settings.vibrationEnabled) {
                vibratePhone();
            }
            if (Settings.soundEnabled) {

                if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            }
        } else {
            // Any reading below the maximum pauses the loop; pause keeps the position, so the next
            // maximum resumes from there rather than restarting.
            if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Picks a depth band from the clamped magnitude, with centimeter or inch text from
        // Settings. For example 50 gives "< 60" or "< 24" and 90 gives "< 10" or "< 4". Magnitudes
        // of exactly 40, 60 or 80 match no branch, so the label keeps its previous text.
        if (magnitude == 20) {
            depthValue.setText(Settings.useCentimeters ? "> 100" : "> 40");
        } else if (magnitude > 20 && magnitude < 40) {
            depthValue.setText(Settings.useCentimeters ? "< 100" : "< 40");
        } else if (magnitude > 40 && magnitude < 60) {
            depthValue.setText(Settings.useCentimeters ? "< 60" : "< 24");
        } else if (magnitude > 60 && magnitude < 80) {
            depthValue.setText(Settings.useCentimeters ? "< 30" : "< 12");
        } else if (magnitude > 80) {
            depthValue.setText(Settings.useCentimeters ? "< 10" : "< 4");
        }

    }
}
