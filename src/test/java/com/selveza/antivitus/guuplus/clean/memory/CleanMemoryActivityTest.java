/*
 * Tests the memory cleaner reached from the home clean tile: it lists running processes other than
 * the app's own, merged by package with their memory summed and sorted largest first, kills the
 * ticked packages, and then shows a result panel that holds for ten minutes after a clean.
 * MemoryShadow serves per-pid memory from pssKb and records every killBackgroundProcesses call in
 * order; run() feeds both the process list and that map, and install() gives a package a label.
 * setUp clears this static state, drops the SharedPrefs singleton and fixes system memory at 1024
 * of 4096 MB free. openAndScan waits for the scan thread before any assertion reads the list.
 */
package com.selveza.antivitus.guuplus.clean.memory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.activity.MainActivity;
import com.selveza.antivitus.guuplus.clean.memory.activity.CleanMemoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gallery.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The memory cleaner, started from the home screen's clean tile. app.gallery is instrumented so
 * SharedPrefs' System.currentTimeMillis() follows Robolectric's clock; the tall screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanMemoryActivityTest.MemoryShadow.class, instrumentedPackages = "app.gallery",
        qualifiers = "h800dp")
public class CleanMemoryActivityTest {

    /**
     * Bytes in a mebibyte, 1048576; the sizes given to size() are in bytes.
     */
    private static final long MB = 1024 * 1024;

    /** Process memory (Robolectric has none) and every kill, not just the last. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * KB per pid, reported as otherPss; getProcessMemoryInfo gives 0 for a pid run() never
         * registered.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        /**
         * Every killed package in call order, so a test can check both which packages and in what
         * order.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One entry per requested pid, in the order of the request.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pids[i]);
                // The null check avoids unboxing a missing entry.
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /**
     * Grows through a test; setProcesses receives the whole list each time, so earlier processes
     * stay listed.
     */
    private final List<RunningAppProcessInfo> processes = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both are static, so they are cleared before each test.
        MemoryShadow.pssKb.clear();
        MemoryShadow.killed.clear();
        // the singleton would keep an earlier test's preferences
        ReflectionHelpers.setStaticField(SharedPrefs.class, "instance", null);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096 * MB;
        memory.availMem = 1024 * MB;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private void run(String name, int pid, int mb, String... pkgList) {
        // Stored in KB: 20 MB becomes 20480.
        MemoryShadow.pssKb.put(pid, mb * 1024);
        // With no packages given the list is null, as for the two gamma processes.
        processes.add(new RunningAppProcessInfo(name, pid, pkgList.length == 0 ? null : pkgList));
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the name the rows show, for example "Alpha".
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private Intent cleanIntentFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.rl_clean).performClick();
        // The intent the tile starts, which tests reuse to open the screen more than once.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the screen and waits (bounded) for the scan on its worker thread to fill the list. */
    private CleanMemoryActivity openAndScan(Intent intent) throws InterruptedException {
        CleanMemoryActivity activity = Robolectric.buildActivity(CleanMemoryActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_process);
        // The scan runs off the main thread: this polls up to 500 times every 20 ms, about 10 s,
        // idling the main looper each time so posted results get applied. A set adapter is taken
        // as the end of the scan.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the scan ends", list.getAdapter() != null);
        // 100 ms more for work posted with a delay after the list was filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private String size(long bytes) {
        // Uses the same formatter the expected strings compare against, so the tests do not depend
        // on its exact output.
        return Formatter.formatFileSize(app, bytes);
    }

