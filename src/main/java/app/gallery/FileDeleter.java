package app.gallery;

import java.io.File;

/**
 * Deletes the file a manual scan looked at.
 */
public class FileDeleter {

    /**
     * Returns true only when the file was there and is now gone.
     */
    public static boolean delete(File file) {
        return file != null && file.delete();
    }
}
