package detector;

import android.view.View;

import com.bribetia.withsound2021.R;

/**
 * The five-step depth indicator of the standard detector: the first steps of depth_0..depth_4 are
 * lit through their selected state.
 */
public class DepthIndicator {
    private static final int[] STEP_IDS = {
            R.id.depth_0, R.id.depth_1, R.id.depth_2, R.id.depth_3, R.id.depth_4};
    private final View[] steps = new View[STEP_IDS.length];

    public DepthIndicator(View view) {
        for (int i = 0; i < STEP_IDS.length; i++) {
            steps[i] = view.findViewById(STEP_IDS[i]);
        }
    }

    public void setLevel(int level) {
        for (int i = 0; i < steps.length; i++) {
            steps[i].setSelected(i < level);
        }
    }
}
