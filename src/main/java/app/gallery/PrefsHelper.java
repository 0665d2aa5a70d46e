/*
 * Static getters and setters for two values in the default shared preferences: the time text of
 * the last finished scan and a boolean five-star flag.
 */
package app.gallery;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Small values kept in the default shared preferences.
 */
public class PrefsHelper {

    private static final String KEY_LAST_SCAN_FINISH_TIME = "last_scan_finish_time";
    private static final String KEY_HAS_VOTE_FIVE_STAR = "has_vote_five_star";

    private PrefsHelper() {
    }

    /**
     * The time text of the last finished scan, or null when no scan has finished yet.
     */
    public static String getLastScanFinishTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LAST_SCAN_FINISH_TIME, null);
    }

    public static void setLastScanFinishTime(Context context, String time) {
        // apply writes to disk asynchronously, but a following get in the same process already
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_LAST_SCAN_FINISH_TIME, time).apply();
    }

    public static boolean getHasVoteFiveStar(Context context) {
        // False until setHasVoteFiveStar stores true.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_HAS_VOTE_FIVE_STAR, false);
    }

    public static void setHasVoteFiveStar(Context context, boolean voted) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_HAS_VOTE_FIVE_STAR, voted).apply();
    }
}
