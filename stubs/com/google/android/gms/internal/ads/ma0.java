package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service's error reporter (Google Mobile Ads), which can't run here: c(context)
 * gives the reporter, a(error, tag) logs the error under the tag.
 */
public class ma0 {

    public static ma0 c(Context context) {
        return new ma0();
    }

    public void a(Throwable error, String tag) {
        Log.e(tag, "ad error", error);
    }
}
