package com.bribetia.withsound2021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.webkit.WebView;

import com.bribetia.withsound2021.standardtype.Splash_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static Intent started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> type) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static Dialog backToExitDialog(Activity activity) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // With no app-open ad the bar fills, then the start screen opens and the splash closes.
    // Half way, the bar's filled part and its track show on the page and apart from each other.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashOpensStartScreenWhenBarFillsWithoutAd() throws Exception {
        SplashActivity_loading splash = open(SplashActivity_loading.class);
        ProgressBar bar = splash.findViewById(R.id.progressBar);
        int[] pixels = null;
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Thread.sleep(100);
            next = started(splash);
            if (pixels == null && bar.getProgress() >= 50) {
                View root = splash.getWindow().getDecorView();
                Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(picture));
                int[] at = new int[2];
                bar.getLocationInWindow(at);
                int y = at[1] + bar.getHeight() / 2, quarter = bar.getWidth() / 4;
                pixels = new int[] {picture.getPixel(at[0] + quarter, at[1] - 8),
                        picture.getPixel(at[0] + quarter, y), picture.getPixel(at[0] + 3 * quarter, y)};
            }
        }
        assertEquals(3, Arrays.stream(pixels).distinct().count());
        assertOpens(next, com.bribetia.withsound2021.newapp.MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** The ad service as it answers when it has an ad: the load waits for the test to fill it. */
    @Implements(AppOpenAd.class)
    public static class ShadowFilledAppOpenAd {
        static AppOpenAd.AppOpenAdLoadCallback load;

        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
            load = callback;
        }
    }

    /** A loaded app-open ad: it records where it was shown and its full-screen callback. */
    static class LoadedAd extends AppOpenAd {
        FullScreenContentCallback screen;
        Activity shownFrom;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            screen = callback;
        }

        @Override
        public void show(Activity activity) {
            shownFrom = activity;
        }
    }

    // An ad that loads but can't be shown still opens the start screen.
    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads.appopen", shadows = ShadowFilledAppOpenAd.class)
    public void splashOpensStartScreenWhenLoadedAdFailsToShow() {
        SplashActivity_loading splash = open(SplashActivity_loading.class);
        LoadedAd ad = new LoadedAd();
        ShadowFilledAppOpenAd.load.onAdLoaded(ad);
        assertSame(splash, ad.shownFrom);
        ad.screen.onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
        assertOpens(started(splash), com.bribetia.withsound2021.newapp.MainActivity.class);
    }

    // An ad that loads after the bar has opened the start screen is not shown.
    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads.appopen", shadows = ShadowFilledAppOpenAd.class)
    public void splashShowsNoAdThatLoadsAfterTheBarOpenedTheApp() throws Exception {
        SplashActivity_loading splash = open(SplashActivity_loading.class);
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Thread.sleep(100);
            next = started(splash);
        }
        assertOpens(next, com.bribetia.withsound2021.newapp.MainActivity.class);
        LoadedAd ad = new LoadedAd();
        ShadowFilledAppOpenAd.load.onAdLoaded(ad);
        assertNull(ad.shownFrom);
        assertNull(started(splash));
    }

    // The camera tile opens TorchActivity in camera mode; Premium says "Coming Soon".
    @Test
    public void startScreenTilesOpenTheirScreens() {
        com.bribetia.withsound2021.newapp.MainActivity start = open(com.bribetia.withsound2021.newapp.MainActivity.class);
        start.findViewById(R.id.bycamera).performClick();
        Intent intent = started(start);
        assertOpens(intent, TorchActivity.class);
        assertEquals("camera", intent.getStringExtra("compassorcamera"));
        start.findViewById(R.id.Premium).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        assertNull(started(start));
    }

    // The exit dialog's stay button keeps the app open and opens nothing; exit leaves.
    @Test
    public void startScreenExitDialogStaysOrLeaves() {
        com.bribetia.withsound2021.newapp.MainActivity start = open(com.bribetia.withsound2021.newapp.MainActivity.class);
        Dialog dialog = backToExitDialog(start);
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        assertNull(started(start));
        assertFalse(start.isFinishing());
        backToExitDialog(start).findViewById(R.id.btn_positive).performClick();
        assertTrue(start.isFinishing());
    }

    // The graph tile has its own id and opens the graph detector; the compass tile still
    // opens the compass detector.
    @Test
    public void homeGraphAndCompassTilesOpenTheirScreens() {
        MainActivity home = open(MainActivity.class);
        home.findViewById(R.id.constraintLayout6).performClick();
        Intent graph = started(home);
        assertOpens(graph, com.bribetia.withsound2021.roundshape.MainActivity.class);
        assertEquals("grapgh", graph.getStringExtra("detectortype"));
        home.findViewById(R.id.constraintLayout4).performClick();
        Intent compass = started(home);
        assertOpens(compass, TorchActivity.class);
        assertEquals("compass", compass.getStringExtra("compassorcamera"));
        backToExitDialog(home).findViewById(R.id.btn_positive).performClick();
        assertTrue(home.isFinishing());
    }

    // Without a store app, rate us opens the store's web page.
    @Test
    public void rateUsFallsBackToWebPage() {
        String web = "https://play.google.com/store/apps/details?id=com.bribetia.withsound2021";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity home = open(MainActivity.class);
        home.findViewById(R.id.rateus).performClick();
        assertEquals(Uri.parse(web), shadowOf(home).getNextStartedActivity().getData());
    }

    // The privacy icon opens the policy page, which loads its address; its back icon leaves.
    @Test
    public void privacyPageLoadsItsAddress() {
        MainActivity home = open(MainActivity.class);
        home.findViewById(R.id.policy).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertOpens(intent, Privacy_policy.class);
        Privacy_policy policy = Robolectric.buildActivity(Privacy_policy.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.web_view);
        assertEquals("https://developer.example/privacy-policy/", shadowOf(web).getLastLoadedUrl());
        policy.findViewById(R.id.ivBack).performClick();
        assertTrue(policy.isFinishing());
    }

    // The in-app button leaves the app unpaid while billing answers unpaid, and stores the
    // purchase once billing answers paid; Next opens the standard detector.
    @Test
    public void standardSplashPurchaseAndNext() {
        Splash_Activity splash = open(Splash_Activity.class);
        splash.findViewById(R.id.inapp).performClick();
        assertFalse(splash.getSharedPreferences("purchase_pref", 0).contains("appIsPurchased"));
        Billing.paid = true;
        try {
            splash.findViewById(R.id.inapp).performClick();
        } finally {
            Billing.paid = false;
        }
        assertTrue(splash.getSharedPreferences("purchase_pref", 0).getBoolean("appIsPurchased", false));
        splash.findViewById(R.id.next).performClick();
        assertOpens(started(splash), com.bribetia.withsound2021.standardtype.MainActivity.class);
        backToExitDialog(splash).findViewById(R.id.btn_negative).performClick();
        assertFalse(splash.isFinishing());
    }

    // A tile's screen waits for the interstitial loaded by ads.InterstitialLoader and opens
    // once the load fails.
    @Test
    public void tileOpensScreenOnlyAfterInterstitialFails() {
        com.bribetia.withsound2021.newapp.MainActivity start = open(com.bribetia.withsound2021.newapp.MainActivity.class);
        start.findViewById(R.id.metaldetector).performClick();
        assertNull(shadowOf(start).getNextStartedActivity());
        assertOpens(started(start), com.bribetia.withsound2021.standardtype.MainActivity.class);
    }
}
