/*
 * Robolectric tests of the virus scan screens, run against the local scan server that
 * ScanServerRule starts. Fake apps are installed with source files written to a temporary folder.
 * Each scan is started from the home screen's big round button, and the tests idle the main looper
 * while background work talks to the server. Results are read back from list rows: per-app state
 * icons on MD5Activity and per-engine result texts on MD5ResultActivity and MnualActivity. The
 * tests cover an app scan, a chosen-file upload, an early cancel, missing files and a stopped
 * server.
 */
package com.selveza.antivitus.guuplus.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.activity.MainActivity;
import com.selveza.antivitus.guuplus.antivirus.activity.MD5Activity;
import com.selveza.antivitus.guuplus.antivirus.activity.MD5ResultActivity;
import com.selveza.antivitus.guuplus.antivirus.activity.MnualActivity;
import com.selveza.antivitus.guuplus.view.NumberProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.gallery.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The virus scan of the installed apps and of a chosen file, against the replacement scan server. */
@RunWith(RobolectricTestRunner.class)
public class VirusScanTest {

    /**
     * Upper bound in milliseconds for each wait on the server or the looper.
     */
    private static final long TIMEOUT = 30000;
    /**
     * Content that the tests expect the engines to report as EICAR-Test-File.
     */
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /**
     * Each test gets a fresh server and data directory, independent of the files folder below.
     */
    @Rule
    public final ScanServerRule server = new ScanServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests idle this looper by hand, so posted UI updates run only when the test chooses.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    @Test
    public void appScanShowsEachStateThenFinishTimeOnHomeAndEnginesOfAnApp() throws Exception {
        install("com.example.clean", "Clean", 0, "clean app");
        install("com.example.bad", "Bad", 0, EICAR);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, "system app");
        // Before any scan the home screen shows an empty finish time.
        assertEquals("", text(home(), R.id.tv_scan_end_time));

        MD5Activity scan = scanFromHome();
        waitUntil("the scan ends", () -> scan.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        // Maps each listed app to the resource of its state icon. The system app is expected not
        // to be listed at all.
        Map<String, Integer> states = appStates(scan);
        assertEquals(R.drawable.cb_process_select, (int) states.get("Clean"));
        assertEquals(R.drawable.ic_antivirus, (int) states.get("Bad"));
        assertFalse(states.containsKey("System"));

        // The finish time saved by the scan is the one the home screen formats into its label.
        String time = PrefsHelper.getLastScanFinishTime(context);
        assertNotNull(time);
        assertEquals(context.getString(R.string.main_clean_end_time, time), text(home(), R.id.tv_scan_end_time));

        ListView list = scan.findViewById(R.id.lv);
        int bad = 0;
        // Finds the row of "Bad" by position, since the test does not fix the list order.
        while (!"Bad".equals(text(list.getAdapter().getView(bad, null, list), R.id.tv_app_name))) {
            bad++;
        }
        // Dispatches the click to the list's item listener, with the row index as both position
        // and id.
        list.performItemClick(null, bad, bad);
        MD5ResultActivity result = next(scan, MD5ResultActivity.class);
        assertEquals("Bad", text(result, R.id.tv_name));
        TextView hashList = engines(result).get("HashList");
        assertEquals("EICAR-Test-File", hashList.getText().toString());
        assertEquals(color(R.color.red), hashList.getCurrentTextColor());
    }

