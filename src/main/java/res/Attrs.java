package res;

import com.bribetia.withsound2021.R;

/**
 * Theme attributes ContrastAdjuster reads.
 */
public class Attrs {
    public static final int overlayEnabled = R.attr.elevationOverlayEnabled;
    // The colour blended over the base colour as the amount grows.
    public static final int textColor = R.attr.elevationOverlayColor;
    // The colour laid faintly on top once any blending happens (res/values/parts.xml).
    public static final int overlayColor = R.attr.elevationOverlayAccentColor;
    // The only colour ContrastAdjuster changes.
    public static final int baseColor = R.attr.colorSurface;
}
