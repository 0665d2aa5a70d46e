package app.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.selveza.antivitus.guuplus.clean.memory.entity.ProcessInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the other apps' running processes for the memory cleaner. Runs on a worker thread.
 */
public class ProcessScanner {

    private ProcessScanner() {
    }

    public static List<ProcessInfo> getProcessesLollipop(Context context) {
        return getRunningApps(context);
    }

    public static List<ProcessInfo> getProcessesPreLollipop(Context context) {
        return getRunningApps(context);
    }

    /**
     * One entry per package (the memory of all its processes added up), each ticked, this app left
     * out. Never null, and free to sort.
     */
    private static List<ProcessInfo> getRunningApps(Context context) {
        List<ProcessInfo> result = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running == null) {
            return result;
        }

        int[] pids = new int[running.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = running.get(i).pid;
        }
        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);

        String ownPackage = context.getPackageName();
        Map<String, Long> sizes = new LinkedHashMap<>();
        for (int i = 0; i < running.size(); i++) {
            String packageName = packageOf(running.get(i));
            if (packageName.equals(ownPackage)) {
                continue;
            }
            // total PSS is in KB
            long size = memoryInfos[i].getTotalPss() * 1024L;
            Long before = sizes.get(packageName);
            sizes.put(packageName, before == null ? size : before + size);
        }

        PackageManager pm = context.getPackageManager();
        for (Map.Entry<String, Long> entry : sizes.entrySet()) {
            String packageName = entry.getKey();
            String label = packageName;
            Drawable icon;
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                label = String.valueOf(info.loadLabel(pm));
                icon = info.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                icon = pm.getDefaultActivityIcon();
            }
            result.add(new ProcessInfo(packageName, label, icon, entry.getValue(), true));
        }
        return result;
    }

    /**
     * The package a process runs: the first of its package list, else its process name up to the
     * ':' of a sub-process.
     */
    private static String packageOf(ActivityManager.RunningAppProcessInfo process) {
        if (process.pkgList != null && process.pkgList.length > 0) {
            return process.pkgList[0];
        }
        String name = process.processName;
        int colon = name.indexOf(':');
        return colon > 0 ? name.substring(0, colon) : name;
    }
}
