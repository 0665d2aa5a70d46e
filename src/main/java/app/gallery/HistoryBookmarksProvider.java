/*
 * Serves one SQLite table of history and bookmark rows through the content-provider interface,
 * addressing either the whole table or a single row by its numeric id. Each call matches the URI
 * through URI_MATCHER. For an item URI, whereFor and argsFor turn the id into a first condition
 * and a first argument, so both must be given the same URI. The helper created in onCreate builds
 * the table on first open. A write that changes something notifies the table's content URI, which
 * is also the URI every query cursor watches.
 */
package app.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's provider for {@link HistoryBookmarks}: one SQLite table, reached as
 * content://com.selveza.antivirus.luckymention.historybookmarks/history_bookmarks and
 * .../history_bookmarks/&lt;id&gt;.
 */
public class HistoryBookmarksProvider extends ContentProvider {

    private static final String DATABASE_NAME = "history_bookmarks.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "history_bookmarks";

    /**
     * Codes returned by URI_MATCHER: ALL for the bare table path, ITEM for the table path followed
     * by a numeric id.
     */
    private static final int ALL = 1;
    private static final int ITEM = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(HistoryBookmarks.AUTHORITY, TABLE, ALL);
        // '#' matches digits only, so .../history_bookmarks/12 is ITEM, while a non-numeric last
        // segment gives NO_MATCH, which whereFor rejects with IllegalArgumentException.
        URI_MATCHER.addURI(HistoryBookmarks.AUTHORITY, TABLE + "/#", ITEM);
    }

    /**
     * Set in onCreate; the database file itself opens lazily on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final String[] args = argsFor(uri, selectionArgs);
        final Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, whereFor(uri, selection), args, null, null, sortOrder);
        // Registered on the table URI, the same URI notifyChange uses, so any later write
        // refreshes list and item cursors alike.
        cursor.setNotificationUri(getContext().getContentResolver(), HistoryBookmarks.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                return "vnd.android.cursor.dir/vnd." + HistoryBookmarks.AUTHORITY + "." + TABLE;
            case ITEM:
                return "vnd.android.cursor.item/vnd." + HistoryBookmarks.AUTHORITY + "." + TABLE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Inserts go only to the table URI; an item URI is refused because SQLite assigns the new
        // row's id.
        if (URI_MATCHER.match(uri) != ALL) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, for example when url is missing and the NOT
        // NULL column rejects the row; then null is returned and no observer is told.
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(HistoryBookmarks.CONTENT_URI, id);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final int count = helper.getWritableDatabase().delete(TABLE, whereFor(uri, selection), argsFor(uri, selectionArgs));
        // Observers are told only when at least one row was actually removed, the same rule update
        // follows.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final int count = helper.getWritableDatabase().update(TABLE, values, whereFor(uri, selection), argsFor(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(HistoryBookmarks.CONTENT_URI, null);
    }

    /** For an item URI the id is prepended to the selection as its first argument. */
    private static String whereFor(final Uri uri, final String selection) {
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                return selection;
            case ITEM:
                // Example: an item URI ending in 7 with selection "visits > ?" gives the _ID
                // column "= ? AND (visits > ?)"; the parentheses keep an OR in the caller's
                // selection from escaping the id condition.
                return HistoryBookmarks._ID + " = ?" + (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] argsFor(final Uri uri, final String[] selectionArgs) {
        // Table URIs pass the caller's arguments through unchanged, null included.
        if (URI_MATCHER.match(uri) != ITEM) {
            return selectionArgs;
        }
        final int count = selectionArgs == null ? 0 : selectionArgs.length;
        // One extra slot for the id, which goes first to match the placeholder whereFor puts
        // first: id 7 with args {"1"} gives {"7", "1"}, and null args give {"7"}.
        final String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Timestamps, visit count and bookmark flag default to 0 and url must be present;
            // ImportTask treats a stored creation time of 0 as unknown.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + HistoryBookmarks._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + HistoryBookmarks.TITLE + " TEXT, "
                    + HistoryBookmarks.URL + " TEXT NOT NULL, "
                    + HistoryBookmarks.VISITS + " INTEGER NOT NULL DEFAULT 0, "
                    + HistoryBookmarks.CREATED + " INTEGER NOT NULL DEFAULT 0, "
                    + HistoryBookmarks.LAST_VISIT + " INTEGER NOT NULL DEFAULT 0, "
                    + HistoryBookmarks.BOOKMARK + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
