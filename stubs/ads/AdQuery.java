package ads;

/**
 * Stand-in for the ad service's ad request (Google Mobile Ads), which can't run here.
 */
public class AdQuery {

    public static class Builder {

        public AdQuery build() {
            return new AdQuery();
        }
    }
}
