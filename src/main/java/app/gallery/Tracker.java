package app.gallery;

import android.content.Context;
import android.util.Log;

/**
 * Event tracker. The analytics service it reported to can't be had, so each event is written to
 * the log under the tag "Tracker". Safe to call from any thread.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private static Tracker instance;

    private Tracker() {
    }

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
