package t2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import r2.f_2;
import r2.l_2;
import r2.m_2;

/**
 * Stand-in for the ad service's app-open ad (Google Mobile Ads), which can't run here. No ad is
 * ever available: each load answers its callback, on the main thread, with a load error.
 */
public abstract class a_2 {

    /**
     * Loads an app-open ad for the unit id.
     */
    public static void b(Context context, String adUnitId, f_2 request, int orientation, final a_3 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new m_2(r2.a_2.NO_FILL, "No ad for " + adUnitId));
            }
        });
    }

    public abstract void c(l_2 callback);

    public abstract void d(Activity activity);

    /**
     * Load callback: a(m_2) failed, b(a_2) loaded.
     */
    public abstract static class a_3 {

        public void a(m_2 loadAdError) {
        }

        public void b(a_2 ad) {
        }
    }
}
