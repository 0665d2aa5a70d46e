/*
 * Robolectric tests for the app-lock flow: choosing apps in AppListActivity, DetectorService
 * noticing a locked package come to the front and asking for a lock screen, AppLockHandler's
 * relock rules, the overlay lock view, install dialogs, settings entries, boot start and the
 * notification. Foreground changes are fed in as usage events through ShadowUsageStatsManager. A
 * shadow that counts queryEvents calls lets a test wait for the detector's polling thread instead
 * of sleeping for a guessed time. Requests the app sends to DetectorService are read from
 * Robolectric's started-service queue and, in the detector tests, handed back to one service
 * instance with startCommand. Teardown destroys that instance and joins its polling thread so no
 * poll runs into the next test.
 */
package com.selveza.antivitus.guuplus.app.lock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.*;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.app.lock.activity.*;
import com.selveza.antivitus.guuplus.app.lock.activity.AppListActivity.AppListAdapter;
import com.selveza.antivitus.guuplus.app.lock.service.DetectorService;
import com.selveza.antivitus.guuplus.app.lock.view.LockPatternView;
import com.selveza.antivitus.guuplus.app.lock.view.LockScreenView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;

import app.gallery.*;

import static com.selveza.antivitus.guuplus.app.lock.LockViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the apps to lock and locking them when they come to the front. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLockDetectorTest.CountedUsageStats.class)
public class AppLockDetectorTest {
    /** Counts DetectorService's polls; events are added between polls, not during one. */
    @Implements(UsageStatsManager.class)
    public static class CountedUsageStats extends ShadowUsageStatsManager {
        /**
         * Monitor shared by the polling thread and the test thread; queryEvents holds it for the
         * whole query, and awaitPolls waits on it.
         */
        static final Object LOCK = new Object();
        /**
         * Static, so it counts the queries of every service instance; awaitPolls only compares it
         * with its own earlier reading.
         */
        static int polls;

        @Implementation
        @Override
        protected UsageEvents queryEvents(long beginTime, long endTime) {
            // Counting and notifying inside the lock means awaitPolls, which waits on this
            // monitor, is woken by every query.
            synchronized (LOCK) {
                polls++;
                LOCK.notifyAll();
                return super.queryEvents(beginTime, endTime);
            }
        }
    }

    private static final String MAIL = "com.example.mail";
    /**
     * Fields of a new test-class instance, made for each test, so each test gets the LockManager
     * for the current application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LockManager lockManager = LockManager.getInstance(app);
    private ServiceController<DetectorService> detector;
    /**
     * Last timestamp given to an event, kept so the timestamps handed out by toFront only ever
     * increase.
     */
    private long lastEventTime;

    @Before
    public void passwordSet() {
        // Starts each test's count at zero; awaitPolls works with differences, so this only keeps
        // counts readable.
        CountedUsageStats.polls = 0;
        // The gesture password that the tests' right patterns draw; "1478" is the wrong one used
        // against it.
        lockManager.saveGesturePassword("1235");
        ((AntiVirusApplication) app).setLockRequired(false);
    }

