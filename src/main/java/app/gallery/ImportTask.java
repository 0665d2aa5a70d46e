/*
 * Imports the JSON-lines export on a background thread. The file is read whole, and each non-blank
 * line is parsed into row values. The entries are split into bookmarks and history, and each one
 * becomes either an insert or a merging update, all applied in one provider batch. Merge decisions
 * come from querying the stored rows while the operations are built, before anything is written.
 * Progress goes out as (stage, progress, max) triples and reaches the listener on the UI thread;
 * the listener finally gets null or an error text.
 */
package app.gallery;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.selveza.antivirus.luckymention.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a file written by {@link ExportTask} (JSON lines, see there) back into the history and
 * bookmarks. An entry whose URL is already stored is merged into that row (the bookmark flag is
 * kept if either has it, the larger visit count and last visit and the earlier creation time are
 * kept); the others are inserted.
 * <p>
 * Stages reported: 0 reading the file, 1 parsing, 2 entries parsed of max, 3 and 4 folders (the
 * format has none, so they pass at once), 5 bookmarks prepared of max, 6 history entries prepared of
 * max, 7 writing everything in one batch. The result is null on success, else the error text.
 */
public class ImportTask extends AsyncTask<String, Integer, String> {

    /**
     * The application context is kept, so the running task holds no reference to an activity.
     */
    private final Context context;
    private final ImportListener listener;

