package r2;

/**
 * Stand-in for the ad service's load error (Google Mobile Ads), which can't run here.
 */
public class m_2 extends a_2 {

    public m_2(int code, String message) {
        super(code, message);
    }
}
