/*
 * A SurfaceView shows a live preview from a legacy android.hardware.Camera, rotated 90 degrees for
 * portrait display. It registers itself as its holder's callback, binds the camera to the surface
 * when the surface is created and restarts the preview whenever the surface changes. setCamera
 * swaps in another camera and forces that restart at once.
 */
package compass;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        holder = getHolder();
        this.camera = camera;
        this.camera.setDisplayOrientation(90);
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        this.camera.setDisplayOrientation(90);
        // The arguments are ignored, because surfaceChanged uses the stored holder and returns
        // early if no surface exists yet.
        surfaceChanged(null, 1, 0, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            this.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d("ERROR", "Camera error on surfaceCreated " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder.getSurface() == null) {
           return;
        }

        // Any error from stopping is ignored so that the preview is still rebound and restarted
        // below.
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();

        } catch (IOException e) {
            Log.d("ERROR", "Camera error on surfaceChanged " + e.getMessage());
        }

    }
}
