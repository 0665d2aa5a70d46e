package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selveza.antivitus.guuplus.app.lock.service.DetectorService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * App-lock settings: the pattern and PIN passwords, the locked packages and the service and
 * notification switches. Everything is kept in the default SharedPreferences, the file the app-lock
 * preference screen writes, so "service_enabled" and "notification_enabled" are its keys too.
 */
public class LockManager {
    private static final String KEY_GESTURE_PASSWORD = "gesture_password";
    private static final String KEY_PIN_PASSWORD = "pin_password";
    private static final String KEY_LOCKED_PACKAGES = "locked_packages";
    private static final String KEY_SERVICE_ENABLED = "service_enabled";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_NOTIFICATION_VISIBLE = "notification_visible";

    private static LockManager instance;

    private final Context context;

    private LockManager(Context context) {
        this.context = context;
    }

    /**
     * The one instance, over the application context; the settings are read from the preferences on
     * each call.
     */
    public static synchronized LockManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LockManager(appContext);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return true when a pattern or a PIN is set
     */
    public boolean isLockEnabled() {
        return !TextUtils.isEmpty(getGesturePassword()) || !TextUtils.isEmpty(getPinPassword());
    }

    /**
     * @return the pattern as a string of cell numbers, or null when none is set
     */
    public String getGesturePassword() {
        return prefs().getString(KEY_GESTURE_PASSWORD, null);
    }

    public String getPinPassword() {
        return prefs().getString(KEY_PIN_PASSWORD, null);
    }

    /**
     * A null password removes the stored one.
     */
    public void saveGesturePassword(String password) {
        prefs().edit().putString(KEY_GESTURE_PASSWORD, password).apply();
    }

    /**
     * A null password removes the stored one.
     */
    public void savePinPassword(String password) {
        prefs().edit().putString(KEY_PIN_PASSWORD, password).apply();
    }

    /**
     * @return the locked package names, never null
     */
    public String[] getLockedPackages() {
        Set<String> packages = prefs().getStringSet(KEY_LOCKED_PACKAGES, null);
        if (packages == null) {
            return new String[0];
        }
        return packages.toArray(new String[packages.size()]);
    }

    /**
     * Replaces the whole locked set.
     */
    public void setLockedPackages(String[] packageNames) {
        Set<String> packages = new HashSet<>(Arrays.asList(packageNames));
        prefs().edit().putStringSet(KEY_LOCKED_PACKAGES, packages).apply();
        startDetector();
    }

    public boolean isPackageLocked(String packageName) {
        Set<String> packages = prefs().getStringSet(KEY_LOCKED_PACKAGES, null);
        return packages != null && packages.contains(packageName);
    }

    public void addLockedPackage(String packageName) {
        // The set handed out by SharedPreferences must not be changed, so a copy is stored.
        Set<String> packages = new HashSet<>(prefs().getStringSet(KEY_LOCKED_PACKAGES,
                Collections.<String>emptySet()));
        packages.add(packageName);
        prefs().edit().putStringSet(KEY_LOCKED_PACKAGES, packages).apply();
        startDetector();
    }

    /**
     * @return whether the lock service should run; on until it is switched off
     */
    public boolean isServiceEnabled() {
        return prefs().getBoolean(KEY_SERVICE_ENABLED, true);
    }

    public void setServiceEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_SERVICE_ENABLED, enabled).apply();
    }

    /**
     * @return whether the app-lock notification should be shown; on until it is switched off
     */
    public boolean isNotificationEnabled() {
        return prefs().getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    /**
     * Records whether the app-lock notification is on screen.
     */
    public void setNotificationVisible(boolean visible) {
        prefs().edit().putBoolean(KEY_NOTIFICATION_VISIBLE, visible).apply();
    }

    /**
     * Locking takes effect through DetectorService, so it is started whenever the locked set
     * changes; an app locked in the list is then locked without waiting for a reboot.
     */
    private void startDetector() {
        if (isServiceEnabled() && isLockEnabled()) {
            context.startService(new Intent(context, DetectorService.class));
        }
    }
}
