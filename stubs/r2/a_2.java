package r2;

/**
 * Stand-in for the ad service's ad error (Google Mobile Ads), which can't run here.
 */
public class a_2 {

    /**
     * The service's code for a request that found no ad.
     */
    public static final int NO_FILL = 3;

    public final int code;
    public final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