    @Test
    public void chosenFileIsUploadedThenEachEngineShowsItsResultAndDeleteRemovesIt() throws Exception {
        MD5Activity scan = scanFromHome();
        // The flagged content comes after other text. The Eicar engine still reports it in red,
        // while HashList stays black.
        Map<String, TextView> infected = finalResults(choose(scan, write("eicar.txt", "test " + EICAR)));
        assertEquals("EICAR-Test-File", infected.get("Eicar").getText().toString());
        assertEquals(color(R.color.red), infected.get("Eicar").getCurrentTextColor());
        assertEquals(color(R.color.text_black), infected.get("HashList").getCurrentTextColor());

        File notes = write("notes.txt", "nothing to see here");
        // This file's screen is built by hand through a controller so the test can drive its
        // lifecycle afterwards.
        chooserAnswers(scan, Uri.fromFile(notes));
        ActivityController<MnualActivity> screen = Robolectric.buildActivity(MnualActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup();
        MnualActivity manual = screen.get();
        Map<String, TextView> clean = finalResults(manual);
        // A clean file still lists exactly the two engines, each reporting "safe" in black.
        assertEquals(new HashSet<>(Arrays.asList("HashList", "Eicar")), clean.keySet());
        for (TextView result : clean.values()) {
            assertEquals("safe", result.getText().toString());
            assertEquals(color(R.color.text_black), result.getCurrentTextColor());
        }
        // Coming back to the screen keeps the result and scans nothing again
        screen.pause().stop().restart().start().resume();
        // Gives any work started by the restart time to run before checking that the state is
        // still scan_end.
        Thread.sleep(500);
        main.idle();
        assertEquals(status(R.string.scan_end), text(manual, R.id.tv_state));
        // Delete removes the scanned file from disk and closes the screen.
        manual.findViewById(R.id.bt_delete).performClick();
        assertFalse(notes.exists());
        assertTrue(manual.isFinishing());
    }

    @Test
    public void cancelBeforeTheAppListHasLoadedEndsTheScan() throws Exception {
        install("com.example.clean", "Clean", 0, "clean app");
        // AsyncTask work is collected instead of run, so the app list cannot load before cancel is
        // pressed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MD5Activity scan = scanFromHome();
        scan.findViewById(R.id.bt_cancel).performClick();
        main.idle();
        // Cancel alone shows the result area, even though nothing has been scanned yet.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_scan_result).getVisibility());
        // Restores the normal executor, then runs the held tasks late. This checks that the late
        // load leaves the list enabled instead of undoing the cancel.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
        main.idle();
        assertTrue(scan.findViewById(R.id.lv).isEnabled());
    }

    @Test
    public void fileThatIsNotThereIsNotScanned() throws Exception {
        MD5Activity scan = scanFromHome();
        // Neither a path that does not exist nor a content URI that no provider answers starts the
        // file screen.
        chooserAnswers(scan, Uri.fromFile(new File(folder.getRoot(), "missing.txt")));
        assertNull(shadowOf(scan).getNextStartedActivity());
        chooserAnswers(scan, Uri.parse("content://nowhere/files/1"));
        assertNull(shadowOf(scan).getNextStartedActivity());

        File file = write("gone.txt", "deleted before the screen opens");
        chooserAnswers(scan, Uri.fromFile(file));
        Intent manual = shadowOf(scan).getNextStartedActivity();
        // The file is deleted after the intent is sent but before MnualActivity is created. The
        // screen must notice on its own and finish with RESULT_CANCELED.
        assertTrue(file.delete());
        MnualActivity closed = Robolectric.buildActivity(MnualActivity.class, manual).setup().get();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void withTheServerStoppedBothScansEndInTheirFailureState() throws Exception {
        MD5Activity first = scanFromHome();
        chooserAnswers(first, Uri.fromFile(write("new.txt", "not known yet")));
        // Started without idling the main looper, whose messages then run one by one until the
        // service has answered "unknown" (the bar shows 1%, the upload is queued); the service
        // then stops before the upload
        MnualActivity upload = Robolectric.buildActivity(MnualActivity.class,
                shadowOf(first).getNextStartedActivity()).create().start().postCreate(null).resume().get();
        NumberProgressBar bar = upload.findViewById(R.id.npb);
        long end = System.currentTimeMillis() + TIMEOUT;
        // Steps the looper one message at a time until progress reads exactly 1, sleeping while it
        // is idle so background work can post. Idling the looper fully could run past the upload.
        while (bar.getProgress() != 1) {
            assertTrue("timed out: the query", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        // Stopping the server now means the queued upload meets a closed port.
        server.stop();
        waitUntil("the upload fails", () -> text(upload, R.id.tv_state).equals(status(R.string.upload_it_fail)));
        // A failed upload turns the reached bar red.
        assertEquals(color(R.color.red), bar.getReachedBarColor());
        int retries = 0;
        // Counts Tracker log lines that end with the upload-retry message; exactly one retry is
        // expected before the failure state.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            retries += item.msg.endsWith("文件上传失败---再尝试") ? 1 : 0;
        }
        assertEquals(1, retries);

        install("com.example.clean", "Clean", 0, "clean app");
        MD5Activity scan = scanFromHome();
        waitUntil("the scan ends", () -> scan.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        Map<String, Integer> states = appStates(scan);
        assertTrue(states.containsKey("Clean"));
        for (int state : states.values()) {
            // With no server, every listed app shows the failure icon.
            assertEquals(R.drawable.ic_scan_fail, state);
        }
        MnualActivity query = choose(scan, write("other.txt", "other"));
        waitUntil("the query fails", () -> text(query, R.id.tv_state).equals(status(R.string.scan_it_fail)));
    }

    private void install(String pkg, String label, int flags, String content) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.flags = flags;
        // sourceDir points at a written file that holds content; the Bad app's flagged result
        // depends on what that file contains.
        app.sourceDir = write(pkg + ".apk", content).getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private File write(String name, String content) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 maps each char to one byte, so the ASCII content is written byte for
            // byte.
            out.write(content.getBytes("ISO-8859-1"));
        }
        return file;
    }

    private MainActivity home() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Builds a new home activity on each call, so it reads the current preferences, such as
        // the last finish time.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private MD5Activity scanFromHome() {
        MainActivity home = home();
        home.findViewById(R.id.iv_stay_big_round).performClick();
        return next(home, MD5Activity.class);
    }

    /** Clicks the manual button and answers the file chooser it opens with uri. */
    private static void chooserAnswers(MD5Activity scan, Uri uri) {
        scan.findViewById(R.id.bt_manual).performClick();
        Intent chooser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feeds the chooser result straight back to the activity, with uri as the result data.
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static MnualActivity choose(MD5Activity scan, File file) {
        chooserAnswers(scan, Uri.fromFile(file));
        return next(scan, MnualActivity.class);
    }

    private Map<String, TextView> finalResults(MnualActivity manual) throws Exception {
        waitUntil("the file scan ends", () -> text(manual, R.id.tv_state).equals(status(R.string.scan_end)));
        return engines(manual);
    }

    private String status(int state) {
        // The expected state line: the file_state template filled with the given status string.
        return context.getString(R.string.file_state, context.getString(state));
    }

    /** Starts the activity started last, from the intent sent, parcelled as the system does. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), sent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        // Round-tripping the intent through a Parcel makes extras that cannot be parcelled fail
        // here, as they would between real activities.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets extras of app classes be unparcelled with the app's class loader.
        intent.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            // Each round idles the looper first, so the condition sees posted updates. It polls
            // every 50 ms and fails with the given text after TIMEOUT.
            main.idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static Map<String, Integer> appStates(Activity scan) {
        ListView list = scan.findViewById(R.id.lv);
        Map<String, Integer> states = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = row.findViewById(R.id.iv_scan_state);
            // 0 for a hidden icon; otherwise the resource id that Robolectric recorded for the
            // drawable.
            states.put(text(row, R.id.tv_app_name), icon.getVisibility() != View.VISIBLE ? 0
                    : shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return states;
    }

    private static Map<String, TextView> engines(Activity screen) {
        ListView list = screen.findViewById(R.id.lv);
        Map<String, TextView> results = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Keyed by engine name, so if two rows had the same name only the last would be kept.
            results.put(text(row, R.id.tv_name), row.findViewById(R.id.tv_result));
        }
        return results;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        // The single-argument getColor resolves the plain resource colour, which is then compared
        // with TextView text colours.
        return context.getResources().getColor(id);
    }
}
