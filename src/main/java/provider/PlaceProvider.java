package provider;

import location.client.Settings;

/**
 * Base of the providers LocationClient.Builder creates by class name (a public no-argument
 * constructor is needed); subclasses look places up using the settings and helper set here.
 */
public abstract class PlaceProvider {
    protected Settings settings;
    protected ProviderHelper helper;

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setHelper(ProviderHelper helper) {
        this.helper = helper;
    }
}
