package app.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.selveza.antivitus.guuplus.app.lock.service.DetectorService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Decides from DetectorService's foreground polls when a locked app must be locked. A locked
 * package in front asks DetectorService to show the lock; the pass broadcast lets that package
 * through until it has left the front for longer than relock_timeout (minutes, from the default
 * preferences; "0" relocks as soon as it leaves).
 */
public class AppLockHandler implements ForegroundAppListener {
    private static final String ACTION_PASSED = "com.selveza.applock.applicationpassedtest";
    private static final String EXTRA_PACKAGE_NAME = "com.selveza.applock.extra.package.name";

    /**
     * Set by StartupServiceReceiver when the screen comes on. The next poll then counts the time the
     * screen was off as time away from the apps let through.
     */
    public static volatile boolean screenTurnedOn;

    private final Context context;
    private final String ownPackageName;
    private final BroadcastReceiver passReceiver;
    /**
     * Packages let through, each with the time it left the front, 0 while it is in front.
     */
    private final Map<String, Long> passedPackages = new HashMap<>();
    /**
     * The package the lock was asked for and not yet passed or left; the lock is asked for once.
     */
    private String lockShownFor;
    private long lastPollTime;

    public AppLockHandler(Context context) {
        this.context = context;
        ownPackageName = context.getPackageName();
        passReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPassed(intent.getStringExtra(EXTRA_PACKAGE_NAME));
            }
        };
        // Only local broadcasts count: another app must not be able to let a package through.
        LocalBroadcastManager.getInstance(context).registerReceiver(passReceiver, new IntentFilter(ACTION_PASSED));
    }

    private synchronized void onPassed(String packageName) {
        if (packageName == null || packageName.equals(ownPackageName)) {
            return;
        }
        passedPackages.put(packageName, 0L);
        if (packageName.equals(lockShownFor)) {
            lockShownFor = null;
        }
    }

    @Override
    public synchronized void onForegroundAppChanged(String packageName, String activityName) {
        long now = SystemClock.elapsedRealtime();
        if (screenTurnedOn) {
            screenTurnedOn = false;
            // Nothing was polled while the screen was off: the apps in front left it at the last poll.
            if (lastPollTime != 0) {
                for (Map.Entry<String, Long> entry : passedPackages.entrySet()) {
                    if (entry.getValue() == 0) {
                        entry.setValue(lastPollTime);
                    }
                }
            }
        }
        lastPollTime = now;

        // The app's own screens, the lock screen among them, neither lock nor count as leaving.
        if (packageName.equals(ownPackageName)) {
            return;
        }

        long timeout = getRelockTimeout();
        Iterator<Map.Entry<String, Long>> iterator = passedPackages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            long leftAt = entry.getValue();
            if (leftAt != 0 && now - leftAt >= timeout) {
                iterator.remove();
            } else if (entry.getKey().equals(packageName)) {
                entry.setValue(0L);
            } else if (leftAt == 0) {
                entry.setValue(now);
                if (timeout == 0) {
                    iterator.remove();
                }
            }
        }

        LockManager lockManager = LockManager.getInstance(context);
        boolean mustLock = !passedPackages.containsKey(packageName)
                && lockManager.isLockEnabled() && lockManager.isPackageLocked(packageName);
        if (mustLock) {
            if (!packageName.equals(lockShownFor)) {
                lockShownFor = packageName;
                Intent intent = new Intent(context, DetectorService.class);
                intent.putExtra("show_lock_screen", true);
                intent.putExtra("locked package name", packageName);
                intent.putExtra("locked activity name", activityName);
                intent.putExtra("from", "detector");
                context.startService(intent);
            }
        } else if (lockShownFor != null) {
            // The locked app has left the front (home, another app) before it was unlocked.
            lockShownFor = null;
            Intent intent = new Intent(context, DetectorService.class);
            intent.putExtra("show_lock_screen", false);
            intent.putExtra("hide_lock_screen_no_animation", true);
            context.startService(intent);
        }
    }

    /**
     * @return the relock timeout in milliseconds
     */
    private long getRelockTimeout() {
        String minutes = PreferenceManager.getDefaultSharedPreferences(context).getString("relock_timeout", "1");
        return Long.parseLong(minutes) * 60 * 1000;
    }

    @Override
    public synchronized void resetRelockTimeout() {
        passedPackages.clear();
        lockShownFor = null;
    }

    /**
     * Clears what the last polls left behind, so the next poll asks for the lock again if needed.
     * Apps let through stay let through.
     */
    public synchronized void reset() {
        lockShownFor = null;
    }

    @Override
    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(passReceiver);
    }
}
