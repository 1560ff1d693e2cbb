package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's load error (Google Mobile Ads), which can't run here.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
