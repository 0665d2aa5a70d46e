package app.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * History and bookmarks of the browser, kept in one table behind {@link HistoryBookmarksProvider}.
 * A row is a history entry while last_visit is above 0 and a bookmark while its bookmark flag is 1;
 * one URL can be both.
 */
public class HistoryBookmarks {

    public static final String AUTHORITY = "com.selveza.antivirus.luckymention.historybookmarks";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history_bookmarks");

    public static final String _ID = "_id";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String VISITS = "visits";
    public static final String CREATED = "created";
    public static final String LAST_VISIT = "last_visit";
    public static final String BOOKMARK = "bookmark";

    /** Bookmark sort modes, as stored in PREFERENCE_BOOKMARKS_SORT_MODE (0 sorts by most used). */
    private static final int SORT_BY_TITLE = 1;
    private static final int SORT_MOST_RECENT = 2;

    private HistoryBookmarks() {
    }

    /** Every row, for the export. */
    public static Cursor queryAll(final ContentResolver cr) {
        return cr.query(CONTENT_URI, null, null, null, _ID + " ASC");
    }

    /**
     * Clears the history, the bookmarks or both. A row that is also in the other list keeps that
     * part: clearing the history leaves visited bookmarks as bookmarks, and clearing the bookmarks
     * leaves visited ones in the history.
     */
    public static void clear(final ContentResolver cr, final boolean history, final boolean bookmarks) {
        if (history && bookmarks) {
            cr.delete(CONTENT_URI, null, null);
        } else if (history) {
            cr.delete(CONTENT_URI, BOOKMARK + " = ?", new String[] { "0" });
            final ContentValues values = new ContentValues();
            values.put(LAST_VISIT, 0L);
            cr.update(CONTENT_URI, values, BOOKMARK + " = ?", new String[] { "1" });
        } else if (bookmarks) {
            cr.delete(CONTENT_URI, BOOKMARK + " = ? AND " + LAST_VISIT + " = ?", new String[] { "1", "0" });
            final ContentValues values = new ContentValues();
            values.put(BOOKMARK, 0);
            cr.update(CONTENT_URI, values, BOOKMARK + " = ?", new String[] { "1" });
        }
    }

    /**
     * Records a page load: a new history row, or one more visit of the row with this URL. A
     * bookmark keeps the title it was saved with.
     */
    public static void updateHistory(final ContentResolver cr, final String title, final String url) {
        final long now = System.currentTimeMillis();
        final Cursor cursor = findByUrl(cr, url);
        try {
            final ContentValues values = new ContentValues();
            values.put(TITLE, titleOrUrl(title, url));
            values.put(LAST_VISIT, now);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow(BOOKMARK)) == 1) {
                    values.remove(TITLE);
                }
                values.put(VISITS, cursor.getInt(cursor.getColumnIndexOrThrow(VISITS)) + 1);
                cr.update(ContentUris.withAppendedId(CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(_ID))), values, null, null);
            } else {
                values.put(URL, url);
                values.put(VISITS, 1);
                values.put(CREATED, now);
                values.put(BOOKMARK, 0);
                cr.insert(CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Bookmarks a URL: flags the row that has it, or adds a new bookmark row. */
    public static void addBookmark(final ContentResolver cr, final String title, final String url) {
        final Cursor cursor = findByUrl(cr, url);
        try {
            final ContentValues values = new ContentValues();
            values.put(TITLE, titleOrUrl(title, url));
            values.put(BOOKMARK, 1);
            if (cursor != null && cursor.moveToFirst()) {
                cr.update(ContentUris.withAppendedId(CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(_ID))), values, null, null);
            } else {
                values.put(URL, url);
                values.put(VISITS, 0);
                values.put(CREATED, System.currentTimeMillis());
                values.put(LAST_VISIT, 0L);
                cr.insert(CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Changes the title and URL of a bookmark. */
    public static void updateBookmark(final ContentResolver cr, final long id, final String title, final String url) {
        final ContentValues values = new ContentValues();
        values.put(TITLE, titleOrUrl(title, url));
        values.put(URL, url);
        cr.update(ContentUris.withAppendedId(CONTENT_URI, id), values, null, null);
    }

    /** Removes a bookmark; a row that is also in the history stays there. */
    public static void deleteBookmark(final ContentResolver cr, final long id) {
        final Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
        cr.delete(uri, LAST_VISIT + " = ?", new String[] { "0" });
        final ContentValues values = new ContentValues();
        values.put(BOOKMARK, 0);
        cr.update(uri, values, null, null);
    }

    /** The row with this id (empty cursor when there is none). */
    public static Cursor getById(final ContentResolver cr, final long id) {
        return cr.query(ContentUris.withAppendedId(CONTENT_URI, id), null, null, null, null);
    }

    /**
     * The bookmarks in a sort mode: 0 most visited first, 1 by title, 2 most recently added or
     * visited first. Any other value sorts as 0.
     */
    public static Cursor getBookmarks(final ContentResolver cr, final int sortMode) {
        final String order;
        switch (sortMode) {
            case SORT_BY_TITLE:
                order = TITLE + " COLLATE NOCASE ASC";
                break;
            case SORT_MOST_RECENT:
                order = "max(" + CREATED + ", " + LAST_VISIT + ") DESC";
                break;
            default:
                order = VISITS + " DESC, " + TITLE + " COLLATE NOCASE ASC";
                break;
        }
        return cr.query(CONTENT_URI, null, BOOKMARK + " = ?", new String[] { "1" }, order);
    }

    /** The history, newest visit first. */
    public static Cursor getHistory(final ContentResolver cr) {
        return cr.query(CONTENT_URI, null, LAST_VISIT + " > ?", new String[] { "0" }, LAST_VISIT + " DESC");
    }

    /** The row holding this URL, if any. */
    static Cursor findByUrl(final ContentResolver cr, final String url) {
        return cr.query(CONTENT_URI, null, URL + " = ?", new String[] { url }, _ID + " ASC");
    }

    private static String titleOrUrl(final String title, final String url) {
        return (title == null || title.trim().length() == 0) ? url : title;
    }
}
