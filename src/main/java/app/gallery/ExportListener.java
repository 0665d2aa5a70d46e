package app.gallery;

/**
 * Progress of an {@link ExportTask}.
 */
public interface ExportListener {

    /** taskOrder 0: checking the external storage; 1: row progress of max. */
    void onExportProgress(int taskOrder, int progress, int max);

    /** null when the export succeeded, else the error text. */
    void onExportDone(String error);
}
