/*
 * Checks LocationClient.Builder. It creates the client class and the provider and helper classes
 * named in ProviderConfig. It gives the client the context and gives the provider the settings and
 * the helper. A fix passed to the client's locationListener goes through handleLocation to
 * listCallback. A provider name that names no class fails with ClientCreationException. A null
 * helper name leaves the provider without a helper.
 */
package location.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import exception.ClientCreationException;
import provider.PlaceProvider;
import provider.ProviderConfig;
import provider.ProviderHelper;
import query.LocationQuery;

@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {

    // The caller's classes, handed to the builder by class.
    public static class FixClient extends LocationClient {
        @Override
        protected void handleLocation(Location location, ListCallback callback) {
            List<Object> places = new ArrayList<>();
            places.add(location);
            callback.onList(places);
        }

        @Override
        public void request(LocationQuery query, SuccessCallback placeCallback) {
        }
    }

    public static class NamedProvider extends PlaceProvider {
        /**
         * Accessors that let the test see the settings and helper the builder put into the
         * provider.
         */
        Settings settings() { return settings; }
        ProviderHelper helper() { return helper; }
    }

    public static class NamedHelper implements ProviderHelper {
    }

    /**
     * Classes are passed by getName(), the binary name with '$' for nested classes, which is the
     * form Class.forName accepts. A null helper class becomes a null helper name.
     */
    private static LocationClient build(Class<?> provider, Class<?> helper, Settings settings) throws ClientCreationException {
        return new LocationClient.Builder().withContext(RuntimeEnvironment.getApplication()).withSettings(settings)
                .withClientClass(FixClient.class).withProviderConfig(new ProviderConfig(provider.getName(),
                        helper == null ? null : helper.getName())).build();
    }

    @Test
    public void builderMakesTheNamedClientAndFixesReachTheListCallback() throws Exception {
        Settings settings = new Settings();
        LocationClient client = build(NamedProvider.class, NamedHelper.class, settings);
        assertSame(FixClient.class, client.getClass());
        assertSame(RuntimeEnvironment.getApplication(), client.context);
        assertSame(NamedProvider.class, client.provider.getClass());
        assertSame(settings, ((NamedProvider) client.provider).settings());
        assertSame(NamedHelper.class, ((NamedProvider) client.provider).helper().getClass());

        final List<Object> received = new ArrayList<>();
        // Set directly after build, so the test's callback receives the list.
        client.listCallback = new LocationClient.ListCallback() {
            public void onList(List<Object> l) { received.addAll(l); }
            public void onError(Throwable t) { fail(t.toString()); }
        };
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        // The listener is called by hand; no LocationManager updates are needed. Latitude 48.2
        // must come back as the first list element.
        client.locationListener.onLocationChanged(fix);
        assertEquals(48.2, ((Location) received.get(0)).getLatitude(), 1e-9);
    }

    @Test
    public void badProviderClassGivesClientCreationException() throws Exception {
        try {
            // Given no context or settings, with "provider.Missing" naming no class. The failure
            // must surface as ClientCreationException.
            new LocationClient.Builder().withClientClass(FixClient.class)
                    .withProviderConfig(new ProviderConfig("provider.Missing", null)).build();
            fail();
        } catch (ClientCreationException expected) {
        }
        // A null helper name and null settings still build a client, and the provider's helper
        // stays null.
        assertNull(((NamedProvider) build(NamedProvider.class, null, null).provider).helper());
    }
}
