package com.bribetia.withsound2021;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import r2.f_2;
import r2.l_2;
import r2.m_2;

import t2.a_2;

/**
 * Splash screen. A progress bar runs while an app-open ad loads, then newapp.MainActivity opens,
 * either after the ad or when the bar fills with no ad.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity_loading extends AppCompatActivity {

      private LinearProgressIndicator progressBar;
      /**
       * Written by the background thread and read by the runnables posted to the main thread.
       */
      private int progress = 0;
      private boolean adLoaded = false;
      private Handler handler = new Handler(Looper.getMainLooper());


      private void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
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
                  progressBar.setProgress(100);
                  progress = 100;
                  appOpenAd.d(SplashActivity_loading.this);

            } else {

                  // Advance the bar in the background and open the app once it is full without an ad
                  new Thread(new Runnable() {
                        @Override
                        public void run() {

                              // Steps of 2 every 200 ms: 0 to 100 takes 50 steps, about 10
                              // seconds.
                              while (progress <= 100) {
                                    // The check is for exactly 100. Steps of 2 from 0 land on 100;
                                    // an odd step size would skip it and never open the app.
                                    if (progress == 100 && !adLoaded) {
                                          openMainApp();
                                    }
                                    progress += 2;
                                    // setProgress must run on the main thread, so it is posted
                                    // through the main-looper handler.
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
            Intent intent = new Intent(SplashActivity_loading.this, com.bribetia.withsound2021.newapp.MainActivity.class);
            startActivity(intent);
            finish();
      }

      public static a_2 appOpenAd;

      public void loadAppOpenAd() {

            a_2.a_3 loadCallback =
                    new a_2.a_3() {
                          @Override
                          public void a(m_2 loadAdError) {

                                // The bar from showProgress is still running and opens the app when full.
                                adLoaded = false;
                          }

                          @Override
                          public void b(a_2 ad) {
                                // An ad that comes after the bar has already opened the app is
                                // not shown.
                                if (isFinishing()) {
                                      return;
                                }
                                // The ad is stored before updateProgress, because that method uses
                                // appOpenAd whenever adLoaded is true.
                                appOpenAd = ad;
                                adLoaded = true;
                                updateProgress();

                                appOpenAd.c(new l_2() {
                                      @Override
                                      public void a() {
                                            super.a();
                                      }

                                      @Override
                                      public void b() {
                                            super.b();
                                            openMainApp();
                                            Log.d("dissmised", "onAdDismissedFullScreenContent: ");
                                      }

                                      @Override
                                      public void c(r2.a_2 adError) {
                                            super.c(adError);
                                            // The bar skips opening once an ad has loaded, so the
                                            // app opens here when the ad can't be shown.
                                            openMainApp();
                                      }

                                      @Override
                                      public void d() {
                                            super.d();
                                      }

                                      @Override
                                      public void e() {
                                            super.e();
                                      }
                                });

                                // ad loaded
                          }
                    };

            f_2 request = new f_2.a_2().c();
            a_2.b(
                    SplashActivity_loading.this, getString(R.string.app_open), request, 1, loadCallback);
      }

      @Override
      @SuppressLint("Range")
      protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_laoding);
            progressBar = findViewById(R.id.progressBar);

            // The bar starts before the ad request, so it runs even if the request never answers.
            showProgress();
            loadAppOpenAd();

      }

}
