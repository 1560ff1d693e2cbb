/*
 * Receives each magnetometer reading as a magnitude plus its raw per-axis values.
 */
package detector;

interface SampleListener {
    void onSample(float loudness, float[] sample);
}
