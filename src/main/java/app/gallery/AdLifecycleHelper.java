package app.gallery;

import android.app.Activity;

/**
 * Start hook for screens that place ads. The stand-in ad SDK keeps no per-screen state, so there
 * is nothing to do on start.
 */
public class AdLifecycleHelper {

    private AdLifecycleHelper() {
    }

    public static void onStart(Activity activity) {
    }
}
