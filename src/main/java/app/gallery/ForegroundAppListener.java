package app.gallery;

/**
 * Told by DetectorService's polling thread which app is in front. It is called on that thread,
 * every cycle, also when the app has not changed.
 */
public interface ForegroundAppListener {

    /**
     * @param activityName may be empty when only the package is known
     */
    void onForegroundAppChanged(String packageName, String activityName);

    /**
     * Locks every app that has been let through again, at once.
     */
    void resetRelockTimeout();

    /**
     * Frees what the listener registered; it is not used afterwards.
     */
    void release();
}
