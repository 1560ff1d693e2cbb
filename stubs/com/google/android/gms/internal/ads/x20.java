package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.b_2;
import r2.f_2;
import r2.m_2;

/**
 * Stand-in for the ad service's interstitial loader (Google Mobile Ads), which can't run here. No
 * ad is ever available: each load answers its callback, on the main thread, with a load error.
 */
public class x20 {

    private final String adUnitId;

    public x20(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void f(f_2 request, final b_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new m_2(r2.a_2.NO_FILL, "No ad for " + adUnitId));
            }
        });
    }
}
