package billing;

import android.app.Activity;

/**
 * Stand-in for the store's billing service (Google Play billing), which can't run here. Every
 * purchase is answered unpaid unless a test sets paid.
 */
public class Billing {

    /**
     * The answer each purchase gets; only tests set it.
     */
    public static boolean paid = false;

    public interface Listener {
        void onResult(boolean paid);
    }

    public static void purchase(Activity activity, String productId, Listener listener) {
        listener.onResult(paid);
    }
}
