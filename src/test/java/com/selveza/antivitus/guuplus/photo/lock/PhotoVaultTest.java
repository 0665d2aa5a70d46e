/*
 * Robolectric tests that drive the photo vault from the home screen and check where photo files
 * end up, which rows the media store keeps, and when the floating bubble and banner appear. An
 * in-memory media provider answers the app's media queries and sends change notifications, so the
 * app reacts to inserts and deletes as it would on a device. Each test starts with three camera
 * photos, one, two and three days old, which setUp adds while the app ignores media changes. Tests
 * poll with waitFor and read grids through cells and paths. inBackground runs AsyncTask work on
 * the test's own thread, so a test can check the UI before and after the results arrive. tearDown
 * clears the ignore flag and removes both floating windows, which would otherwise carry into the
 * next test.
 */
package com.selveza.antivitus.guuplus.photo.lock;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.activity.MainActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.ImageGalleryActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.PhotoVaultActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.SettingActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.ShowImageActivity;
import com.selveza.antivitus.guuplus.photo.lock.floatwindoiw.FloatWindowBannerView;
import com.selveza.antivitus.guuplus.photo.lock.floatwindoiw.FloatWindowSmallView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.gallery.FloatWindowManager;
import app.gallery.ImageFileUtils;
import app.gallery.LockManager;
import app.gallery.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode runs real Bitmap drawing and compression, so the files that photo() writes
 * hold real JPEG or PNG data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoVaultTest {

    /** The system's media provider, which Robolectric lacks; it notifies on insert and delete as the real one does. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database; setUp registers a new provider for each test, so every test starts
         * with an empty table apart from the photos it adds.
         */
        private SQLiteDatabase db;
        /** Every cursor it handed out. */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that is never written to disk.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore names the tests and the app use: DATA,
            // MIME_TYPE, DATE_ADDED and DATE_TAKEN. The last three columns have no type, so SQLite
            // stores any value put in them.
            db.execSQL("create table images (_id integer primary key, _data text, mime_type text,"
                    + " date_added integer, datetaken integer, title, _display_name, description)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query reads the images table, with no grouping. The cursor
            // is kept so a test can later check that the app closed each one.
            Cursor cursor = db.query("images", projection, selection, args, null, null, order);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // On failure SQLite returns -1, and the returned uri would then end in -1.
            long id = db.insert("images", null, values);
            // This notification is what makes the app's media observers run; the new-photo bubble
            // tests depend on it.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A null selection deletes every row. Observers are notified even when no row matched.
            int count = db.delete("images", selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        /**
         * Updates change nothing and always report zero rows.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public String getType(Uri uri) { return null; }
    }

    private AntiVirusApplication app;
    private ContentResolver resolver;
    private MediaProvider media;
    /**
     * Absolute paths of the seeded photos, taken one, two and three days ago.
     */
    private String a, b, c;

    @Before
    public void setUp() throws Exception {
        // The cast requires the test application to be AntiVirusApplication.
        app = (AntiVirusApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The authority "media" is the one in Media.EXTERNAL_CONTENT_URI, so the resolver sends
        // every images query, insert and delete here.
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Robolectric keeps the app's statics between tests; this singleton holds the last test's preferences.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        // Both fields are cleared so the helper is built again against this test's preferences.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "preferences", null);
        // A PIN is stored, and then the lock requirement is turned off before any activity is
        // built.
        LockManager.getInstance(app).savePinPassword("1234");
        app.setLockRequired(false);
        // Last days' photos, seeded without a new-photo bubble.
        AntiVirusApplication.ignoreMediaChanges = true;
        // The different ages give the three photos distinct taken times, with c the oldest.
        a = photo("a.jpg", 1);
        b = photo("b.png", 2);
        c = photo("c.jpg", 3);
        // The change notifications are delivered here, while the flag is still set. Clearing the
        // flag before idling would let them raise a bubble.
        idle();
        AntiVirusApplication.ignoreMediaChanges = false;
    }

    /**
     * Writes an 8x8 image into DCIM/Camera on external storage and adds its media row. The
     * returned path is the key that hidden(), rows() and the grid tags use.
     */
    private String photo(String name, double daysAgo) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        // Only the first call creates the folder; later calls find it already there.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        boolean png = name.endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 affects only JPEG; PNG compression ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The cast comes after the multiply, so fractional days work. For example, daysAgo 1/24
        // gives 3,600,000 ms before now and 8 gives 691,200,000 ms.
        long taken = System.currentTimeMillis() - (long) (daysAgo * 86400000L);
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        values.put(Media.DATE_TAKEN, taken);
        // DATE_ADDED is in seconds, while DATE_TAKEN is in milliseconds.
        values.put(Media.DATE_ADDED, taken / 1000);
        resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /**
     * Runs every task already due on the main looper, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass on the main looper in steps of 10 ms, so that animations run frame by frame. */
    private static void pass(long ms) {
        // pass(1250) runs 125 steps; a value that is not a multiple of 10 rounds up to the next
        // step.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Tries up to 200 times with 50 ms of real sleep between tries, about ten seconds in all. Each
     * try idles first so results that other threads posted are delivered, and the sleep gives
     * those threads time to work.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Runs start with the background work of the AsyncTasks it starts on a thread of the test's, and
     * returns when that work is done, before the results reach the UI thread.
     */
    private static void inBackground(Runnable start) throws Exception {
        // One thread runs the tasks one at a time in the order they were started.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            start.run();
        } finally {
            // Reset in finally so a failing start does not leave later code on this executor.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // shutdown lets the queued tasks finish. awaitTermination fails the test if they take
        // longer than ten seconds. Their onPostExecute stays queued on the main looper until the
        // next idle.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
    }

    /** Opens the vault from the home screen's photo-lock tile. */
    private ActivityController<PhotoVaultActivity> openVault() {
        // setup() runs create, start, resume and makes the activity visible, so the tile can be
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_private_image).performClick();
        // getNextStartedActivity removes the intent from the queue. The vault is built with that
        // intent's extras; its target class is not checked.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoVaultActivity.class, intent).setup();
    }

    /** The vault's tabs, added in pager order: 0 the hidden photos, 1 the recent ones. */
    private static Fragment tab(PhotoVaultActivity vault, int position) {
        // Depends on the fragment manager listing the tabs in the order they were added.
        return vault.getSupportFragmentManager().getFragments().get(position);
    }

    /** The image views of the photos a tab's grid shows; each is tagged with its path. */
    private static List<View> cells(Fragment tab) {
        // Reads only the children laid out now, not every item the adapter holds; count() gives
        // the adapter's total.
        RecyclerView grid = (RecyclerView) tab.getView().findViewById(R.id.child_grid);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i).findViewById(R.id.child_image));
        }
        return cells;
    }

    private static int count(Fragment tab) {
        // The adapter's count includes items not laid out, so it shows whether the list itself has
        // changed yet.
        return ((RecyclerView) tab.getView().findViewById(R.id.child_grid)).getAdapter().getItemCount();
    }

    private static String path(View cell) {
        // The cell's tag under this key holds its path; it is null if the cell was never tagged.
        return (String) cell.getTag(R.id.imagelock_childe_adapter_image_view_id);
    }

    private static List<String> paths(Fragment tab) {
        List<String> paths = new ArrayList<>();
        for (View cell : cells(tab)) {
            paths.add(path(cell));
        }
        return paths;
    }

    private String hidden(String path) {
        // A hidden photo lives in the app's hidden folder, under a name built by encodePath from
        // its original path.
        return new File(ImageFileUtils.getHiddenDir(app), ImageFileUtils.encodePath(path)).getPath();
    }

    private int rows(String path) {
        // Counts the media rows whose DATA equals path. Closing the cursor here also marks it
        // closed in media.cursors.
        try (Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + "=?", new String[]{path}, null)) {
            return cursor.getCount();
        }
    }

    @After
    public void tearDown() {
        // Cleared here as well, so a test that fails while the flag is set does not silence the
        // next one.
        AntiVirusApplication.ignoreMediaChanges = false;
        FloatWindowManager.hideBanner(app);
        FloatWindowManager.hideSmall(app);
    }

    @Test
    public void recentTabHidesSelectedPhotosIntoTheVault() throws Exception {
        PhotoVaultActivity vault = openVault().get();
        Fragment recent = tab(vault, 1);
        Fragment home = tab(vault, 0);
        // The recent tab loads asynchronously; the test waits until all three seeded photos are
        // laid out.
        waitFor(() -> paths(recent).size() == 3);
        assertTrue(paths(recent).containsAll(Arrays.asList(a, b, c)));

        List<View> cells = cells(recent);
        // Each click selects one cell for the lock action.
        cells.get(0).performClick();
        cells.get(1).performClick();
        // The paths are read before hiding, while the cells still show these photos.
        List<String> chosen = Arrays.asList(path(cells.get(0)), path(cells.get(1)));
        // The file moves happen on the test's thread; the grids are updated only when the main
        // looper is next idled.
        inBackground(() -> recent.getView().findViewById(R.id.lock).performClick());
        assertEquals(3, count(recent)); // the grid's list changes on the UI thread alone
        // The home tab reloads and shows both moved photos at their hidden paths.
        waitFor(() -> paths(home).size() == 2);
        for (String path : chosen) {
            assertFalse(new File(path).exists());
            assertTrue(new File(hidden(path)).isFile());
            assertTrue(paths(home).contains(hidden(path)));
        }
        // Only the photo that was not selected stays in the recent tab.
        assertEquals(1, paths(recent).size());
    }

    /** Opens a hidden photo from the home tab, confirms the viewer's button and hands its result back. */
    private void viewAndChoose(ActivityController<PhotoVaultActivity> vault, String hiddenPath, int button) {
        // Clicks every cell tagged with hiddenPath; the grid holds one such cell.
        for (View cell : cells(tab(vault.get(), 0))) {
            if (hiddenPath.equals(path(cell))) {
                cell.performClick();
            }
        }
        // The vault opens the viewer for a result; that request is taken here.
        ShadowActivity.IntentForResult view = shadowOf(vault.get()).getNextStartedActivityForResult();
        Activity viewer = Robolectric.buildActivity(ShowImageActivity.class, view.intent).setup().get();
        // The button's click shows a confirmation dialog; the positive button carries out the
        // action.
        viewer.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's handlers, which end with the viewer finishing.
        idle();
        assertTrue(viewer.isFinishing());
        // Robolectric does not pass results between separately built activities, so the viewer's
        // code and intent are handed back by hand.
        shadowOf(vault.get()).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
    }

    @Test
    public void viewedPhotoIsRestoredOrDeleted() throws Exception {
        // a and b are hidden before the vault opens, so the home tab starts with both.
        ImageFileUtils.moveToHidden(app, Arrays.asList(a, b));
        ActivityController<PhotoVaultActivity> vault = openVault();
        Fragment home = tab(vault.get(), 0);
        waitFor(() -> paths(home).size() == 2);

        // Restoring puts the file back at its original path, and the media store then holds
        // exactly one row for it.
        viewAndChoose(vault, hidden(a), R.id.unlock);
        waitFor(() -> paths(home).size() == 1);
        assertTrue(new File(a).isFile());
        assertFalse(new File(hidden(a)).exists());
        assertEquals(1, rows(a));

        // Deleting removes the hidden file and does not put it back at its original path.
        viewAndChoose(vault, hidden(b), R.id.delete);
        waitFor(() -> paths(home).isEmpty());
        assertFalse(new File(hidden(b)).exists());
        assertFalse(new File(b).exists());
    }

    @Test
    public void galleryHidesChosenPhotoAndVaultReloads() throws Exception {
        ActivityController<PhotoVaultActivity> vault = openVault();
        Fragment home = tab(vault.get(), 0);
        // The add button opens the gallery for a result.
        home.getView().findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(vault.get()).getNextStartedActivityForResult();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, request.intent).setup().get();
        GridView groups = (GridView) gallery.findViewById(R.id.group_grid);
        // All three seeded photos are in DCIM/Camera, so the gallery shows one group with a count
        // of 3.
        waitFor(() -> groups.getChildCount() == 1);
        assertEquals("Camera (3)", ((TextView) groups.getChildAt(0).findViewById(R.id.group_title)).getText().toString());

        // Opens the group; the idle lets its grid fill.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        idle();
        GridView photos = (GridView) gallery.findViewById(R.id.image_grid);
        assertEquals(3, photos.getChildCount());
        // The gallery's order is not checked, so the chosen photo's path is read from its tag.
        View chosen = photos.getChildAt(1).findViewById(R.id.child_image);
        chosen.performClick();
        String path = path(chosen);
        gallery.findViewById(R.id.hide).performClick();
        waitFor(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result intent is null, so the vault has to reload on RESULT_OK alone.
        assertNull(shadowOf(gallery).getResultIntent());
        assertFalse(new File(path).exists());
        // Hiding also deletes the photo's media row.
        assertEquals(0, rows(path));

        // The reload that the result starts does its work on the test's thread.
        inBackground(() -> shadowOf(vault.get()).receiveResult(request.intent, Activity.RESULT_OK, null));
        assertEquals(0, count(home)); // the grid's list changes on the UI thread alone
        // Exactly one photo is hidden, the one chosen in the gallery.
        waitFor(() -> paths(home).equals(Collections.singletonList(hidden(path))));
    }

    @Test
    public void recentTabSkipsOldPhotosAndDropsRowsOfMissingFiles() throws Exception {
        // Eight days old, which is outside the recent tab's window; the three-day-old photo is
        // inside it.
        String old = photo("old.jpg", 8);
        // c's file is removed while its media row remains.
        assertTrue(new File(c).delete());
        Fragment recent = tab(openVault().get(), 1);
        waitFor(() -> paths(recent).size() == 2);
        assertTrue(paths(recent).containsAll(Arrays.asList(a, b)));
        // The row of the missing file is deleted, while the old photo's row is kept even though
        // the tab does not show it.
        assertEquals(0, rows(c));
        assertEquals(1, rows(old));
    }

    @Test
    public void newPhotoShowsBubbleOnlyWhenAllowedAndBubbleOpensRecentTab() throws Exception {
        // The vault stays in the foreground for the first insert.
        ActivityController<PhotoVaultActivity> vault = openVault();
        photo("while-vault-open.jpg", 0); // the vault's own changes bring no bubble
        idle();
        assertFalse(FloatWindowManager.isSmallShowing());

        // Opens the settings screen from the vault's menu.
        shadowOf(vault.get()).clickMenuItem(R.id.action_setting);
        Intent settingsIntent = shadowOf(vault.get()).getNextStartedActivity();
        // The vault is paused and stopped, so the next photos arrive while it is in the
        // background.
        vault.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        ListView list = settings.getListView();
        // The idle lets the settings list lay out its rows before one is clicked.
        idle();
        // The first row toggles the new-photo alert: this click turns it off and the second click
        // turns it back on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        photo("while-off.jpg", 0);
        idle();
        assertFalse(FloatWindowManager.isSmallShowing());
        assertFalse(FloatWindowManager.isBannerShowing());

        list.performItemClick(list.getChildAt(0), 0, 0);
        photo("new.jpg", 0);
        idle();
        assertTrue(FloatWindowManager.isSmallShowing());
        assertTrue(FloatWindowManager.isBannerShowing());

        // The shadow of the window manager lists the views added to it, which include the floating
        // windows.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View bubble = windows.getViews().stream().filter(v -> v instanceof FloatWindowSmallView).findFirst().get();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tap starts the vault from the application context.
        Intent open = shadowOf(app).getNextStartedActivity();
        PhotoVaultActivity opened = Robolectric.buildActivity(PhotoVaultActivity.class, open).setup().get();
        // The vault opened by the bubble shows the recent tab, pager item 1.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(FloatWindowManager.isSmallShowing());
    }

    @Test
    public void leavingTheVaultWhileAHideRunsDoesNotCrash() throws Exception {
        ActivityController<PhotoVaultActivity> vault = openVault();
        Fragment recent = tab(vault.get(), 1);
        waitFor(() -> paths(recent).size() == 3);
        View cell = cells(recent).get(0);
        cell.performClick();
        // When this returns, the hide's file work is done but its results still wait on the main
        // looper.
        inBackground(() -> recent.getView().findViewById(R.id.lock).performClick());
        // The vault is destroyed before those results arrive; the idle then delivers them to the
        // destroyed activity.
        vault.pause().stop().destroy();
        idle();
        // The photo is still hidden even though the screen that started the hide is gone.
        assertTrue(new File(hidden(path(cell))).isFile());
    }

    @Test
    public void leavingTheVaultWhileARestoreRunsDoesNotCrash() throws Exception {
        ImageFileUtils.moveToHidden(app, Collections.singletonList(a));
        ActivityController<PhotoVaultActivity> vault = openVault();
        waitFor(() -> paths(tab(vault.get(), 0)).size() == 1);
        // Handing back the viewer's result starts the restore, whose work runs on the test's
        // thread.
        inBackground(() -> viewAndChoose(vault, hidden(a), R.id.unlock));
        vault.pause().stop().destroy();
        idle();
        // The restore completes after the vault is destroyed.
        assertTrue(new File(a).isFile());
    }

    @Test
    public void photoWhoseFolderIsGoneStaysInTheVault() throws Exception {
        // After hiding a, every file left in its folder is deleted, and then the folder itself.
        ImageFileUtils.moveToHidden(app, Collections.singletonList(a));
        File folder = new File(a).getParentFile();
        for (File file : folder.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(folder.delete());
        ActivityController<PhotoVaultActivity> vault = openVault();
        Fragment home = tab(vault.get(), 0);
        waitFor(() -> paths(home).size() == 1);
        // Attempts a restore to a folder that no longer exists.
        inBackground(() -> viewAndChoose(vault, hidden(a), R.id.unlock));
        idle();
        // The photo stays in the home grid and in the hidden folder, and no media row is created
        // for it.
        assertEquals(Collections.singletonList(hidden(a)), paths(home));
        assertTrue(new File(hidden(a)).isFile());
        assertEquals(0, rows(a));
    }

    @Test
    public void mediaChangeWithNoPhotoLeftClosesItsQuery() throws Exception {
        // Each delete sends a change notification, and the app's query then finds no photo at all.
        for (String path : Arrays.asList(a, b, c)) {
            resolver.delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + "=?", new String[]{path});
        }
        idle();
        // At least one query ran, so the check below is not empty.
        assertFalse(media.cursors.isEmpty());
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void mediaChangeBringsNoBubbleForAPhotoAddedAnHourAgo() throws Exception {
        // The hour-old photo is added silently. The later delete makes the app scan again, and the
        // photo is then the newest one, yet no bubble appears for it.
        AntiVirusApplication.ignoreMediaChanges = true;
        photo("hour-ago.jpg", 1 / 24.0);
        idle();
        AntiVirusApplication.ignoreMediaChanges = false;
        resolver.delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + "=?", new String[]{c});
        idle();
        assertFalse(FloatWindowManager.isBannerShowing());
        assertFalse(FloatWindowManager.isSmallShowing());
    }

    @Test
    public void bannerUpdatedWhileFadingOutShowsAgainForTheFullDelay() throws Exception {
        ShadowChoreographer.setPaused(true); // frames wait for the clock, so the fade can be caught halfway
        // A photo taken just now shows the banner.
        String path = photo("new.jpg", 0);
        idle();
        assertTrue(FloatWindowManager.isBannerShowing());
        pass(1250); // up 1000 ms, then halfway through the fade
        assertTrue(FloatWindowManager.isBannerShowing() && FloatWindowBannerView.bannerLayout.getAlpha() < 1f);
        // Updating the banner while it fades brings its alpha back to 1 and starts its delay
        // again.
        FloatWindowManager.updateBannerImage(app, path);
        assertEquals(1f, FloatWindowBannerView.bannerLayout.getAlpha(), 0f);
        // 1250 ms after the update the banner is still shown; by 1750 ms it is gone, so the delay
        // ran in full from the update.
        pass(1250);
        assertTrue(FloatWindowManager.isBannerShowing());
        pass(500);
        assertFalse(FloatWindowManager.isBannerShowing());
    }
}
