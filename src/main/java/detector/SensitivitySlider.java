/*
 * Turns horizontal touches on a view into a sensitivity value of 0..100 and slides the thumb image
 * along the background to match. Each touch maps the finger's x, measured from the track's left
 * edge and the thumb's centre, onto the background width less the thumb width. setValue clamps the
 * value, stores it in Settings.sensitivity and moves the thumb. A layout change places the thumb
 * again, because the widths stay zero until the views are laid out.
 */
package detector;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.standardtype.Settings;

/**
 * The sensitivity slider of the standard detector: dragging along sliderBg moves centerImg and
 * sets a value of 0..100 (50 leaves the field unscaled), kept in Settings.sensitivity.
 */
public class SensitivitySlider {
    public static final int MAX = 100;
    private final View sliderBg;
    private final View centerImg;
    private int value;

    @SuppressLint("ClickableViewAccessibility")
    public SensitivitySlider(View view) {
        sliderBg = view.findViewById(R.id.sliderBg);
        centerImg = view.findViewById(R.id.centerImg);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This is the travel of the thumb's left edge. While it is zero or less, as before
                // layout, the touch is consumed but changes nothing.
                int track = sliderBg.getWidth() - centerImg.getWidth();
                if (track > 0) {
                    // With sliderBg at left 0 and 300 wide, and a thumb 60 wide, track is 240. A
                    // touch at x 150 gives 120, and round(120*100/240) is 50. Touches past either
                    // end are clamped in setValue.
                    float x = event.getX() - sliderBg.getLeft() - centerImg.getWidth() / 2f;
                    setValue(Math.round(x * MAX / track));
                }
                // Returning true keeps the rest of the gesture's move events coming to this
                // listener.
                return true;
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeThumb();
            }
        });
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(MAX, value));
        // Only the shared static is set here; nothing is written to SharedPreferences until
        // Settings.save runs.
        Settings.sensitivity = this.value;
        placeThumb();
    }

    private void placeThumb() {
        int track = sliderBg.getWidth() - centerImg.getWidth();
        // The thumb's left edge sits at sliderBg's left plus value percent of the track, so 50 on
        // a 240 px track is 120 px in. The float division keeps fractional offsets.
        centerImg.setTranslationX(sliderBg.getLeft() + Math.max(track, 0) * value / (float) MAX);
    }
}
