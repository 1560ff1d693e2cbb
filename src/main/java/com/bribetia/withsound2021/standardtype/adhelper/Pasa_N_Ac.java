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

import ads.AdQuery;
import ads.AdUnit;
import ads.InterstitialLoader;
import ads.b_2;
import billing.Billing;
import r2.f_2;
import r2.l_2;
import r2.m_2;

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
        f_2 request = new f_2.a_2().c();
        new InterstitialLoader(activity, activity.getString(R.string.interstitial), request, new b_2() {
            @Override
            public void a(m_2 loadAdError) {
                start(activity, intent);
            }

            @Override
            public void b(ads.a_2 ad) {
                ad.c(new l_2() {
                    @Override
                    public void b() {
                        start(activity, intent);
                    }

                    @Override
                    public void c(r2.a_2 adError) {
                        start(activity, intent);
                    }
                });
                ad.d(activity);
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
    public static void loadNativeAd(LinearLayout container, b_2 listener) {
        loadInto(container, R.string.native_ad, listener);
    }

    public static void showNativeAd(LinearLayout container, b_2 listener) {
        loadNativeAd(container, listener);
    }

    public static void loadBanner(FrameLayout container) {
        loadInto(container, R.string.banner, null);
    }

    private static void loadInto(final ViewGroup container, int adUnitId, final b_2 listener) {
        if (container == null) {
            return;
        }
        AdUnit unit = new AdUnit(container.getContext(), container.getContext().getString(adUnitId));
        unit.setCallback(new b_2() {
            @Override
            public void a(m_2 loadAdError) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                if (listener != null) {
                    listener.a(loadAdError);
                }
            }
        });
        unit.load(new AdQuery.Builder().build());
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
