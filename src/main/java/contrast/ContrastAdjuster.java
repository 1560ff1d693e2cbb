/*
 * Tints a surface colour with an elevation overlay whose strength grows logarithmically with an
 * amount scaled by screen density. The context constructor reads the enabled flag, the overlay,
 * accent and surface colours and the density from the Material theme. maybeApply and adjust change
 * only colours matching the surface colour, and only when enabled, returning all others unchanged.
 */
package contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ContrastAdjuster {
    private final int baseColor;
    private final int elevationOverlayColor;
    private final float scale;
    private final int accentColor;
    /**
     * Math.round(5.1) yields 5, the alpha given to the accent color.
     */
    private static final int ACCENT_ALPHA = (int) Math.round(5.1);
    private final boolean enabled;

    public ContrastAdjuster(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density
        );
    }

    private boolean isBaseColor(int color) {
        // Alpha is forced to 255 before comparing, so translucent variants of an opaque baseColor
        // also count as matches.
        return ColorUtils.setAlphaComponent(color, 255) == baseColor;
    }

    public float computeAlpha(float amount) {
        // A non-positive scale or amount gives no overlay, which also avoids dividing by zero.
        if (scale <= 0.0f || amount <= 0.0f) {
            return 0.0f;
        }

        // Example: with scale 2 and amount 2, log1p(1) ≈ 0.693, so 2 + 4.5 × 0.693 ≈ 5.12, divided
        // by 100 gives an alpha of about 0.051; the result is capped at 1.
        return Math.min(((2.0f + (4.5f * ((float) Math.log1p(amount / scale)))) / 100.0f), 1.0f);
    }

    public int applyScrim(int color, float amount) {
        float alpha = computeAlpha(amount);
        // The input alpha is saved and restored at the end, so blending works on an opaque colour
        // while the caller's translucency is kept.
        int originalAlpha = Color.alpha(color);
        int opaqueColor = ColorUtils.setAlphaComponent(color, 255);
        int blended = MaterialColors.layer(opaqueColor, elevationOverlayColor, alpha);
        // The accent is layered on only when some overlay was applied and an accent colour is set.
        if (alpha > 0.0f && accentColor != 0) {
            blended = MaterialColors.layer(blended, ColorUtils.setAlphaComponent(accentColor, ACCENT_ALPHA));
        }
        return ColorUtils.setAlphaComponent(blended, originalAlpha);
    }

    public int maybeApply(int color, float amount) {
        return (!enabled || !isBaseColor(color)) ? color : applyScrim(color, amount);
    }

    public ContrastAdjuster(boolean enabled, int elevationOverlayColor, int accentColor, int baseColor, float scale) {
        this.enabled = enabled;
        this.elevationOverlayColor = elevationOverlayColor;
        this.accentColor = accentColor;
        this.baseColor = baseColor;
        this.scale = scale;
    }

    public int adjust(float amount) {
        return maybeApply(baseColor, amount);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
