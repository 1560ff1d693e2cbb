/*
 * Packages an interstitial ad load as a Runnable: run builds an x20 from the stored context and ad
 * unit id, then calls its f with adRequest.a() and the stored callback.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.x20;

public final class InterstitialLoader implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final InterstitialAdLoadCallback callback;

    public InterstitialLoader(
            final Context context,
            final String adUnitId,
            final AdRequest adRequest,
            final InterstitialAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            new x20(context, adUnitId).f(adRequest.a(), callback);
        } catch (final IllegalStateException e) {
            // An IllegalStateException from the load is not rethrown; it is handed to
            // ma0.c(context).a, labelled with the call that failed.
            ma0.c(context).a(e, "InterstitialAd.load");
        }
    }
}
