package r2;

/**
 * Stand-in for the ad service's ad request (Google Mobile Ads), which can't run here. It carries
 * nothing; the stand-in loads never fill.
 */
public class f_2 {

    protected f_2() {
    }

    /**
     * The request as the loaders take it.
     */
    public f_2 a() {
        return this;
    }

    /**
     * Builder of a request.
     */
    public static class a_2 {

        public f_2 c() {
            return new f_2();
        }
    }
}
