package provider;

/**
 * Names the PlaceProvider class LocationClient.Builder creates and its optional ProviderHelper
 * class (null for none).
 */
public class ProviderConfig {
    private final String providerClassName;
    private final String helperClassName;

    public ProviderConfig(String providerClassName, String helperClassName) {
        this.providerClassName = providerClassName;
        this.helperClassName = helperClassName;
    }

    public String getProviderClassName() {
        return providerClassName;
    }

    public String getHelperClassName() {
        return helperClassName;
    }
}
