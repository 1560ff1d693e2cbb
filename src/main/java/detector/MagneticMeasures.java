package detector;

import android.view.View;

import com.bribetia.withsound2021.R;

/**
 * The level bar of the standard detector: the first steps of magnetic_0..magnetic_18 are lit
 * through their selected state.
 */
public class MagneticMeasures {
    private static final int[] STEP_IDS = {
            R.id.magnetic_0, R.id.magnetic_1, R.id.magnetic_2, R.id.magnetic_3, R.id.magnetic_4,
            R.id.magnetic_5, R.id.magnetic_6, R.id.magnetic_7, R.id.magnetic_8, R.id.magnetic_9,
            R.id.magnetic_10, R.id.magnetic_11, R.id.magnetic_12, R.id.magnetic_13, R.id.magnetic_14,
            R.id.magnetic_15, R.id.magnetic_16, R.id.magnetic_17, R.id.magnetic_18};
    private final View[] steps;

    public MagneticMeasures(View view) {
        this(view, STEP_IDS);
    }

    /**
     * A bar over other step views, lit the same way (DepthIndicator).
     */
    protected MagneticMeasures(View view, int[] stepIds) {
        steps = new View[stepIds.length];
        for (int i = 0; i < stepIds.length; i++) {
            steps[i] = view.findViewById(stepIds[i]);
        }
    }

    /**
     * Lights as many steps as the level says; a level past the last step lights them all.
     */
    public void setLevel(int level) {
        for (int i = 0; i < steps.length; i++) {
            steps[i].setSelected(i < level);
        }
    }
}
