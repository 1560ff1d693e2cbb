package r2;

/**
 * Stand-in for the ad service's full-screen content callback (Google Mobile Ads), which can't run
 * here: a() clicked, b() dismissed, c(a_2) failed to show, d() impression, e() shown.
 */
public abstract class l_2 {

    public void a() {
    }

    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void d() {
    }

    public void e() {
    }
}
