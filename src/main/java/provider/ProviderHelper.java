package provider;

/**
 * An optional helper of a PlaceProvider, created by class name from ProviderConfig.
 */
public interface ProviderHelper {
}
