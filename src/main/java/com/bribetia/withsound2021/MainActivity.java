/*
 * Serves as the app's launcher menu, with a click listener set in onCreate on each tile or icon of
 * activity_main2. Most listeners build an Intent and pass it with this activity to
 * Pasa_N_Ac.showAdAndStart instead of calling startActivity. Three tiles lead to the standardtype
 * or roundshape MainActivity, and two controls open TorchActivity in compass mode, with extras
 * that tell the target what to show. The back key opens showExitDialog, which reuses one dialog
 * view inflated in onCreate and loads a native ad into it each time. onResume loads a separate
 * native ad into the main layout.
 */
package com.bribetia.withsound2021;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bribetia.withsound2021.standardtype.adhelper.Pasa_N_Ac;

public class MainActivity extends AppCompatActivity {
      ImageView compassImage, rateUs, privacyPolicy;
      ConstraintLayout standardLayout, adLayout, digitalLayout, graphLayout, compassLayout;

      /**
       * Found inside the dialog view, not the activity layout, so it is a different container from
       * the nativeads view filled in onResume, even though both use the same id.
       */
      LinearLayout native_adcontainer;
      /**
       * Inflated once with no parent and kept for the life of the activity, so every exit dialog
       * shows this same view, and its button listeners are set again on each showing.
       */
      View view_for_dialog;

      @Override
      public void onBackPressed() {

            // Back never leaves the screen directly; leaving or staying is decided by the exit
            // dialog's buttons.
            showExitDialog();

      }

      @Override
      protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main2);

            standardLayout = (ConstraintLayout) findViewById(R.id.constraintLayout3);
            rateUs = (ImageView) findViewById(R.id.rateus);
            privacyPolicy = (ImageView) findViewById(R.id.policy);
            compassImage = (ImageView) findViewById(R.id.imageView4);
            compassLayout = (ConstraintLayout) findViewById(R.id.constraintLayout4);
            adLayout = (ConstraintLayout) findViewById(R.id.constraintLayout5);
            digitalLayout = (ConstraintLayout) findViewById(R.id.constraintLayout2);
            graphLayout = (ConstraintLayout) findViewById(R.id.constraintLayout6);
            view_for_dialog = getLayoutInflater().inflate(R.layout.alertdiloglayoutpremium, null);
            native_adcontainer = view_for_dialog.findViewById(R.id.nativeads);

            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                        Intent intent = new Intent(MainActivity.this, Privacy_policy.class);
                        startActivity(intent);

                  }
            });



            adLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                        // Unlike the other tiles, this one builds no Intent and only asks for an
                        // ad.
                        Pasa_N_Ac.showAd(MainActivity.this);


                  }
            });

            rateUs.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Fall back to the web store when no market app is installed
                        try {
                              startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                              Uri uri1 = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                              Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
                              startActivity(goToMarket1);
                        }
                  }
            });

            standardLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                        // The Intent is built on the application context and handed with this
                        // activity to showAdAndStart rather than started here.
                        Intent intent = new Intent(getApplicationContext(), com.bribetia.withsound2021.standardtype.MainActivity.class);
                        Pasa_N_Ac.showAdAndStart(MainActivity.this, intent);


                  }
            });


            digitalLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                        Intent intent = new Intent(getApplicationContext(), com.bribetia.withsound2021.roundshape.MainActivity.class);
                        // Both roundshape tiles open the same activity and differ only in this
                        // extra; the values are plain strings, so their spelling has to match
                        // wherever they are read.
                        intent.putExtra("detectortype", "digital");
                        Pasa_N_Ac.showAdAndStart(MainActivity.this, intent);

                  }
            });

            graphLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                                Intent intent = new Intent(getApplicationContext(), com.bribetia.withsound2021.roundshape.MainActivity.class);
                                intent.putExtra("detectortype", "grapgh");
                              Pasa_N_Ac.showAdAndStart(MainActivity.this,intent);


                  }
            });
            // Same Intent as the compass image below, so both controls lead to TorchActivity,
            // which shows its compass view for any compassorcamera value other than camera.
            compassLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), TorchActivity.class);
                        intent.putExtra("detectortype", "digital");
                        intent.putExtra("compassorcamera", "compass");
                        Pasa_N_Ac.showAdAndStart(MainActivity.this,intent);

                  }
            });
            compassImage.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), TorchActivity.class);
                        intent.putExtra("detectortype", "digital");
                        intent.putExtra("compassorcamera", "compass");
                        Pasa_N_Ac.showAdAndStart(MainActivity.this,intent);
                  }
            });

      }

      @Override
      protected void onResume() {
            super.onResume();

            // Runs on every resume, so a new native ad is requested for the main screen each time
            // the activity comes back to the front.
            Pasa_N_Ac.loadNativeAd((LinearLayout) findViewById(R.id.nativeads), null);

      }

      // Shows the exit confirmation dialog with a native ad inside it
      private void showExitDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A view can have only one parent, and the reused dialog view stays attached to the
            // previous dialog's tree after that dialog closes; detaching it first lets setView
            // below take it again.
            if (view_for_dialog.getParent() != null) {
                  ((ViewGroup) view_for_dialog.getParent()).removeView(view_for_dialog);
            }

            // The dialog's container gets a fresh ad load each time the dialog is opened, before
            // the dialog is built.
            Pasa_N_Ac.loadNativeAd(native_adcontainer, null);


            builder.setView(view_for_dialog);
            AlertDialog dialog = builder.create();
            if (dialog.getWindow() != null) {
                  // A transparent window background leaves only the inflated layout's own
                  // background visible around the content.
                  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            TextView btn_positive = view_for_dialog.findViewById(R.id.btn_positive);
            TextView btn_negative = view_for_dialog.findViewById(R.id.btn_negative);
            // finishAffinity finishes this activity and those below it in the task that share its
            // affinity, not only this screen.
            btn_positive.setOnClickListener(view -> {
                  dialog.dismiss();
                  dialog.cancel();
                  finishAffinity();
            });

            // Staying closes the dialog and calls showAdAndStart with a null Intent, unlike the
            // tiles, which each pass one.
            btn_negative.setOnClickListener(view -> {
                  dialog.dismiss();
                  dialog.cancel();
                  Pasa_N_Ac.showAdAndStart(MainActivity.this,null);
            });

            // Touches outside do not close the dialog, but the back key still cancels it, because
            // setCancelable is left at its default.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
      }


}
