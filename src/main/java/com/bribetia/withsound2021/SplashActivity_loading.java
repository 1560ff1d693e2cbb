/*
 * Shows a progress bar while an app-open ad loads, then moves on to the newapp MainActivity either
 * after the ad or once the bar fills. onCreate starts the bar and the ad request back to back; the
 * bar advances on a plain background thread and posts each value to the main thread through
 * handler. The two paths meet in the shared progress and adLoaded fields. The bar opens the app
 * only while no ad has loaded; a loaded ad instead fills the bar and shows itself, and its dismiss
 * or show-failure callback opens the app.
 */
package com.bribetia.withsound2021;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.material.progressindicator.LinearProgressIndicator;

@SuppressLint("CustomSplashScreen")
public class SplashActivity_loading extends AppCompatActivity {

      private LinearProgressIndicator progressBar;
      /**
       * Written both by the background loop and by updateProgress on the main thread; 100 marks a
       * full bar.
       */
      private int progress = 0;
      private boolean adLoaded = false;
      /**
       * Bound to the main looper so values from the background loop reach the view on the UI
       * thread.
       */
      private Handler handler = new Handler(Looper.getMainLooper());


      private void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
            // Reset so the loop in updateProgress starts from an empty bar.
            progress = 0;
            updateProgress();
      }

      /**
       * Runs once from showProgress and again from the loaded callback. With adLoaded set, the
       * bar jumps to full and the stored ad is used.
       */
      private void updateProgress() {
            Thread progressThread = new Thread();
            if (adLoaded) {
                  // progress is the same field the background loop reads, so setting it to 100
                  // here also brings that loop to its last pass; appOpenAd was stored in
                  // onAdLoaded just before this call.
                  progressBar.setProgress(100);
                  progress = 100;
                  appOpenAd.show(SplashActivity_loading.this);

            } else {

                  // Advance the bar in the background and open the app once it is full without an ad
                  new Thread(new Runnable() {
                        @Override
                        public void run() {

                              // Each pass checks, adds 2 and sleeps 200 ms, so from 0 the check
                              // sees 100 after 50 passes, about 10 seconds; openMainApp runs
                              // there, progress becomes 102 and the loop ends.
                              while (progress <= 100) {
                                    // Once adLoaded is set this check is skipped, and the ad
                                    // callbacks open the app instead.
                                    if (progress == 100 && !adLoaded) {
                                          openMainApp();
                                    }
                                    progress += 2;
                                    // The posted runnable reads progress when it runs, not when it
                                    // is posted, so the bar can show a later value than this pass
                                    // wrote.
                                    handler.post(new Runnable() {
                                          @Override
                                          public void run() {
                                                progressBar.setProgress(progress);
                                          }
                                    });

                                    try {
                                          Thread.sleep(200); // Change this to control the speed of progress
                                    } catch (InterruptedException e) {
                                          e.printStackTrace();
                                    }
                              }
                        }
                  }).start();

            }
      }

      public void openMainApp() {
            // finish removes the splash from the back stack, so back from the main screen does not
            // return here.
            Intent intent = new Intent(SplashActivity_loading.this, com.bribetia.withsound2021.newapp.MainActivity.class);
            startActivity(intent);
            finish();
      }

      /**
       * Static, so the loaded ad can be reached outside this instance; each successful load
       * replaces it.
       */
      public static AppOpenAd appOpenAd;

      public void loadAppOpenAd() {

            AppOpenAd.AppOpenAdLoadCallback loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                          @Override
                          public void onAdFailedToLoad(LoadAdError loadAdError) {

                                // The bar from showProgress is still running and opens the app when full.
                                adLoaded = false;
                          }

                          @Override
                          public void onAdLoaded(AppOpenAd ad) {
                                // An ad that comes after the bar has already opened the app is
                                // not shown.
                                if (isFinishing()) {
                                      return;
                                }
                                // adLoaded is set before updateProgress so that call takes the
                                // branch that fills the bar and shows the ad.
                                appOpenAd = ad;
                                adLoaded = true;
                                updateProgress();

                                // When an ad is used, closing it is the normal way into the main
                                // app.
                                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                      @Override
                                      public void onAdClicked() {
                                            super.onAdClicked();
                                      }

                                      @Override
                                      public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            openMainApp();
                                            Log.d("dissmised", "onAdDismissedFullScreenContent: ");
                                      }

                                      @Override
                                      public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            // The bar skips opening once an ad has loaded, so the
                                            // app opens here when the ad can't be shown.
                                            openMainApp();
                                      }

                                      @Override
                                      public void onAdImpression() {
                                            super.onAdImpression();
                                      }

                                      @Override
                                      public void onAdShowedFullScreenContent() {
                                            super.onAdShowedFullScreenContent();
                                      }
                                });

                                // ad loaded
                          }
                    };

            // The ad unit id comes from the app_open string resource, the ad is requested for
            // portrait, and the result arrives through loadCallback.
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    SplashActivity_loading.this, getString(R.string.app_open), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
      }

      @Override
      @SuppressLint("Range")
      protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_laoding);
            progressBar = findViewById(R.id.progressBar);

            // The bar starts before the request so the fallback timer is already running if the
            // load fails or is slow.
            showProgress();
            loadAppOpenAd();

      }

}
