package app.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shared state and device switches for the battery modes.
 */
public class SettingsHelper {

    /**
     * The screen's size class (Configuration.SCREENLAYOUT_SIZE_*: 1 small, 2 normal, 3 large,
     * 4 xlarge); 0 until {@link #init(Context)} runs.
     */
    public static int deviceClass;

    /** Standby (screen timeout) choices; the same index is used in standbyTimes. */
    public static String[] standbyLabels = {"5 seconds", "10 seconds", "15 seconds", "30 seconds",
            "45 seconds", "1 minute", "2 minutes", "5 minutes", "10 minutes", "30 minutes"};

    /** Entries 0-4 are seconds, entries 5 and on are minutes. */
    public static int[] standbyTimes = {5, 10, 15, 30, 45, 1, 2, 5, 10, 30};

    public static boolean isSaving;

    /**
     * Reads the screen's size class into deviceClass, and stores it as "devicesize_flag", which
     * BT_Advance_Customized_Mode reads to leave mobile data alone on large screens.
     */
    public static void init(Context context) {
        deviceClass = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("devicesize_flag", deviceClass).apply();
    }

    /**
     * Whether mobile data is on, read through the hidden getter of TelephonyManager (API 21+) or
     * ConnectivityManager (older). Throws when the method is missing or not allowed.
     */
    public static boolean isMobileDataEnabled(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getter = TelephonyManager.class.getDeclaredMethod(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "isDataEnabled" : "getDataEnabled");
            getter.setAccessible(true);
            return (Boolean) getter.invoke(telephonyManager);
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method getter = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
        getter.setAccessible(true);
        return (Boolean) getter.invoke(connectivityManager);
    }

    /**
     * Turns mobile data on or off: TelephonyManager.setDataEnabled on API 21+ (which needs a
     * system permission from API 26), else the setMobileDataEnabled of ConnectivityManager's
     * service. Throws when the method is missing or not allowed.
     */
    public static void setMobileDataEnabled(boolean enabled, Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method setter = TelephonyManager.class.getDeclaredMethod("setDataEnabled", boolean.class);
            setter.setAccessible(true);
            setter.invoke(telephonyManager, enabled);
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Field serviceField = ConnectivityManager.class.getDeclaredField("mService");
        serviceField.setAccessible(true);
        Object service = serviceField.get(connectivityManager);
        Method setter = service.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class);
        setter.setAccessible(true);
        setter.invoke(service, enabled);
    }
}