    public ImportTask(final Context context, final ImportListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(final String... params) {
        try {
            // Every publishProgress call passes exactly three values, which onProgressUpdate reads
            // as stage, progress and max.
            publishProgress(0, 0, 0);
            final List<String> lines = readLines(params[0]);

            publishProgress(1, 0, 0);
            final List<ContentValues> entries = new ArrayList<ContentValues>();
            for (int i = 0; i < lines.size(); i++) {
                // Trimmed, so lines holding only spaces are skipped like empty ones instead of
                // failing to parse.
                final String line = lines.get(i).trim();
                if (line.length() > 0) {
                    final ContentValues values = parse(line);
                    if (values == null) {
                        // The first bad line ends the import before anything is written; the
                        // number is 1-based and counts blank lines, so the third line of the file
                        // is reported as 3.
                        return context.getString(R.string.browser_import_bad_line, i + 1);
                    }
                    entries.add(values);
                }
                // Reported for blank lines too, so this stage always ends at lines.size() of
                // lines.size().
                publishProgress(2, i + 1, lines.size());
            }

            // Stages 3 and 4 have no work here and are reported at once so the listener sees the
            // full stage sequence.
            publishProgress(3, 0, 0);
            publishProgress(4, 0, 0);

            final List<ContentValues> bookmarks = new ArrayList<ContentValues>();
            final List<ContentValues> history = new ArrayList<ContentValues>();
            for (final ContentValues values : entries) {
                // parse always stores 0 or 1 under this key, so the unboxing here never meets
                // null.
                if (values.getAsInteger(HistoryBookmarks.BOOKMARK) == 1) {
                    bookmarks.add(values);
                } else {
                    history.add(values);
                }
            }

            final ContentResolver cr = context.getContentResolver();
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Bookmarks are queued before history, so their operations run first in the batch.
            for (int i = 0; i < bookmarks.size(); i++) {
                operations.add(operationFor(cr, bookmarks.get(i)));
                publishProgress(5, i + 1, bookmarks.size());
            }
            for (int i = 0; i < history.size(); i++) {
                operations.add(operationFor(cr, history.get(i)));
                publishProgress(6, i + 1, history.size());
            }

            publishProgress(7, 0, 0);
            // applyBatch runs the operations in list order; a failing one surfaces as
            // OperationApplicationException, whose text becomes the result.
            cr.applyBatch(HistoryBookmarks.AUTHORITY, operations);
            return null;
        } catch (IOException e) {
            return e.toString();
        } catch (RemoteException e) {
            return e.toString();
        } catch (OperationApplicationException e) {
            return e.toString();
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        listener.onImportProgress(values[0], values[1], values[2]);
    }

    @Override
    protected void onPostExecute(final String result) {
        listener.onImportDone(result);
    }

    private static List<String> readLines(final String path) throws IOException {
        final List<String> lines = new ArrayList<String>();
        // Decoded as UTF-8 and held fully in memory; the finally block closes the reader even when
        // reading throws.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    /** One line as row values, or null when it is not an entry with a URL. */
    private static ContentValues parse(final String line) {
        try {
            final JSONObject row = new JSONObject(line);
            // A missing or empty url makes the line invalid, since the table's url column is NOT
            // NULL.
            final String url = row.optString(HistoryBookmarks.URL, "");
            if (url.length() == 0) {
                return null;
            }
            final ContentValues values = new ContentValues();
            // A missing title falls back to the URL itself.
            values.put(HistoryBookmarks.TITLE, row.optString(HistoryBookmarks.TITLE, url));
            values.put(HistoryBookmarks.URL, url);
            values.put(HistoryBookmarks.VISITS, row.optInt(HistoryBookmarks.VISITS, 0));
            values.put(HistoryBookmarks.CREATED, row.optLong(HistoryBookmarks.CREATED, 0));
            values.put(HistoryBookmarks.LAST_VISIT, row.optLong(HistoryBookmarks.LAST_VISIT, 0));
            // Any bookmark value other than 1, such as 2 or -1, is stored as 0, so the flag is
            // always 0 or 1.
            values.put(HistoryBookmarks.BOOKMARK, row.optInt(HistoryBookmarks.BOOKMARK, 0) == 1 ? 1 : 0);
            return values;
        } catch (JSONException e) {
            return null;
        }
    }

    /** An insert, or an update merging the entry into the row that already has its URL. */
    private static ContentProviderOperation operationFor(final ContentResolver cr, final ContentValues entry) {
        // Looks up a stored row with the same URL; when none is found, all parsed values are
        // inserted as a new row.
        final Cursor cursor = HistoryBookmarks.findByUrl(cr, entry.getAsString(HistoryBookmarks.URL));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return ContentProviderOperation.newInsert(HistoryBookmarks.CONTENT_URI).withValues(entry).build();
            }
            final ContentValues merged = new ContentValues();
            // The imported title replaces the stored one; url is left out because it already
            // matches.
            merged.put(HistoryBookmarks.TITLE, entry.getAsString(HistoryBookmarks.TITLE));
            merged.put(HistoryBookmarks.VISITS, Math.max(entry.getAsInteger(HistoryBookmarks.VISITS),
                    cursor.getInt(cursor.getColumnIndexOrThrow(HistoryBookmarks.VISITS))));
            final long created = cursor.getLong(cursor.getColumnIndexOrThrow(HistoryBookmarks.CREATED));
            final long importedCreated = entry.getAsLong(HistoryBookmarks.CREATED);
            // 0 means an unknown creation time and never wins the minimum: stored 0 with imported
            // 500 gives 500, stored 300 with imported 500 gives 300.
            merged.put(HistoryBookmarks.CREATED, created == 0 ? importedCreated : (importedCreated == 0 ? created : Math.min(created, importedCreated)));
            merged.put(HistoryBookmarks.LAST_VISIT, Math.max(entry.getAsLong(HistoryBookmarks.LAST_VISIT),
                    cursor.getLong(cursor.getColumnIndexOrThrow(HistoryBookmarks.LAST_VISIT))));
            // The max of the two flags keeps the bookmark when either side has it.
            merged.put(HistoryBookmarks.BOOKMARK, Math.max(entry.getAsInteger(HistoryBookmarks.BOOKMARK),
                    cursor.getInt(cursor.getColumnIndexOrThrow(HistoryBookmarks.BOOKMARK))));
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(HistoryBookmarks._ID));
            return ContentProviderOperation.newUpdate(ContentUris.withAppendedId(HistoryBookmarks.CONTENT_URI, id)).withValues(merged).build();
        } finally {
            // Closed on every path, including the early insert return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
