package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the map service's initialiser (Google Maps), which can't run here: the stand-in
 * map needs no set-up, so it only checks its context and answers success (0).
 */
public class MapsInitializer {

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0;
    }
}
