package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad listener (Google Mobile Ads), which can't run here.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
