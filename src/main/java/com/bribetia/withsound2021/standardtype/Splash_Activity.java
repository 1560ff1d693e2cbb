/*
 * Start screen that loads a banner ad and offers two buttons: an in-app button, and a next button
 * that opens MainActivity. It replaces the back action with an exit confirmation dialog. The
 * dialog's view, which holds a native ad container, is inflated once in onCreate and reused for
 * every dialog shown. So showExitDialog must detach that view from its old parent and rebind the
 * button listeners to each new dialog instance.
 */
package com.bribetia.withsound2021.standardtype;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.standardtype.adhelper.Pasa_N_Ac;

public class Splash_Activity extends AppCompatActivity {

    // ====== Views ======
    LinearLayout nativeAdsContainer;
    FrameLayout bannerContainer;
    View dialogView;
    Button inAppButton, nextButton;

    @Override
    public void onBackPressed() {
        // Back never leaves this screen directly; only the dialog's positive button ends the app.
        showExitDialog();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Banner container
        bannerContainer = findViewById(R.id.fbbanner);
        Pasa_N_Ac.loadBanner(bannerContainer);

        // Exit dialog + native ads
        dialogView = getLayoutInflater().inflate(R.layout.alertdiloglayoutpremium, null);
        nativeAdsContainer = dialogView.findViewById(R.id.nativeads);
        Pasa_N_Ac.loadNativeAd(nativeAdsContainer, null); // Native ads for dialog

        // Buttons
        inAppButton = findViewById(R.id.inapp);
        inAppButton.setOnClickListener(this::onInAppClick);

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Detach previous parent if exists
        if (dialogView.getParent() != null) ((ViewGroup) dialogView.getParent()).removeView(dialogView);

        // Refresh native ads
        Pasa_N_Ac.loadNativeAd(nativeAdsContainer, null);

        // This relies on the detach above: a view that still has a parent throws
        // IllegalStateException when the new dialog adds it to its layout.
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Buttons
        ((TextView) dialogView.findViewById(R.id.btn_positive)).setOnClickListener(v -> exitApp(dialog, v));
        ((TextView) dialogView.findViewById(R.id.btn_negative)).setOnClickListener(v -> dismissDialog(dialog, v));

        // A tap outside does not close the dialog, but the back key still cancels it because
        // cancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void exitApp(AlertDialog dialog, View v) {
        dialog.dismiss();
        dialog.cancel();
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity.
        finishAffinity();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
        dialog.cancel();
    }

    // ====== Button Actions ======
    private void onInAppClick(View v) {
        Pasa_N_Ac.openInApp(this);
    }

    private void onNextClick(View v) {
        openMainActivity();
    }

    private void openMainActivity() {
        // MainActivity opens on top, and this screen stays in the back stack beneath it.
        startActivity(new Intent(this, MainActivity.class));
    }
}
