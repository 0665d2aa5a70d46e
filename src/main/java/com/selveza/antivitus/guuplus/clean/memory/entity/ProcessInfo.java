package com.selveza.antivitus.guuplus.clean.memory.entity;

import android.graphics.drawable.Drawable;

/**
 * One running app in the memory cleaner's list: its package, label, icon, the memory its processes
 * use (bytes), and whether it is ticked for cleaning.
 */
public class ProcessInfo {

    private final String packName;
    private final String appName;
    private final Drawable appIcon;
    private final long memSize;
    private boolean checked;

    public ProcessInfo(String packName, String appName, Drawable appIcon, long memSize, boolean checked) {
        this.packName = packName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.memSize = memSize;
        this.checked = checked;
    }

    public String getPackName() {
        return packName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public long getMemSize() {
        return memSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
