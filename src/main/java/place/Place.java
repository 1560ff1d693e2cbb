package place;

/**
 * A place a LocationClient finds for a query; the client and provider classes fill it in.
 */
public class Place {
}
