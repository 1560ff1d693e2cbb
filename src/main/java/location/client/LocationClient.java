/*
 * Base class for clients that turn device location updates into place lookups through a
 * PlaceProvider. Builder creates the provider and its optional helper by reflection from a
 * ProviderConfig. It then creates the client subclass the same way and injects the context, the
 * provider and the settings, in that order. The built-in LocationListener hands every location
 * change to the subclass's handleLocation together with the current listCallback.
 */
package location.client;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import exception.ClientCreationException;
import place.Place;
import provider.PlaceProvider;
import provider.ProviderConfig;
import provider.ProviderHelper;
import query.LocationQuery;

abstract public class LocationClient {
    protected PlaceProvider provider;
    protected Context context;
    protected ListCallback listCallback;
    protected LocationListener locationListener;

    public LocationClient() {
        this.locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // listCallback is read on each update, so a callback assigned after construction
                // is still used.
                LocationClient.this.handleLocation(location, LocationClient.this.listCallback);
            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
    }

    public void setContext(Context c) {
        this.context = c;

    }

    protected abstract void handleLocation(Location location, ListCallback callback);

    abstract public void request(LocationQuery query, SuccessCallback placeCallback);

    public void setProvider(PlaceProvider provider) {
        this.provider = provider;
    }

    public void applySettings(Settings s) {
        // setProvider must run first; with no provider this throws NullPointerException.
        provider.setSettings(s);
    }

    final static public class Builder {
        private Context context;
        private ProviderConfig providerConfig;
        private Settings settings;
        private Class clientClass;

        // Instantiates the provider and its optional helper by class name.
        private static PlaceProvider createProvider(ProviderConfig config, Settings settings) throws ClientCreationException {
            try {
                // Class.newInstance needs an accessible no-argument constructor. A class that is
                // not a PlaceProvider fails with ClassCastException, which this method does not
                // catch.
                PlaceProvider provider = (PlaceProvider)Class.forName(config.getProviderClassName()).newInstance();
                // Settings are applied here only when present; build applies them again through
                // applySettings, which passes them to the provider even when they are null.
                if (settings != null)
                    provider.setSettings(settings);
                if (config.getHelperClassName() != null)
                    provider.setHelper((ProviderHelper)Class.forName(config.getHelperClassName()).newInstance());

                return provider;
            } catch (ClassNotFoundException e) {
                // Each reflective failure prints its stack trace and then surfaces as a
                // ClientCreationException.
                e.printStackTrace();
                throw new ClientCreationException();
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new ClientCreationException();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new ClientCreationException();
            }
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public LocationClient build() throws ClientCreationException {
            // The provider is created before the client, so a bad provider config fails the build
            // before any client exists. providerConfig and clientClass must both be set, or this
            // throws NullPointerException.
            PlaceProvider provider = createProvider(this.providerConfig, this.settings);

            try {
                LocationClient client = (LocationClient)clientClass.newInstance();
                // dependency injection
                client.setContext(this.context);
                Log.d("SwA", "Client [" + client + "]");
                client.setProvider(provider);
                // apply settings
                client.applySettings(this.settings);

                return client;
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new ClientCreationException();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new ClientCreationException();
            }
        }

        public Builder withSettings(Settings settings) {
            this.settings = settings;
            return this;
        }

        public Builder withClientClass(Class cls) {
            this.clientClass = cls;
            return this;
        }

        public Builder withProviderConfig(ProviderConfig pc) {
            this.providerConfig = pc;
            return this;
        }

    }
    public interface ErrorCallback {
        void onError(Throwable t);
    }
    public interface ListCallback extends ErrorCallback {
        void onList(List<Object> l);
    }

    public interface SuccessCallback extends ErrorCallback {
        void onSuccess(Place place);
    }
}
