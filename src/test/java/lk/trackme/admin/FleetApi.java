package lk.trackme.admin;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UncheckedIOException;

import fleetapi.FleetApiServer;

/**
 * The API stand-in shared by the tests. api.url is set before APIRequestService first reads it.
 */
public final class FleetApi {

    public static final String KEY = "admin-key";
    public static final String ADMIN_EMAIL = "admin@fleet.test";
    public static final FleetApiServer SERVER = start();

    private static FleetApiServer start() {
        try {
            FleetApiServer server = new FleetApiServer(KEY, ADMIN_EMAIL);
            System.setProperty("api.url", server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Keeps the key as a signed-in admin has it.
     */
    public static void signIn(String key) {
        PreferenceManager.getDefaultSharedPreferences(TrackMeAdmin.getInstance()).edit()
                .putString(TrackMeAdmin.PREF_API_KEY, key).commit();
    }
}
