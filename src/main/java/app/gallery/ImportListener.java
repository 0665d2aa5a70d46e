package app.gallery;

/**
 * Progress of an {@link ImportTask}.
 */
public interface ImportListener {

    /**
     * taskOrder 0: reading the file; 1: parsing; 2: entry progress of max; 3: folder progress of
     * max; 4: linking folders; 5: bookmark progress of max; 6: history progress of max; 7: inserting.
     */
    void onImportProgress(int taskOrder, int progress, int max);

    /** null when the import succeeded, else the error text. */
    void onImportDone(String error);
}
