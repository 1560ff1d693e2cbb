package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad error (Google Mobile Ads), which can't run here.
 */
public class AdError {

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
