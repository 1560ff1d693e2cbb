/*
 * Averages the last five pushed values in a ring buffer. Before five values have arrived, it
 * averages only those pushed so far, so 10 then 20 gives 15.
 */
package detector;

public class MovingAverage {
    private float average = 0f;
    private boolean filled;
    private int index = 0;
    private final float[] samples;
    private final int size;

    public MovingAverage() {
        this.size = 5;
        this.samples = new float[5];
    }

    private void recalculate() {
        // count is the number pushed so far until the buffer wraps, and 5 after that.
        int count = filled ? this.size : index;
        if (count == 1) {
            average = samples[0];
            return;
        }

        float sum = 0f;
        for (int i = 0; i < count; i++) {
            sum += samples[i];
        }
        average = sum / count;
    }

    public float getAverage() {
        return average;
    }

    public void push(float sample) {
        samples[index] = sample;
        // The index wraps to 0 after slot 4, and filled stays true from then on.
        if (index == size-1) {
            index = 0;
            filled = true;
        } else {
            index += 1;
        }
        recalculate();
    }
}
