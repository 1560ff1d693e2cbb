package resources;

import android.content.Context;
import android.content.res.TypedArray;

import com.google.android.material.resources.MaterialResources;

/**
 * Reads dimensions from styled attributes; Material's MaterialResources does the work.
 */
public class DimensionResolver {

    // The dimension at index in pixels, following a theme attribute reference; defaultValue when
    // neither is there.
    public static int getDimensionPixelSize(Context context, TypedArray attributes, int index, int defaultValue) {
        return MaterialResources.getDimensionPixelSize(context, attributes, index, defaultValue);
    }
}
