package h4;

import android.content.Context;

/**
 * Stand-in for the map service's initialiser (Google Maps), which can't run here: the stand-in
 * map needs no set-up, so it only checks its context and answers success (0).
 */
public class d_2 {

    public static synchronized int a(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0;
    }
}
