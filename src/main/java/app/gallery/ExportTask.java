package app.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import com.selveza.antivirus.luckymention.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes every row of the cursor it is given (HistoryBookmarks.queryAll) to a new file in the
 * export folder of {@link BookmarkFiles}.
 * <p>
 * The file is UTF-8 JSON lines: one JSON object per row, one row per line, with the keys
 * "title" (string), "url" (string), "visits" (int), "created" and "last_visit" (milliseconds
 * since 1970, 0 for never) and "bookmark" (1 for a bookmark, else 0). The row ids are not
 * written. {@link ImportTask} reads it back.
 * <p>
 * The result is null on success, else the error text.
 */
public class ExportTask extends AsyncTask<Cursor, Integer, String> {

    private final Context context;
    private final ExportListener listener;

    public ExportTask(final Context context, final ExportListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(final Cursor... params) {
        final Cursor cursor = params[0];
        Writer writer = null;
        try {
            publishProgress(0, 0, 0);
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return context.getString(R.string.browser_export_no_storage);
            }
            if (cursor == null) {
                return context.getString(R.string.browser_export_no_data);
            }
            final File folder = BookmarkFiles.getExportFolder();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return context.getString(R.string.browser_export_no_folder, folder.getAbsolutePath());
            }
            final File file = BookmarkFiles.newExportFile();
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

            final int max = cursor.getCount();
            int progress = 0;
            while (cursor.moveToNext()) {
                final JSONObject row = new JSONObject();
                row.put(HistoryBookmarks.TITLE, cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarks.TITLE)));
                row.put(HistoryBookmarks.URL, cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarks.URL)));
                row.put(HistoryBookmarks.VISITS, cursor.getInt(cursor.getColumnIndexOrThrow(HistoryBookmarks.VISITS)));
                row.put(HistoryBookmarks.CREATED, cursor.getLong(cursor.getColumnIndexOrThrow(HistoryBookmarks.CREATED)));
                row.put(HistoryBookmarks.LAST_VISIT, cursor.getLong(cursor.getColumnIndexOrThrow(HistoryBookmarks.LAST_VISIT)));
                row.put(HistoryBookmarks.BOOKMARK, cursor.getInt(cursor.getColumnIndexOrThrow(HistoryBookmarks.BOOKMARK)));
                writer.write(row.toString());
                writer.write('\n');
                progress++;
                publishProgress(1, progress, max);
            }
            writer.close();
            writer = null;
            return null;
        } catch (IOException e) {
            return e.toString();
        } catch (JSONException e) {
            return e.toString();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // the error is already being reported
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        listener.onExportProgress(values[0], values[1], values[2]);
    }

    @Override
    protected void onPostExecute(final String result) {
        listener.onExportDone(result);
    }
}
