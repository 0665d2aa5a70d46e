package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Booleans that hold for a limited time, kept in the default shared preferences. Each value is
 * stored with the moment it runs out; after that getBoolean gives the default again.
 */
public class SharedPrefs {

    private static final String EXPIRY_SUFFIX = "_expires_at";

    private static SharedPrefs instance;

    private final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (System.currentTimeMillis() >= preferences.getLong(key + EXPIRY_SUFFIX, Long.MAX_VALUE)) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Stores the value for the given number of minutes.
     */
    public void putBoolean(String key, boolean value, int minutes) {
        preferences.edit()
                .putBoolean(key, value)
                .putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + minutes * 60L * 1000L)
                .apply();
    }
}
