/*
 * Stand-in for the ad SDK's com.smartads.Plugins, which can't be had. It loads and shows no ad:
 * every call is accepted and does nothing, the listener is never called back, and adNative gives
 * an empty View, gone so that it takes no room, which the callers can add to their containers.
 */
package com.smartads;

import android.content.Context;
import android.view.View;

import app.gallery.AdListener;

public final class Plugins {

    /**
     * Application context kept from onEnter, used to create the views adNative returns.
     */
    private static volatile Context appContext;

    private Plugins() {
    }

    public static void onEnter(String placement, Context context) {
        appContext = context.getApplicationContext();
    }

    public static void initNativeAd(String placement) {
    }

    public static void initNgsAd(String placement) {
    }

    public static void setPluginAdListener(AdListener listener) {
    }

    public static void loadNewNgsAd(String placement) {
    }

    public static void loadNewNativeAd(String placement, int widthPx, int heightPx) {
    }

    public static void adNgs(String placement, int position) {
    }

    /**
     * A new empty view on each call (a view can have only one parent), gone so that it takes no room.
     */
    public static View adNative(String placement) {
        View view = new View(context());
        view.setVisibility(View.GONE);
        return view;
    }

    public static void onPause(String placement, Context context) {
    }

    public static void onResume(String placement, Context context) {
    }

    public static void onDestroy(String placement) {
    }

    /**
     * The context from onEnter; when no screen has entered yet, the running application.
     */
    private static Context context() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return appContext;
    }
}
