package com.selveza.antivitus.guuplus;

import android.app.Application;

import app.gallery.MediaStoreObserver;

/**
 * Application class. Holds the process-wide switches the screens read: whether ads are shown,
 * whether the gallery observer should ignore media changes, and whether the lock screen must be
 * passed before a locked screen opens.
 */
public class AntiVirusApplication extends Application {

    /**
     * Ads switch read by every screen that places an ad.
     */
    public static boolean adsEnabled = true;
    /**
     * When true, MediaStoreObserver does not report new images.
     */
    public static boolean ignoreMediaChanges;

    /**
     * True when the app starts, so the lock is asked for first; cleared once the user has just set
     * or entered the credential.
     */
    private volatile boolean lockRequired = true;

    @Override
    public void onCreate() {
        super.onCreate();
        MediaStoreObserver.register(this);
    }

    public void setLockRequired(boolean lockRequired) {
        this.lockRequired = lockRequired;
    }

    public boolean isLockRequired() {
        return lockRequired;
    }
}
