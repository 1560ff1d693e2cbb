package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request (Google Mobile Ads), which can't run here. It carries
 * nothing; the stand-in loads never fill.
 */
public class AdRequest {

    /**
     * The service's code for a request that found no ad.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    /**
     * The request as the loaders take it.
     */
    public AdRequest a() {
        return this;
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
