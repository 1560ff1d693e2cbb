package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's full-screen content callback (Google Mobile Ads), which can't run
 * here.
 */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
