package ads;

import android.app.Activity;

import r2.l_2;

/**
 * Stand-in for the ad service's interstitial ad (Google Mobile Ads), which can't run here: c(l_2)
 * sets the full-screen callback, d(Activity) shows it. The stand-in never delivers one.
 */
public abstract class a_2 {

    public abstract void c(l_2 callback);

    public abstract void d(Activity activity);
}
