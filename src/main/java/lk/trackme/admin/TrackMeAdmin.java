/*
 * Application subclass that, once onCreate has run, serves the whole process through getInstance
 * and gives out the database helper, the saved API key and the phone's IMEI. getInstance and
 * getDatabaseBackend return null until onCreate has run.
 */
package lk.trackme.admin;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import timber.log.Timber;

public class TrackMeAdmin extends Application {

    /**
     * The admin's API key in the default preferences, as signing in leaves it.
     */
    public static final String PREF_API_KEY = "trackme_api_key";

    private static TrackMeAdmin instance;

    private DatabaseBackend databaseBackend;

    public static TrackMeAdmin getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        databaseBackend = new DatabaseBackend(this);
        // Timber drops log calls until a tree is planted; DebugTree sends them to Logcat.
        Timber.plant(new Timber.DebugTree());
    }

    /**
     * Needs READ_PHONE_STATE.
     */
    public String getIMEI() {
        return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public String getTrackmeApiKey() {
        // Gives an empty string, not null, when no key is saved, as before sign-in.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_API_KEY, "");
    }

    public DatabaseBackend getDatabaseBackend() {
        return databaseBackend;
    }
}
