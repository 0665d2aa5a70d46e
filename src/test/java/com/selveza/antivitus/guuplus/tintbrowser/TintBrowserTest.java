/*
 * Robolectric tests of the private browser, started from the home screen's tile through its
 * history and bookmarks screens. Each test runs a local HTTP server that answers /a and /b with
 * 200 and any other path with 404. pageLoaded fetches the URL the WebView was given and then
 * reports the page finished to the app, so history is written as after a real load. The tests
 * cover history order and choosing an entry, editing, sorting, exporting, clearing and importing
 * bookmarks, adding a URL with no scheme, and the error dialogs when export or import fails. The
 * helpers choose, awaitTask and urls pick dialog entries, wait for background tasks and turn
 * cursors into strings.
 */
package com.selveza.antivitus.guuplus.tintbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.tintbrowser.activity.BookmarksActivity;
import com.selveza.antivitus.guuplus.tintbrowser.activity.EditBookmarkActivity;
import com.selveza.antivitus.guuplus.tintbrowser.activity.TintBrowserActivity;
import com.selveza.antivitus.guuplus.tintbrowser.fragment.BookmarksFragment;
import com.selveza.antivitus.guuplus.tintbrowser.fragment.HistoryFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.gallery.BookmarkFiles;
import app.gallery.HistoryBookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private browser from the home tile, its history and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class TintBrowserTest {

    /**
     * A new server is created and stopped for each test.
     */
    private HttpServer server;
    /**
     * Address and port only, with no scheme; load() and the bookmark test prepend it to a path.
     */
    private String host;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            // The page's title is its path, for example "/a".
            final byte[] page = ("<html><title>" + path + "</title></html>").getBytes("UTF-8");
            // Only /a and /b return 200; pageLoaded fails on any other code.
            exchange.sendResponseHeaders(path.matches("/[ab]") ? 200 : 404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // The real port is read after start, since 0 was asked for.
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void pagesLoadedGoToHistoryAndChosenEntryIsLoaded() throws Exception {
        final TintBrowserActivity browser = startBrowser();
        final String a = load(browser, "/a");
        final String b = load(browser, "/b");

        final BookmarksActivity lists = openLists(browser);
        ((android.support.design.widget.TabLayout) lists.findViewById(R.id.tablayout)).getTabAt(1).select();
        final ListView history = list(lists, HistoryFragment.class);
        // History lists the newest visit first.
        assertEquals(Arrays.asList(b, a), texts(history));

        // Clicking history row 1, the older entry a, finishes the list screen with its URL as the
        // result.
        history.performItemClick(null, 1, history.getItemIdAtPosition(1));
        assertTrue(lists.isFinishing());
        final ShadowActivity shadowLists = shadowOf(lists);
        // The result is handed back by hand to the request the browser made for the list screen.
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivityForResult().intent,
                shadowLists.getResultCode(), shadowLists.getResultIntent());
        assertEquals(a, shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals(a, ((EditText) browser.findViewById(R.id.browser_address)).getText().toString());
    }

    @Test
    public void bookmarkEditSortExportClearAndImport() throws Exception {
        final TintBrowserActivity browser = startBrowser();
        final String a = load(browser, "/a");
        // Bookmarks the page just loaded.
        shadowOf(browser).clickMenuItem(R.id.browser_menu_add_bookmark);
        final String b = load(browser, "/b");
        shadowOf(browser).clickMenuItem(R.id.browser_menu_add_bookmark);

        final BookmarksActivity lists = openLists(browser);
        final ListView bookmarks = list(lists, BookmarksFragment.class);
        // Each row's first line is the bookmark's URL, since no title was given.
        assertEquals(Arrays.asList(a, b), texts(bookmarks));

        // Edit b's title: long press, "Edit", then the edit screen.
        bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, null, 1, bookmarks.getItemIdAtPosition(1));
        // The long-press menu offers two entries; the first opens the edit screen.
        choose(2, 0);
        final Intent editIntent = shadowOf(lists).getNextStartedActivity();
        final EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, editIntent).setup().get();
        final EditText title = edit.findViewById(R.id.edit_bookmark_title);
        assertEquals(b, title.getText().toString());
        title.setText("Zulu");
        edit.findViewById(R.id.edit_bookmark_save).performClick();
        assertTrue(edit.isFinishing());
        // The idle lets the list refresh after the save.
        idle();
        assertEquals(Arrays.asList(a, "Zulu"), texts(bookmarks));
        // The idle in pageLoaded lets the list refresh again after the visit.
        load(browser, "/b");
        assertEquals("a visit keeps the bookmark's title", Arrays.asList("Zulu", a), texts(bookmarks));

        // Sort: most recent first.
        shadowOf(lists).clickMenuItem(R.id.BookmarksActivityMenuSortBookmarks);
        // The sort dialog offers three modes; the third one is stored as 2.
        choose(3, 2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(lists).getInt("PREFERENCE_BOOKMARKS_SORT_MODE", -1));
        assertEquals(Arrays.asList("Zulu", a), texts(bookmarks));

        // With storage mounted the export can write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(lists).clickMenuItem(R.id.BookmarksActivityMenuExportHistoryBookmarks);
        awaitTask();
        // The export writes one backup file with one line per entry: two lines for the two
        // entries.
        final List<String> files = BookmarkFiles.listImportSources();
        assertEquals(1, files.size());
        assertEquals(2, Files.readAllLines(new File(files.get(0)).toPath()).size());

        shadowOf(lists).clickMenuItem(R.id.BookmarksActivityMenuClearHistoryBookmarks);
        // The third clear choice empties both history and bookmarks.
        choose(3, 2);
        final ListView history = list(lists, HistoryFragment.class);
        assertEquals(0, bookmarks.getAdapter().getCount());
        assertEquals(0, history.getAdapter().getCount());

        shadowOf(lists).clickMenuItem(R.id.BookmarksActivityMenuImportHistoryBookmarks);
        // One backup file is offered; choosing it imports both entries into history and bookmarks.
        choose(1, 0);
        awaitTask();
        assertEquals(Arrays.asList("Zulu", a), texts(bookmarks));
        assertEquals(Arrays.asList("Zulu", a), texts(history));
    }

    @Test
    public void addedBookmarkWithoutSchemeLoadsWithIt() throws Exception {
        final TintBrowserActivity browser = startBrowser();
        final BookmarksActivity lists = openLists(browser);
        final Intent listsIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
        shadowOf(lists).clickMenuItem(R.id.BookmarksActivityMenuAddBookmark);
        final EditBookmarkActivity add = Robolectric.buildActivity(EditBookmarkActivity.class,
                shadowOf(lists).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edit_bookmark_title)).setText("Charlie news");
        ((EditText) add.findViewById(R.id.edit_bookmark_url)).setText(host + "/a");
        add.findViewById(R.id.edit_bookmark_save).performClick();
        idle();

        final ListView bookmarks = list(lists, BookmarksFragment.class);
        bookmarks.performItemClick(null, 0, bookmarks.getItemIdAtPosition(0));
        shadowOf(browser).receiveResult(listsIntent, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
        assertEquals("http://" + host + "/a", pageLoaded(browser));
    }

    @Test
    public void clearChoicesClearOnlyTheirPart() {
        final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        final BookmarksActivity lists = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)).setup().get();
        // choice 0 clears history and keeps bookmarks k and x; choice 1 keeps history h and x and
        // clears bookmarks; choice 2 clears both. x sits in both lists, so clearing one list
        // leaves it in the other.
        final String[][] expected = { // history left, bookmarks left
                { "", "k x" }, { "h x", "" }, { "", "" } };
        for (int choice = 0; choice < 3; choice++) {
            // Each round starts from empty lists.
            HistoryBookmarks.clear(cr, true, true);
            HistoryBookmarks.updateHistory(cr, null, "h");
            HistoryBookmarks.addBookmark(cr, null, "k");
            HistoryBookmarks.updateHistory(cr, null, "x");
            HistoryBookmarks.addBookmark(cr, null, "x");
            shadowOf(lists).clickMenuItem(R.id.BookmarksActivityMenuClearHistoryBookmarks);
            choose(3, choice);
            assertEquals("choice " + choice, expected[choice][0], urls(HistoryBookmarks.getHistory(cr)));
            // Bookmarks are read with sort mode 0; urls() sorts them, so the order does not
            // matter.
            assertEquals("choice " + choice, expected[choice][1], urls(HistoryBookmarks.getBookmarks(cr, 0)));
        }
    }

    @Test
    public void exportAndImportFailuresAreShownAndChangeNothing() throws Exception {
        final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // An entry that must survive both the failed export and the failed import.
        HistoryBookmarks.addBookmark(cr, "kept", "http://kept/");
        final BookmarksActivity lists = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)).setup().get();
        // A second screen whose export and import come while the first screen's still run: they
        // show no dialog that nothing would close
        final BookmarksActivity second = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)).setup().get();

        // Removed storage makes the export fail before it writes anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(lists).clickMenuItem(R.id.BookmarksActivityMenuExportHistoryBookmarks);
        shadowOf(second).clickMenuItem(R.id.BookmarksActivityMenuExportHistoryBookmarks);
        awaitTask();
        // The first screen's dialog ends with the no-storage message.
        assertErrorShown(lists.getString(R.string.browser_export_no_storage));
        assertTrue(BookmarkFiles.listImportSources().isEmpty());

        final File folder = new File(Environment.getExternalStorageDirectory(), "BrowserBackup");
        folder.mkdirs();
        // The file name follows the backup pattern, so the import dialog lists this file.
        try (FileWriter out = new FileWriter(new File(folder, "history-bookmarks-20200101-000000.jsonl"))) {
            out.write("{\"title\":\"new\",\"url\":\"http://new/\",\"bookmark\":1}\nnot an entry\n");
        }
        final List<ListView> sources = new ArrayList<ListView>();
        for (final BookmarksActivity screen : Arrays.asList(lists, second)) {
            shadowOf(screen).clickMenuItem(R.id.BookmarksActivityMenuImportHistoryBookmarks);
            // Both import dialogs are opened before either is chosen, so both imports run at once.
            sources.add(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
        }
        for (final ListView items : sources) {
            // Each screen picks the first source in its own dialog.
            items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        }
        awaitTask();
        assertErrorShown(lists.getString(R.string.browser_import_bad_line, 2));
        // Only the kept entry remains, so the valid first line was not imported.
        assertEquals("http://kept/", urls(HistoryBookmarks.queryAll(cr)));
    }

    private TintBrowserActivity startBrowser() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The home activity is found from the package's launch intent and loaded by class name.
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity home = Robolectric.buildActivity(type, launch).setup().get();
        // The privacy-browsing tile must start TintBrowserActivity with ACTION_MAIN.
        home.findViewById(R.id.rl_privacy_browsing).performClick();
        final Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TintBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        return Robolectric.buildActivity(TintBrowserActivity.class, started).setup().get();
    }

    /** Types host+path and taps Go, then lets the page load. */
    private String load(final TintBrowserActivity browser, final String path) throws Exception {
        ((EditText) browser.findViewById(R.id.browser_address)).setText(host + path);
        browser.findViewById(R.id.browser_go).performClick();
        return pageLoaded(browser);
    }

    /**
     * The WebView engine's part, which Robolectric lacks: fetches the URL the app asked for from
     * the server and reports the page loaded to the app's WebViewClient.
     */
    private static String pageLoaded(final TintBrowserActivity browser) throws Exception {
        final WebView webView = webView(browser);
        // The URL the app passed to the WebView, with its scheme added.
        final String url = shadowOf(webView).getLastLoadedUrl();
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The failure message includes the URL; any code other than 200 fails the test.
        assertEquals(url, 200, connection.getResponseCode());
        connection.disconnect();
        // Called directly with the app's own WebViewClient, as the engine would call it after a
        // load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
        // Moves the clock forward one second, so each later load happens at a later time than the
        // one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return url;
    }

    private static WebView webView(final Activity browser) {
        return browser.findViewById(R.id.browser_webview);
    }

    private static BookmarksActivity openLists(final TintBrowserActivity browser) {
        shadowOf(browser).clickMenuItem(R.id.browser_menu_bookmarks);
        // peek leaves the request in the queue, so a test can still take it with
        // getNextStartedActivityForResult.
        final Intent intent = shadowOf(browser).peekNextStartedActivityForResult().intent;
        final BookmarksActivity lists = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        idle();
        return lists;
    }

    private static ListView list(final BookmarksActivity lists, final Class<? extends Fragment> type) {
        for (final Fragment fragment : lists.getSupportFragmentManager().getFragments()) {
            // Matches the exact class only, not subclasses.
            if (fragment.getClass() == type) {
                return ((android.support.v4.app.ListFragment) fragment).getListView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The first lines of the rows a list shows. */
    private static List<String> texts(final ListView list) {
        final ListAdapter adapter = list.getAdapter();
        final List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row from the adapter, so rows that are not laid out are read too.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return texts;
    }

    /** Picks an entry of the list dialog shown, after checking how many it offers. */
    private static void choose(final int count, final int which) {
        final ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(count, items.getAdapter().getCount());
        // The row's position and id are both which.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        idle();
    }

    /** Waits (bounded) for the export or import started last to close its progress dialog. */
    private static void awaitTask() throws InterruptedException {
        // The last ProgressDialog shown is the one that is watched.
        Dialog progress = null;
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        // Waits about five seconds at most, idling each time so the task's result can close the
        // dialog.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse("task still running", progress.isShowing());
    }

    private static void assertErrorShown(final String cause) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final TextView message = dialog.findViewById(android.R.id.message);
        // The message must end with cause; the full text is the assertion message when it does
        // not.
        assertTrue(message.getText().toString(), message.getText().toString().endsWith(cause));
    }

    private static String urls(final Cursor cursor) {
        final List<String> urls = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow fails if the cursor has no URL column.
            urls.add(cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarks.URL)));
        }
        cursor.close();
        // Sorted and joined with spaces, so order does not matter and an empty cursor gives "".
        Collections.sort(urls);
        return String.join(" ", urls);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
