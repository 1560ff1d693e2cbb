/*
 * Shows the privacy policy page in a full-screen WebView loaded from a fixed URL, with a back icon
 * that behaves like the system back key.
 */
package com.bribetia.withsound2021;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class Privacy_policy extends AppCompatActivity {
      WebView webView;
      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_privacy_policy);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            
            webView = (WebView) findViewById(R.id.web_view);
            // The page is remote, so the screen needs network access to show any content.
            webView.loadUrl("https://developer.example/privacy-policy/");
            findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                        // Goes through onBackPressed rather than finish, so it takes the same path
                        // as the system back key.
                        Privacy_policy.this.onBackPressed();
                  }
            });


      }
}
