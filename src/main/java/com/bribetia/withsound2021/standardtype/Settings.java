package com.bribetia.withsound2021.standardtype;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The standard detector's choices, shared as statics and kept in SharedPreferences; load falls
 * back to the defaults below when nothing is stored.
 */
public class Settings {
    private static final String PREFS = "standard_detector";

    public static boolean useCentimeters = true;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    /**
     * The sensitivity slider's value, 0..100; 50 leaves the field unscaled.
     */
    public static int sensitivity = 50;

    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        useCentimeters = prefs.getBoolean("useCentimeters", true);
        soundEnabled = prefs.getBoolean("soundEnabled", true);
        vibrationEnabled = prefs.getBoolean("vibrationEnabled", true);
        sensitivity = prefs.getInt("sensitivity", 50);
    }

    public static void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("useCentimeters", useCentimeters)
                .putBoolean("soundEnabled", soundEnabled)
                .putBoolean("vibrationEnabled", vibrationEnabled)
                .putInt("sensitivity", sensitivity)
                .apply();
    }
}
