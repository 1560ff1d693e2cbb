/*
 * Hosts the Rajawali surface that shows a CompassRenderer and decides when that renderer receives
 * sensor events. onCreateView makes the view and renderer. onActivityCreated runs after it and
 * registers the sensors the first time. onResume registers again after a pause when pagerPosition
 * is 0, and onDestroy unregisters. The renderer drops its own registration in its onPause, and
 * sensorsRegistered, paused and the activity's hasStarted record which of these steps has
 * happened.
 */
package app.compass;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.simplemetaldetector.Main_Pager_Activity;

public class CompassSurfaceFragment extends Fragment {
    public CompassRenderer renderer;
    public boolean sensorsRegistered = false;
    public org.rajawali3d.view.SurfaceView surfaceView;
    public Main_Pager_Activity activity;
    public boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new org.rajawali3d.view.SurfaceView(getContext());
        surfaceView.setFrameRate(60.0);

        // Set RENDERMODE to WHEN_DIRTY
        surfaceView.setRenderMode(org.rajawali3d.view.ISurface.RENDERMODE_WHEN_DIRTY);

        renderer = new CompassRenderer(getContext());
        surfaceView.setSurfaceRenderer(renderer);
        // empty_layout serves only as a parent for the surface; attachToRoot is false because the
        // fragment manager attaches the returned view.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.empty_layout, container, false);
        viewGroup.addView(surfaceView);
        return viewGroup;
    }

    @Override
    public void onPause() {
        paused = true;
        // Asks that the GL context, with the loaded model and textures, be kept while the surface
        // is paused.
        surfaceView.setPreserveEGLContextOnPause(true);
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // False on the first resume, where onActivityCreated has already registered.
        if (paused) {
            // The renderer's pause unregistered it, so the page listens again while it shows.
            if (activity.pagerPosition == 0) {
                registerSensors();
            }
        }
        surfaceView.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        unregisterSensors();
        super.onDestroy();
    }

    public void registerSensors() {
        // Needs the renderer created in onCreateView.
        renderer.sensorManager.registerListener(renderer, renderer.accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        renderer.sensorManager.registerListener(renderer, renderer.magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorsRegistered = true;
        // Marks the activity so later onActivityCreated calls skip registration.
        activity.hasStarted = true;
    }

    public void unregisterSensors() {
        // Does nothing before onCreateView has created the renderer.
        if (renderer != null && renderer.sensorManager != null) {
            renderer.sensorManager.unregisterListener(renderer);
            sensorsRegistered = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (Main_Pager_Activity) getActivity();
        // Registers once per activity: a fragment created after hasStarted is set skips
        // registration here.
        if (!sensorsRegistered && !activity.hasStarted) {
            registerSensors();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (Main_Pager_Activity) context;
    }
}
