/*
 * Starts MainActivity with camera permission and takes the CameraPreview that is the first child
 * of the cameraFrame layout. It reads the preview's private camera and checks that it is turned 90
 * degrees. It checks that creating the surface attaches the preview display. A pause and resume
 * must release that camera and open a new one, also at 90 degrees.
 */
package compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;


import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.metalwithcamera.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Test
    public void mapScreenShowsRearCameraOnPreviewSurfaceAndSwapsItOnResume() {
        // Granted before setup(), because the camera is read from the preview straight after the
        // activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CameraPreview preview = (CameraPreview) ((FrameLayout) controller.get().findViewById(R.id.cameraFrame)).getChildAt(0);
        // Read by reflection through the field name "camera", so renaming that field breaks this
        // test.
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback is told of one by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        controller.pause().resume();
        assertTrue(shadowOf(camera).isReleased());
        // Read again after resume, because the released camera is replaced by a new one.
        Camera reopened = ReflectionHelpers.getField(preview, "camera");
        assertEquals(90, shadowOf(reopened).getDisplayOrientation());
    }
}
