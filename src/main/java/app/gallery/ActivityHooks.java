package app.gallery;

import android.app.Activity;

/**
 * Lifecycle hooks that activities call to report themselves to the tracker.
 */
public class ActivityHooks {

    private ActivityHooks() {
    }

    public static void onResumed(Activity activity) {
        Tracker.getInstance(activity).sendEvent("Activity", "resume", activity.getClass().getSimpleName());
    }
}
