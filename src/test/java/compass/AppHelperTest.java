/*
 * Checks the AppHelper singleton on a bare Robolectric activity. With no email app, sendEmail
 * shows a toast and starts nothing. openUrl adds a scheme to bare addresses and starts nothing for
 * text that is not a URL. saveSettings writes the public fields into the "CompassMilitary"
 * preferences, and showToast skips empty text. Both tests use the instance from getInstance().
 */
package compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void emailWithoutAClientShowsTheToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, an intent that no activity can handle makes the start fail,
        // as on a device with no email app. Without this line Robolectric would record the intent
        // and the toast path would never run.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppHelper helper = AppHelper.getInstance();

        helper.sendEmail(activity, "Found it", "Report", "me@example.com");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void urlGetsASchemeSettingsAreSavedAndToastsShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper helper = AppHelper.getInstance();
        helper.openUrl(activity, "example.com/help");
        assertEquals("http://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
        helper.openUrl(activity, "not a url");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The fields are set directly and saveSettings reads them. The format is stored under the
        // key "cordType", exactly as spelled.
        helper.isMetric = true;
        helper.coordFormat = 2;
        helper.saveSettings();
        SharedPreferences prefs = activity.getSharedPreferences("CompassMilitary", 0);
        assertEquals(true, prefs.getBoolean("isMetric", false));
        assertEquals(2, prefs.getInt("cordType", 0));

        helper.showToast("Saved");
        // Empty text shows no toast: the count stays 1 and the latest text is still "Saved".
        helper.showToast("");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
