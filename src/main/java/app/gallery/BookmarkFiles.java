package app.gallery;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Where {@link ExportTask} writes and {@link ImportTask} reads: the folder BrowserBackup on the
 * external storage, files named history-bookmarks-yyyyMMdd-HHmmss.jsonl.
 */
public class BookmarkFiles {

    private static final String FOLDER = "BrowserBackup";
    private static final String PREFIX = "history-bookmarks-";
    private static final String EXTENSION = ".jsonl";

    private BookmarkFiles() {
    }

    /** Full paths of the exported files in the export folder, newest first. */
    public static List<String> listImportSources() {
        final List<String> sources = new ArrayList<String>();
        final File[] files = getExportFolder().listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isFile() && file.getName().startsWith(PREFIX) && file.getName().endsWith(EXTENSION)) {
                    sources.add(file.getAbsolutePath());
                }
            }
        }
        // The names hold the export time, so the reverse name order puts the newest first.
        Collections.sort(sources, Collections.<String>reverseOrder());
        return sources;
    }

    static File getExportFolder() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER);
    }

    static File newExportFile() {
        final String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        return new File(getExportFolder(), PREFIX + stamp + EXTENSION);
    }
}
