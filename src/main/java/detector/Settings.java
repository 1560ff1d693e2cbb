/*
 * A plain settings record that SettingsStore reads and writes as a whole through Paper. The field
 * initializers are the defaults used when nothing has been stored.
 */
package detector;

import android.hardware.SensorManager;

class Settings {
    /**
     * getBeepThreshold returns this as the field strength a sample must exceed to beep.
     */
    public int sampleCount = 55;
    public BeepPlayer.BeepSound beepSound = BeepPlayer.BeepSound.BEEP;
    public final boolean[] axisFlags = new boolean[4];
    public FieldGraph.GraphMode graphMode = FieldGraph.GraphMode.MAGNETIC_FIELD_VECTORS;
    public FieldGraph.UpdateRate updateRate = FieldGraph.UpdateRate.NORMAL;
    public boolean hintShown = false;
    public boolean soundEnabled = true;
    public int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
}
