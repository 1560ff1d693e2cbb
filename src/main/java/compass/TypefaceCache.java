/*
 * Caches typefaces loaded from the app's "fonts/" asset folder by file name, so each font is
 * created once and shared; all lookups are serialised on the cache table.
 */
package compass;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String,Typeface> typefaceCache = new Hashtable<>();

    public static Typeface loadTypeface(Context context, String fontName) {
        // Null check
        if(fontName == null || fontName.length() == 0) {
            return null;
        }

        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontName)) {
                try {
                    // Load typeface
                    Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                    // Add font to cache
                    typefaceCache.put(fontName, t);
                } catch (Exception e) {
                    Log.e("Info", "Could not get typeface '" + fontName + "' because " + e.getMessage());
                }
            }
            // A failed load stores nothing, so this returns null, and the next call for that name
            // tries to load it again.
            return typefaceCache.get(fontName);
        }
    }
}
