/*
 * A lazily created singleton over the persisted Settings. The first getInstance loads the record
 * from Paper under "settingsMetalDetector", falling back to a fresh Settings with its defaults.
 * Getters read only the in-memory copy, and each setter writes the whole record back at once.
 */
package detector;

import io.paperdb.Paper;

public class SettingsStore {
    private static SettingsStore instance;
    private Settings settings;

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
            instance.load();
        }
        return instance;
    }

    private void load() {
        settings = Paper.book().read("settingsMetalDetector", new Settings());
    }

    private void save() {
        Paper.book().write("settingsMetalDetector", settings);
    }

    public int getBeepThreshold() {
        return settings.sampleCount;
    }

    public int getBeepResId() {
        return settings.beepSound.resId;
    }

    public FieldGraph.GraphMode getGraphMode() {
        return settings.graphMode;
    }

    public long getUpdateIntervalMs() {
        return settings.updateRate.intervalMs;
    }

    public int getSensorDelay() {
        return settings.sensorDelay;
    }

    public boolean isHintShown() {
        return settings.hintShown;
    }

    public boolean isSoundEnabled() {
        return settings.soundEnabled;
    }

    public void setHintShown(boolean shown) {
        settings.hintShown = shown;
        save();
    }

    public void setSoundEnabled(boolean enabled) {
        settings.soundEnabled = enabled;
        save();
    }
}
