package theme;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Reads theme attributes; Material's MaterialAttributes does the work.
 */
public class AttrResolver {

    // The boolean the theme attribute holds, or defaultValue when the theme lacks it.
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }
}
