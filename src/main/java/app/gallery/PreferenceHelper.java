package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * Process-wide singleton over one SharedPreferences file named "<package>_preferences".
 */
public class PreferenceHelper {

    /*
     * Contains and provides the preferences for the application
     */
    private static SharedPreferences preferences;

    // Hold a instance of the class for singleton use
    private static PreferenceHelper instance = null;

    /*
     * The constructor for PreferenceHelper. Never use it directly, use
     * getInstance method instead.
     */
    private PreferenceHelper(@NonNull Context context) {
        super();
        // The preferences are loaded once with the application context, so later contexts are
        // ignored.
        if (preferences == null) {
            preferences = context
                    .getApplicationContext().getSharedPreferences(
                            context.getPackageName() + "_preferences",
                            Context.MODE_PRIVATE);
        }
    }

    /*
     * Get the singleton instance of the PreferenceHelper.
     */
    public static PreferenceHelper getInstance(@NonNull Context context) {
        // Not synchronized; concurrent first calls may create more than one instance, all sharing
        // the same static preferences.
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    // ------------------------Boolean Preferences--------------

    /*
     * The Boolean Methods for Preferences
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
