package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import r2.m_2;

/**
 * Stand-in for an ad unit of the ad service (Google Mobile Ads), which can't run here. No ad is
 * ever available: each load answers the callback, on the main thread, with a load error.
 */
public class AdUnit {

    private final String adUnitId;
    private b_2 callback;

    public AdUnit(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setCallback(b_2 callback) {
        this.callback = callback;
    }

    public void load(AdQuery request) {
        final b_2 callback = this.callback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new m_2(r2.a_2.NO_FILL, "No ad for " + adUnitId));
            }
        });
    }
}
