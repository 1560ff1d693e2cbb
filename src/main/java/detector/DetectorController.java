/*
 * Wires the magnetometer to the gauge, the graph and the beeper. start builds the renderer, the
 * themed graph, the sensor listener and the BeepPlayer, and it must run before resume, stop or
 * pauseRendering, which all use those objects. resume registers the listener with the stored
 * sensor delay, and each sensor event arrives in onSample and is passed to all three consumers.
 * stop releases the sensor and audio focus, while pauseRendering stops the renderer and frees the
 * beeper's sound pool.
 */
package detector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.SurfaceView;

import com.bribetia.withsound2021.R;

public class DetectorController implements SampleListener {
    private final Activity activity;
    private BeepPlayer beeper;
    private FieldGraph graph;
    private MagnetSensorListener listener;
    private GaugeRenderer renderer;
    private SensorManager sensorManager;

    public DetectorController(Activity activity) {
        this.activity = activity;
    }

    private void registerSensor() {
        // Unregistering first keeps a repeated resume from leaving the listener registered twice.
        if (listener != null) {
            sensorManager.unregisterListener(listener);
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // When there is no magnetometer, the alert is shown and the hint flag is still marked, so
        // the hint is recorded as shown in either case.
        if (sensor == null) {
            Alerts.show(5, activity);

            if (!SettingsStore.getInstance().isHintShown())
                markShown(false);
        } else if (!SettingsStore.getInstance().isHintShown())
            markShown(true);
        sensorManager.registerListener(listener, sensor, SettingsStore.getInstance().getSensorDelay());
    }

    private void markShown(boolean hasMagneticSensor) {
        try {
            SettingsStore.getInstance().setHintShown(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(listener);
    }

    @Override
    public void onSample(float loudness, float[] sample) {
        renderer.addSample(loudness);
        graph.addSample(sample, loudness);
        beeper.onSample(loudness);
    }

    public void start(SurfaceView surfaceView) {
        renderer = new GaugeRenderer(activity);

        // The theme index "layout2" in preferences "theams" defaults to "1" and picks the graph
        // background. GaugeRenderer reads the same key to choose its bitmaps.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("theams", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("layout2", "1");
        Log.e("TAG", "initSurfaceView: " + data);
        if (data.equals("0"))
            graph = new FieldGraph(activity, R.drawable.backgroundphoto);
        else if (data.equals("1"))
            graph = new FieldGraph(activity, R.drawable.backgroundphoto_1);
        else if (data.equals("2"))
            graph = new FieldGraph(activity, R.drawable.backgroundphoto_2);
        else if (data.equals("3"))
            graph = new FieldGraph(activity, R.drawable.backgroundphoto_33);
        else if (data.equals("4"))
            graph = new FieldGraph(activity, R.drawable.backgroundphoto_44);

        // The renderer sizes the surface and starts its draw thread from the surface callbacks,
        // not here.
        surfaceView.getHolder().addCallback(renderer);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        listener = new MagnetSensorListener();
        listener.setListener(this);
        beeper = new BeepPlayer(activity);
    }

    public void pauseRendering() {
        renderer.stop();
        beeper.release();
    }

    /**
     * Releases the sensor and audio focus; the renderer is stopped and the beeper's sounds are
     * freed separately through pauseRendering, when the screen is destroyed.
     */
    public void stop() {
        unregisterSensor();
        beeper.abandonFocus();
    }

    public void resume() {
        registerSensor();
    }
}
