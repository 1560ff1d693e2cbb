package ads;

import r2.m_2;

/**
 * Stand-in for the ad service's interstitial load callback (Google Mobile Ads), which can't run
 * here: a(m_2) failed, b(a_2) loaded.
 */
public abstract class b_2 {

    public void a(m_2 loadAdError) {
    }

    public void b(a_2 ad) {
    }
}
