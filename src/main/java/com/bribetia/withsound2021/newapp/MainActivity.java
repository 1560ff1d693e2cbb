/*
 * Home screen where four image buttons open other activities through Pasa_N_Ac.showAdAndStart, and
 * the premium button calls Pasa_N_Ac.showAd and shows a toast. Pressing back opens an exit dialog
 * built from one layout that onCreate inflates and each back press reuses, so onCreate must have
 * run before the dialog is shown. The dialog's two text buttons either finish the task affinity or
 * dismiss the dialog and call showAdAndStart with no intent. Native ad layouts are passed to
 * Pasa_N_Ac.loadNativeAd at creation, on resume and each time the dialog opens.
 */
package com.bribetia.withsound2021.newapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.TorchActivity;
import com.bribetia.withsound2021.simplemetaldetector.Main_Pager_Activity;
import com.bribetia.withsound2021.standardtype.adhelper.Pasa_N_Ac;

public class MainActivity extends AppCompatActivity {
    ImageView metaldetector, bycompass, bycamera, Premium, onlycompass;
    LinearLayout nativeads;
    View row_dialog;

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // row_dialog is reused across dialogs, and a View can have only one parent. It is detached
        // from the previous dialog's container before setView, since adding a view that still has
        // a parent throws IllegalStateException.
        if (row_dialog.getParent() != null) {
            ((ViewGroup) row_dialog.getParent()).removeView(row_dialog);
        }
        Pasa_N_Ac.loadNativeAd(nativeads, null);


        builder.setView(row_dialog);
        AlertDialog dialog = builder.create();

        // A transparent window background lets only the custom layout's own background show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((TextView) row_dialog.findViewById(R.id.btn_positive)).setOnClickListener(view -> onExitConfirmed(dialog, view));
        ((TextView) row_dialog.findViewById(R.id.btn_negative)).setOnClickListener(view -> onExitDeclined(dialog, view));

        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void onExitConfirmed(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }

    private void onExitDeclined(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        // Passes null in place of an intent, unlike the navigation buttons.
        Pasa_N_Ac.showAdAndStart(this, null);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        metaldetector = findViewById(R.id.metaldetector);
        bycompass = findViewById(R.id.bycompass);
        bycamera = findViewById(R.id.bycamera);
        Premium = findViewById(R.id.Premium);
        onlycompass = findViewById(R.id.onlycompass);

        LinearLayout native_ad_layouts = findViewById(R.id.native_ad_view);
        Pasa_N_Ac.loadNativeAd(native_ad_layouts, null);

        // Inflated once with no parent; showExitDialog reuses this view and the nativeads layout
        // found inside it.
        row_dialog = getLayoutInflater().inflate(R.layout.alertdiloglayoutpremium, null);
        nativeads = row_dialog.findViewById(R.id.nativeads);
        Premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pasa_N_Ac.showAd(MainActivity.this);
                Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
            }
        });
        metaldetector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent metal = new Intent(getApplicationContext(), com.bribetia.withsound2021.standardtype.MainActivity.class);
                Pasa_N_Ac.showAdAndStart(MainActivity.this, metal);


            }
        });
        onlycompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Main_Pager_Activity.class);
                Pasa_N_Ac.showAdAndStart(MainActivity.this, intent);
            }
        });
        bycompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both TorchActivity buttons send detectortype "digital" and differ only in
                // compassorcamera, which is "compass" here and "camera" below.
                Intent byc = new Intent(getApplicationContext(), TorchActivity.class);
                byc.putExtra("detectortype", "digital");
                byc.putExtra("compassorcamera", "compass");
                Pasa_N_Ac.showAdAndStart(MainActivity.this, byc);


            }
        });
        bycamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent byc = new Intent(getApplicationContext(), TorchActivity.class);

                byc.putExtra("detectortype", "digital");
                byc.putExtra("compassorcamera", "camera");
                Pasa_N_Ac.showAdAndStart(MainActivity.this, byc);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout nativeAdLayout = findViewById(R.id.nativeads);
        Pasa_N_Ac.loadNativeAd(nativeAdLayout, null);
    }
}
