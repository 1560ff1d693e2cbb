/*
 * A lazily created shared helper holds the app's display settings (true north, metric units,
 * coordinate format) and offers URL opening, email sending, toasts, dp-to-pixel conversion and
 * saving of settings. Most operations use the application context from Pasa_N_Ac.getAppContext(),
 * so that context must be available before they are called. saveSettings writes the three public
 * setting fields to a private SharedPreferences file named by PREFS_NAME.
 */
package compass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Patterns;
import android.widget.Toast;

import com.bribetia.withsound2021.standardtype.adhelper.Pasa_N_Ac;

public class AppHelper {
    private static AppHelper appHelper;
    private Toast toast;

    String appName = "Compass Military";
    static String PREFS_NAME = "CompassMilitary";
    int orientation = 0;
    int displayMode = 0;
    public int coordFormat;
    public  boolean isTrueNorth;
    public  boolean isMetric;

    private AppHelper() {

    }

    public boolean isValidUrl(CharSequence url) {
        if (url == null) return false;
        return Patterns.WEB_URL.matcher(url).matches();
    }



    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static AppHelper getInstance() {
        if(appHelper == null) {
            appHelper = new AppHelper();
        }
        return appHelper;
    }



    public void openUrl(Activity context, CharSequence url) {
        if(isValidUrl(url)) {
            String urlString = url.toString();
            if(!urlString.startsWith("https://") && !urlString.startsWith("http://")) {
                urlString = "http://" + urlString;
            }
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            // If the link cannot be launched, for example because no app handles it, the exception
            // is ignored and nothing is shown.
            try {
                context.startActivity(webIntent);
            } catch(Exception ex) {
            }
        }
    }

    /**
     * Multiplies by the screen density factor; at density 2.0, 16 dp gives 32 px.
     */
    public float dpToPx(float dp) {
        return dp * Pasa_N_Ac.getAppContext().getResources().getDisplayMetrics().density;
    }


    public void saveSettings() {
        Context context = Pasa_N_Ac.getAppContext();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isTrueNorth", isTrueNorth);
        editor.putBoolean("isMetric", isMetric);
        // The coordinate format is stored under the key "cordType", which differs from the field
        // name, so any reader must use that key.
        editor.putInt("cordType", coordFormat);

        // apply() writes asynchronously, so the method returns before the values reach storage.
        editor.apply();
    }


    public void sendEmail(Activity context, String message, String subject, String email) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, message);
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The message/rfc822 type limits the targets to email apps; if none exists, startActivity
        // throws and the toast below is shown instead.
        send.setType("message/rfc822");
        try {
            context.startActivity(send);
        } catch (Exception e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_LONG).show();

        }

    }

    public void showToast(String message) {
        // Null or empty messages show nothing.
        if(message == null || message.length() == 0) {
            return;
        }

        // One toast is kept and reused, so a new message replaces the text of the current toast
        // instead of queuing another.
        if(this.toast == null) {
            this.toast = new Toast(Pasa_N_Ac.getAppContext());
        }
        try {
            // Throws when the toast has no view yet, which falls back to a fresh toast
            this.toast.getView().isShown();
            this.toast.setText(message);

        } catch (Exception e) {
            // Builds a fresh toast with the message and caches it for later calls.
            this.toast = Toast.makeText(Pasa_N_Ac.getAppContext(), message, Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }
}
