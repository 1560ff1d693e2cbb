package detector;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.bribetia.withsound2021.R;

/**
 * Alerts of the detector screens, chosen by number.
 */
public class Alerts {
    /**
     * 5 tells the user that the device has no magnetic field sensor.
     */
    public static void show(int id, Activity activity) {
        if (id == 5) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.round_no_sensor_title)
                    .setMessage(R.string.round_no_sensor_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
