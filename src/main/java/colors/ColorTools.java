package colors;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

/**
 * Colour helpers; Material's MaterialColors does the work.
 */
public class ColorTools {

    // The colour the theme attribute holds, or defaultColor when the theme lacks it.
    public static int resolveColor(Context context, int attr, int defaultColor) {
        return MaterialColors.getColor(context, attr, defaultColor);
    }

    // Lays overlay, with its alpha scaled by alpha, over background.
    public static int blend(int background, int overlay, float alpha) {
        return MaterialColors.layer(background, overlay, alpha);
    }

    // Lays overlay over background at overlay's own alpha.
    public static int composite(int background, int overlay) {
        return MaterialColors.layer(background, overlay);
    }
}
