package query;

/**
 * A single-place lookup handed to LocationClient.request; the client and provider classes read it.
 */
public class LocationQuery {
}
