package com.bribetia.withsound2021.standardtype.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bribetia.withsound2021.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.InterstitialLoader;
import billing.Billing;

/**
 * The app's ad helper and Application class: interstitials before a screen opens, native and
 * banner slots, and the in-app purchase of the ad-free version.
 */
public class Pasa_N_Ac extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Tries an interstitial; no screen follows it.
     */
    public static void showAd(Activity activity) {
        showAdAndStart(activity, null);
    }

    /**
     * Tries an interstitial and starts the intent once the ad closes or fails. A null intent starts
     * nothing.
     */
    public static void showAdAndStart(final Activity activity, final Intent intent) {
        AdRequest request = new AdRequest.Builder().build();
        new InterstitialLoader(activity, activity.getString(R.string.interstitial), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                start(activity, intent);
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        start(activity, intent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        start(activity, intent);
                    }
                });
                ad.show(activity);
            }
        }).run();
    }

    private static void start(Activity activity, Intent intent) {
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Asks for a native ad into the container; with none, the container shows nothing. The
     * listener, if any, hears the answer too.
     */
    public static void loadNativeAd(LinearLayout container, AdListener listener) {
        loadInto(container, R.string.native_ad, listener);
    }

    public static void showNativeAd(LinearLayout container, AdListener listener) {
        loadNativeAd(container, listener);
    }

    public static void loadBanner(FrameLayout container) {
        loadInto(container, R.string.banner, null);
    }

    private static void loadInto(final ViewGroup container, int adUnitId, final AdListener listener) {
        if (container == null) {
            return;
        }
        AdLoader loader = new AdLoader.Builder(container.getContext(), container.getContext().getString(adUnitId)).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAdFailedToLoad(loadAdError);
                }
            }
        }).build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Buys the ad-free version. A paid answer is stored as appIsPurchased in "purchase_pref".
     */
    public static void openInApp(final Activity activity) {
        Billing.purchase(activity, activity.getString(R.string.inapp_product), new Billing.Listener() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    activity.getSharedPreferences("purchase_pref", 0).edit().putBoolean("appIsPurchased", true).apply();
                }
            }
        });
    }
}
