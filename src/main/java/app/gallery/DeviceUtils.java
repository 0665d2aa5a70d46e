package app.gallery;

import android.os.Build;

/**
 * Device checks for the lock overlay.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A toast window takes touches from KitKat on and needs no overlay permission, but from 7.1.1
     * on the system allows an app only short-lived toast windows, so the overlay is a system alert
     * window there and before KitKat.
     *
     * @return true if the lock overlay should be a TYPE_TOAST window
     */
    public static boolean useToastWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }
}
