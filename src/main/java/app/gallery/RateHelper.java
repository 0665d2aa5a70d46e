package app.gallery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.selveza.antivirus.luckymention.R;

/**
 * Store, rating and feedback helpers, plus the device's RAM and storage figures.
 */
public class RateHelper {

    private static final String MARKET_URL = "market://details?id=";
    private static final String WEB_STORE_URL = "https://play.google.com/store/apps/details?id=";

    private RateHelper() {
    }

    // ------------------------ Store and rating ------------------------

    /**
     * Opens the package's page in the store app. The source only names the caller ("dialog_five",
     * "menu_five"). Returns false when no app could open it.
     */
    public static boolean stayInRatePage(Context context, String packageName, String source) {
        return openStorePage(context, packageName);
    }

    /**
     * Opens the package's page on the store's web site, the fallback of stayInRatePage.
     */
    public static void openApp(Context context, String packageName, String source) {
        openWebStorePage(context, packageName);
    }

    /**
     * Launches an installed app through its launch intent; does nothing when it has none.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            start(context, intent);
        }
    }

    /**
     * Opens the package's page in the store app. Returns false when no app could open it.
     */
    public static boolean openMarket(Context context, String packageName, String appName) {
        return openStorePage(context, packageName);
    }

    /**
     * Opens the package's page on the store's web site, the fallback of openMarket.
     */
    public static void openMarketInBrowser(Context context, String packageName, String appName) {
        openWebStorePage(context, packageName);
    }

    /**
     * Shows the installed version name.
     */
    public static void version(Context context) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        Toast.makeText(context, context.getString(R.string.core_version_format, versionName),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Opens an e-mail to the feedback address; without a mail app the address is shown instead.
     */
    public static void feedback(Context context) {
        String email = context.getString(R.string.feedback_email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (!start(context, intent)) {
            Toast.makeText(context, email, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean openStorePage(Context context, String packageName) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName)));
    }

    private static boolean openWebStorePage(Context context, String packageName) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE_URL + packageName)));
    }

    /**
     * Starts the intent (in a new task when the context is not an activity). Returns false when
     * no activity handles it.
     */
    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ------------------------ RAM ------------------------

    /**
     * Total RAM in bytes; never 0.
     */
    public static long getTotalMemory(Context context) {
        return Math.max(readMemory(context)[0], 1L);
    }

    /**
     * RAM in use, in bytes.
     */
    public static long getUsedMemory(Context context) {
        long[] memory = readMemory(context);
        return memory[0] - memory[1];
    }

    /**
     * RAM not in use, in bytes: total minus used.
     */
    public static long getAvailableRam(Context context) {
        return getTotalMemory(context) - getUsedMemory(context);
    }

    /**
     * {total, available} in bytes from the ActivityManager.
     */
    private static long[] readMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return new long[]{info.totalMem, Math.min(info.availMem, info.totalMem)};
    }

    // ------------------------ Storage ------------------------

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getExternalAvailableSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static long getExternalTotalSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static long getInternalAvailableSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getInternalTotalSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }
}
