package detector;

import android.view.View;

import com.bribetia.withsound2021.R;

/**
 * The five-step depth indicator of the standard detector: the first steps of depth_0..depth_4 are
 * lit through their selected state, as the level bar lights its steps.
 */
public class DepthIndicator extends MagneticMeasures {
    private static final int[] STEP_IDS = {
            R.id.depth_0, R.id.depth_1, R.id.depth_2, R.id.depth_3, R.id.depth_4};

    public DepthIndicator(View view) {
        super(view, STEP_IDS);
    }
}