    @Test
    public void cleanFromHomeTileKillsTickedAppsAndShowsReleasedTotal() throws Exception {
        install("org.alpha", "Alpha");
        install("org.beta", "Beta");
        // The app's own 80 MB process must never appear, neither as a row nor in the total.
        run(app.getPackageName(), 100, 80, app.getPackageName()); // this app: never listed
        run("org.alpha", 101, 20, "org.alpha");
        run("org.beta", 102, 50, "org.beta");
        run("com.example.gamma", 103, 10);        // not installed: its package name, cut to 16
        run("com.example.gamma:remote", 104, 15); // a sub-process counts for its package

        CleanMemoryActivity activity = openAndScan(cleanIntentFromHome());
        assertEquals(size(1024 * MB) + "/" + size(4096 * MB), text(activity, R.id.tv_memory_message));
        ListView list = activity.findViewById(R.id.lv_process);
        // Three rows: the own process is left out and gamma's two processes form one row.
        assertEquals(3, list.getCount());
        // Largest first: gamma's 10 + 15 = 25 MB sits between Beta's 50 and Alpha's 20, its name
        // cut to 16 characters.
        String[][] rows = {{"Beta", size(50 * MB)}, {"com.example.gamm", size(25 * MB)}, {"Alpha", size(20 * MB)}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.tv_item_process_name));
            assertEquals(rows[i][1], text(row, R.id.tv_item_process_size));
        }
        String release = activity.getString(R.string.clean_memory_release_button);
        // Every row starts ticked: 50 + 25 + 20 = 95M.
        assertEquals(release + " (95M)", text(activity, R.id.tv_clean_up));

        list.getChildAt(0).findViewById(R.id.cb_process).performClick();
        // Unticking Beta's row takes its 50 off, leaving 45M.
        assertEquals(release + " (45M)", text(activity, R.id.tv_clean_up));

        activity.findViewById(R.id.tv_clean_up).performClick();
        // Three seconds of clock time for the clean to finish and the result panel to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the ticked packages are killed, in row order, and gamma under its package name
        // rather than the process name.
        assertEquals(Arrays.asList("com.example.gamma", "org.alpha"), MemoryShadow.killed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_ad).getVisibility());
        assertEquals(activity.getString(R.string.clean_memory_success_clean, size(45 * MB)),
                text(activity, R.id.tv_ad_success));
        assertEquals("free share after the clean: (1024 + 45) / 4096", "26", text(activity, R.id.tv_memory));
        assertFlashRowShown(activity);
    }

    /** The ad container holds the stand-in's view, and the "Recommended app / Install" row still has room. */
    private static void assertFlashRowShown(Activity activity) {
        // Runs pending main-looper work first, so the ad container has been filled and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.ad_view_1)).getChildCount());
        assertTrue(activity.findViewById(R.id.ll_flash_ad).getHeight() > 0);
    }

    @Test
    public void finishedPanelHoldsTenMinutesAfterACleanThenScansAgain() throws Exception {
        run("org.alpha", 101, 20, "org.alpha");
        Intent intent = cleanIntentFromHome();
        openAndScan(intent).findViewById(R.id.tv_clean_up).performClick();

        // 9 minutes 50 seconds after the clean, a new screen still skips the list and shows the
        // result panel.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9).plusSeconds(50));
        Activity again = Robolectric.buildActivity(CleanMemoryActivity.class, intent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_clean).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sv_ad).getVisibility());
        assertEquals(again.getString(R.string.clean_memory_phone_boost_second_in), text(again, R.id.tv_ad_success));
        assertFlashRowShown(again);

        // Ten more seconds reach ten minutes, so the screen scans again; the shadow's kill only
        // records, so org.alpha is still running and forms the one row.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        CleanMemoryActivity later = openAndScan(intent);
        assertEquals(View.VISIBLE, later.findViewById(R.id.rl_clean).getVisibility());
        assertEquals(1, ((ListView) later.findViewById(R.id.lv_process)).getCount());
    }

    @Test
    public void nothingElseRunningGoesStraightToResultPanel() throws Exception {
        run(app.getPackageName(), 100, 80, app.getPackageName());
        CleanMemoryActivity activity = openAndScan(cleanIntentFromHome());
        // One second lets the empty scan switch to the result panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_process)).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_clean).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_ad).getVisibility());
    }

    @Test
    public void flashRowOpensInstalledAppElseItsStorePage() throws Exception {
        String flash = "com.jrmedia.cooldown.nicecool";
        Intent intent = cleanIntentFromHome();
        // With the package not installed, the row reads "Install" and a click opens its store
        // details page.
        Activity activity = Robolectric.buildActivity(CleanMemoryActivity.class, intent).setup().get();
        assertEquals("Install", text(activity, R.id.tv_flash_install));
        activity.findViewById(R.id.ll_flash_ad).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + flash, store.getDataString());

        // Installing it with a launcher activity makes it launchable, so a fresh screen reads
        // "Open" and starts that main component.
        install(flash, "Cooler");
        ComponentName main = new ComponentName(flash, flash + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        activity = Robolectric.buildActivity(CleanMemoryActivity.class, intent).setup().get();
        assertEquals("Open", text(activity, R.id.tv_flash_install));
        activity.findViewById(R.id.tv_flash_install).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