    @After
    public void stopDetector() throws InterruptedException {
        // The flag is static, so it is cleared before the service is destroyed and is not left set
        // for the next test.
        DetectorService.restartOnDestroy = false;
        if (detector != null) {
            detector.destroy();
        }
        // Joins every thread whose class name ends in ForegroundAppThread, for up to 2 seconds
        // each, so a late poll cannot bump the counter or read events in the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("ForegroundAppThread")) {
                thread.join(2000);
            }
        }
    }

    private void toFront(String packageName) {
        // Keeps timestamps strictly increasing even within one millisecond and about a second in
        // the past, before the end time of a query made now. Example: now 5000 and last 0 gives
        // 4000; a second call in the same millisecond gives 4001.
        lastEventTime = Math.max(lastEventTime + 1, System.currentTimeMillis() - 1000);
        UsageEvents.Event event = ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".Main").setTimeStamp(lastEventTime).setEventType(1).build();
        synchronized (CountedUsageStats.LOCK) {
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(event);
        }
    }

    /** Waits until DetectorService has handled `count` polls begun after this call. */
    private static void awaitPolls(int count) throws InterruptedException {
        synchronized (CountedUsageStats.LOCK) {
            // One extra poll is awaited because a counted query may still be having its events
            // handled after it returns. Example: polls 7 and count 1 give target 9; poll 8 reads
            // the new events, and with a single polling thread poll 9 only starts once poll 8 was
            // handled.
            int target = CountedUsageStats.polls + count + 1;
            // Up to 100 waits of 50 ms, about 5 seconds; wait() releases the monitor so the poller
            // can enter queryEvents meanwhile.
            for (int i = 0; i < 100 && CountedUsageStats.polls < target; i++) {
                CountedUsageStats.LOCK.wait(50);
            }
            // Fails here if the detector stopped polling or is too slow, rather than in a later,
            // less clear assertion.
            assertTrue("DetectorService polls", CountedUsageStats.polls >= target);
        }
    }

    private Intent nextRequest() {
        // Takes the request off the queue, so each request is read once and a later null means
        // nothing new was sent.
        return shadowOf(app).getNextStartedService();
    }

    /** Starts DetectorService with the intent the app sent; its thread then polls. */
    private void startDetector() {
        Intent start = nextRequest();
        assertNotNull("DetectorService started", start);
        assertEquals(DetectorService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records started services, so the service is built here from the intent
        // the app sent; startId 1 is the first command and later commands use 2.
        detector = Robolectric.buildService(DetectorService.class, start).create().startCommand(0, 1);
    }

    /** Hands the next request to DetectorService to it. */
    private Intent awaitServiceRequest() throws InterruptedException {
        Intent intent = null;
        // Polls the queue for up to 100 rounds of 50 ms, since the request comes from the
        // detector's own thread.
        for (int i = 0; i < 100 && intent == null; i++, Thread.sleep(50)) {
            intent = nextRequest();
        }
        assertNotNull(intent);
        // Hands the request back to the same running instance, as a real restart of an already
        // running service would.
        detector.withIntent(intent).startCommand(0, 2);
        return intent;
    }

    private void assertLockAskedFor(String packageName) throws InterruptedException {
        // The request names the package to lock in the "locked package name" extra.
        assertEquals(packageName, awaitServiceRequest().getStringExtra("locked package name"));
    }

    private void install(String packageName, String label) {
        // A red ColorDrawable marks the app's own icon, so firstRow can tell it from whatever the
        // row shows before the icon loads.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.RED));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.nonLocalizedLabel = label;
        // Registers the package as a launcher activity, so it is among the apps the list resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Waits until the first row of the app list shows the label and the app's own icon. */
    private static View firstRow(AppListActivity list, String label) throws InterruptedException {
        RecyclerView apps = (RecyclerView) list.findViewById(R.id.app_list);
        // Up to 100 rounds of 20 ms; idle() each round lets posted results such as loaded icons
        // reach the row.
        for (int i = 0; i < 100; i++, Thread.sleep(20)) {
            idle();
            View row = apps.getChildAt(0);
            if (row != null && label.equals(((TextView) row.findViewById(R.id.app_label)).getText().toString())
                    && ((ImageView) row.findViewById(R.id.app_icon)).getDrawable() instanceof ColorDrawable) {
                return row;
            }
        }
        // Reached after about 2 seconds without the expected row.
        throw new AssertionError(label + " first, with its icon");
    }

    private static Intent added(String packageName) {
        // ACTION_PACKAGE_ADDED carries the package as a "package:" URI in its data.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
    }

    private void deliverPackageAdded(Intent added) {
        // Robolectric keeps only the actions of a manifest filter, so the receiver is called directly.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
            receiver.onReceive(app, added);
        }
    }

    private Notification notification() {
        // The first notification posted; get(0) throws if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    private void pass(String packageName) {
        // The local broadcast that reports a package as passed; LocalBroadcastManager delivers it
        // on the main looper, so idle() runs the receivers before the caller goes on.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.selveza.applock.applicationpassedtest")
                .putExtra("com.selveza.applock.extra.package.name", packageName));
        idle();
    }

    @Test
    public void appLockedInListIsLockedWhenItComesToFront() throws Exception {
        install(MAIL, "Mail");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        firstRow(list, "Mail").performClick();
        assertTrue(lockManager.isPackageLocked(MAIL));

        startDetector();
        toFront(MAIL);
        assertLockAskedFor(MAIL);
        assertEquals(MAIL, started(LockScreenActivity.class).getStringExtra("locked package name"));
    }

    @Test
    public void rightPatternLetsAppThroughUntilItLeftAndTimeoutRan() throws Exception {
        lockManager.setLockedPackages(new String[]{MAIL});
        startDetector();
        toFront(MAIL);
        assertLockAskedFor(MAIL);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                started(LockScreenActivity.class)).setup().get();
        LockPatternView pattern = find(lock, LockPatternView.class);
        draw(pattern, "1478");
        idle();
        // The wrong pattern must leave nothing in the recorded broadcasts, while the right one
        // below finishes the lock screen.
        assertTrue("no pass", shadowOf(app).getBroadcastIntents().isEmpty());
        draw(pattern, "1235");
        assertTrue(lock.isFinishing());
        idle();

        toFront("com.example.launcher");
        // Each switch is awaited so the detector handles the launcher and the app as separate
        // changes rather than seeing only the last event.
        awaitPolls(1);
        toFront(MAIL);
        awaitPolls(1);
        assertNull("still let through", nextRequest());
        toFront("com.example.launcher");
        awaitPolls(1);
        // ShadowSystemClock moves the clock one minute on, so the relock timeout counted since
        // MAIL left has run out.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        toFront(MAIL);
        assertLockAskedFor(MAIL);
    }

    @Test
    public void appNotInListIsNeverLocked() throws Exception {
        lockManager.setLockedPackages(new String[]{MAIL});
        startDetector();
        toFront("com.example.notes");
        // Three handled polls give the detector time to react to the notes app before the absence
        // of any request is checked.
        awaitPolls(3);
        assertNull(nextRequest());
    }

    /** A row rebound to an app whose icon is cached keeps that icon when the load it had begun ends. */
    @Test
    public void reboundRowKeepsCachedIcon() throws Exception {
        install(MAIL, "Mail");
        install("com.example.notes", "Notes");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView apps = (RecyclerView) list.findViewById(R.id.app_list);
        AppListAdapter adapter = (AppListAdapter) apps.getAdapter();
        AppListAdapter.AppItemViewHolder row = (AppListAdapter.AppItemViewHolder) apps.getChildViewHolder(firstRow(list, "Mail"));
        // Dropping the notes icon from the cache makes binding position 1 start a load, whose
        // AsyncTask the holder keeps as the icon's tag.
        adapter.getIconCache().remove("com.example.notes");
        adapter.bindItem(row, 1);
        AsyncTask<?, ?, ?> notesLoad = (AsyncTask<?, ?, ?>) row.icon.getTag();
        // Rebinding the same holder to Mail, whose icon is cached, while the notes load is still
        // running.
        adapter.bindItem(row, 0);
        // Waits up to about 2 seconds for the notes load to finish and post its result.
        for (int i = 0; i < 100 && notesLoad.getStatus() != AsyncTask.Status.FINISHED; i++, Thread.sleep(20)) {
            idle();
        }
        // The finished notes load must not replace the cached Mail icon shown by the rebound row.
        assertSame(adapter.getIconCache().get(MAIL), row.icon.getDrawable());
    }

    @Test
    public void packageAddedOpensDialogAndOkLocksAppAndRefreshesList() throws Exception {
        install(MAIL, "Mail");
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).setup();
        firstRow(list.get(), "Mail");
        // The list is stopped so the install arrives while it is in the background; the refresh is
        // checked when it comes back.
        list.pause().stop();

        install("com.example.zoo", "Zoo");
        deliverPackageAdded(added("com.example.zoo"));
        PackageAddDialogActivity dialog = Robolectric.buildActivity(PackageAddDialogActivity.class,
                started(PackageAddDialogActivity.class)).setup().get();
        dialog.findViewById(R.id.dlg_ok).performClick();
        // OK in the dialog locks the new package and closes the dialog.
        assertTrue(lockManager.isPackageLocked("com.example.zoo"));
        assertTrue(dialog.isFinishing());
        idle();
        list.restart().start().resume();
        // After restart the list shows the new app in its first row, so it was reloaded.
        firstRow(list.get(), "Zoo");
    }

    @Test
    public void settingsOpenFromListAndEntriesOpenTheirScreens() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // The settings menu item starts UserPreferenceActivity, which is then built from that
        // intent.
        shadowOf(list).clickMenuItem(R.id.action_setting);
        PreferenceActivity settings = Robolectric.buildActivity(UserPreferenceActivity.class,
                started(UserPreferenceActivity.class)).setup().get();
        String keyboard = app.getString(R.string.applock_keyboard_type);
        // The pattern entry passes keyboard type 1 and the PIN entry 0, the value
        // AppLockPasswordTest uses to get the PIN keypad.
        assertEquals(1, openEntry(settings, "change_pattern", ChangePasswordActivity.class).getIntExtra(keyboard, -1));
        assertEquals(0, openEntry(settings, "change_pin", ChangePasswordActivity.class).getIntExtra(keyboard, -1));
        // The wizard entry passes the change-password wizard type from resources.
        assertEquals(app.getResources().getInteger(R.integer.applock_change_password_wizard),
                openEntry(settings, "change_password_wizard", ThreeStepWizardActivity.class)
                        .getIntExtra(app.getString(R.string.applock_wizard_type), -1));
    }

    /**
     * Scans every list item and clicks the preference with the key; performItemClick is given a
     * null view and the position as id.
     */
    private static Intent openEntry(PreferenceActivity settings, String key, Class<?> screen) {
        ListView entries = settings.getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (key.equals(((Preference) entries.getItemAtPosition(i)).getKey())) {
                entries.performItemClick(null, i, i);
            }
        }
        return started(screen);
    }

    @Test
    public void bootWithServiceEnabledStartsDetectorAndShowsNotification() {
        // The boot broadcast is sent globally; idle() lets the receiver run before its effects are
        // read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(DetectorService.class.getName(), nextRequest().getComponent().getClassName());
        // With the service enabled, boot both requests DetectorService and posts the "enabled"
        // notification.
        assertEquals(app.getString(R.string.applock_notification_enabled), shadowOf(notification()).getContentText());
    }

    /** Relocking: leaving before the unlock, another app's pass, the app's own screens, timeout 0, reset. */
    @Test
    public void relockRules() {
        // Relock timeout "0" is stored with commit() before the handler is made, so any leave of
        // the app counts.
        lockManager.setLockedPackages(new String[]{MAIL});
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("relock_timeout", "0").commit();
        AppLockHandler handler = new AppLockHandler(app);
        // Clears earlier requests so each nextRequest() below belongs to the handler call just
        // before it.
        shadowOf(app).clearStartedServices();
        // Walk-through: MAIL shows the lock; notes hides it; a pass for notes does not unlock
        // MAIL; after MAIL's own pass, this app's screens do not relock it, but notes does; after
        // resetRelockTimeout the next MAIL change asks again.
        handler.onForegroundAppChanged(MAIL, "A");
        assertTrue(nextRequest().getBooleanExtra("show_lock_screen", false));
        handler.onForegroundAppChanged("com.example.notes", "A");
        assertFalse("hidden", nextRequest().getBooleanExtra("show_lock_screen", true));
        pass("com.example.notes");
        handler.onForegroundAppChanged(MAIL, "A");
        assertNotNull(nextRequest());

        pass(MAIL);
        handler.onForegroundAppChanged(app.getPackageName(), "A");
        handler.onForegroundAppChanged(MAIL, "A");
        assertNull(nextRequest());
        handler.onForegroundAppChanged("com.example.notes", "A");
        handler.onForegroundAppChanged(MAIL, "A");
        assertNotNull(nextRequest());
        pass(MAIL);
        handler.resetRelockTimeout();
        handler.onForegroundAppChanged(MAIL, "A");
        assertNotNull(nextRequest());
        // Releases the handler once all changes are checked.
        handler.release();
    }

    /** With the overlay allowed: a wrong pattern and Back (home) don't pass; the right one passes and hides it. */
    @Test
    public void overlayRules() throws Exception {
        // With overlays allowed, the lock is drawn as a LockScreenView in the window manager
        // instead of LockScreenActivity, checked just below.
        ShadowSettings.setCanDrawOverlays(true);
        // One-element array so the anonymous receiver can store the passed package for the
        // asserts.
        final String[] passed = {null};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passed[0] = intent.getStringExtra("com.selveza.applock.extra.package.name");
            }
        }, new IntentFilter("com.selveza.applock.applicationpassedtest"));
        Intent show = new Intent(app, DetectorService.class).putExtra("show_lock_screen", true)
                .putExtra("locked package name", MAIL).putExtra("locked activity name", "A");
        // The service is built directly from a show request, with no detector intent read from the
        // queue.
        detector = Robolectric.buildService(DetectorService.class, show).create().startCommand(0, 1);
        LockScreenView overlay = (LockScreenView) ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        draw(find(overlay, LockPatternView.class), "1478");
        idle();
        // Back on the overlay goes home: a home activity is started and the service is asked to
        // hide, with nothing reported as passed.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        awaitServiceRequest();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(passed[0]);

        // The same show request again, startId 2, makes the hidden overlay visible again.
        detector.withIntent(show).startCommand(0, 2);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        draw(find(overlay, LockPatternView.class), "1235");
        idle();
        assertEquals(MAIL, passed[0]);
        // The right pattern reports MAIL as passed and sends a request that hides the lock.
        assertFalse("hidden", awaitServiceRequest().getBooleanExtra("show_lock_screen", true));
        detector.destroy();
        // Cleared so the @After teardown does not destroy the same instance a second time.
        detector = null;
        assertTrue("overlay removed", ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }

    /** Updates, this app, and installs while no password is set get no dialog. */
    @Test
    public void packageAddedRules() {
        // Three installs that must not start the dialog: an update, this app itself, and a new
        // package after the password is cleared.
        deliverPackageAdded(added("com.example.zoo").putExtra(Intent.EXTRA_REPLACING, true));
        deliverPackageAdded(added(app.getPackageName()));
        lockManager.saveGesturePassword(null);
        deliverPackageAdded(added("com.example.zoo"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A tap on the app-lock notification locks this app. */
    @Test
    public void notificationTapRule() throws Exception {
        NotificationHelper.showEnabledNotification(app);
        // Sending the notification's PendingIntent, then idle(), runs what a tap would start.
        notification().contentIntent.send();
        idle();
        // The request names this app's own package as the one to lock.
        assertEquals(app.getPackageName(), nextRequest().getStringExtra("locked package name"));
    }
}
