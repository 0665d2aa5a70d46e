package app.gallery;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Removes an activity's own task from the recent tasks.
 */
public final class TaskCleaner {

    private TaskCleaner() {
    }

    /**
     * Finishes and removes every task of this app whose root is the given activity. A task that the
     * activity was only stacked onto is left alone, so the screens below it stay.
     */
    public static void removeTask(Context context, String packageName, String activityClassName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            Intent baseIntent;
            try {
                baseIntent = task.getTaskInfo().baseIntent;
            } catch (IllegalArgumentException e) {
                // the task is already gone
                continue;
            }
            ComponentName root = baseIntent == null ? null : baseIntent.getComponent();
            if (root != null && root.getPackageName().equals(packageName)
                    && root.getClassName().equals(activityClassName)) {
                task.finishAndRemoveTask();
            }
        }
    }
}
