/*
 * Watches external images in MediaStore for a newly added image. When the newest image was added
 * within the last few seconds, it passes that image's path to a main-thread handler, which shows
 * or updates the banner and small floating windows through FloatWindowManager. register builds
 * that handler and installs the observer. onChange filters changes by a user setting, an app-wide
 * flag and a two-second gap, then queries the newest image.
 */
package app.gallery;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.selveza.antivitus.guuplus.AntiVirusApplication;

/**
 * 通过 MediaStore 变化获取最新添加的图片
 */
public class MediaStoreObserver extends ContentObserver {
    private Context context;
    private Handler handler;
    /**
     * Time in ms of the last change that passed the gates. It starts at 0, so the first change is
     * never held back by the gap.
     */
    private long lastChangeTime;

    public MediaStoreObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Registers the observer on the external images with a main-thread handler for message 1234
     * (obj: the new image's path): it shows the banner and the small bubble with that image, or
     * updates their picture when they are already shown.
     */
    public static void register(Context context) {
        final Context appContext = context.getApplicationContext();
        // The main looper keeps the floating-window work on the UI thread. The same handler is
        // passed to the observer, so ContentObserver also delivers onChange on that thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1234) {
                    return;
                }
                String path = (String) msg.obj;
                try {
                    if (FloatWindowManager.isBannerShowing()) {
                        FloatWindowManager.updateBannerImage(appContext, path);
                    } else {
                        FloatWindowManager.showBanner(appContext, path);
                    }
                    if (FloatWindowManager.isSmallShowing()) {
                        FloatWindowManager.updateSmallImage(appContext, path);
                    } else {
                        FloatWindowManager.showSmall(appContext, path);
                    }
                } catch (RuntimeException e) {
                    // The system may refuse the float windows (no overlay permission); the app
                    // must not crash for it.
                    e.printStackTrace();
                }
            }
        };
        // notifyForDescendants true means changes to individual image URIs under this collection
        // also trigger onChange.
        appContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new MediaStoreObserver(appContext, handler));
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        // Three gates: the show_gallery_dialog setting (default true), the app's
        // ignoreMediaChanges flag, and more than 2000 ms since the last processed change. For
        // changes at 0, 1500 and 2500 ms, only the first and third are processed.
        if (helper.getBoolean("show_gallery_dialog", true) // 用户设置
                && !AntiVirusApplication.ignoreMediaChanges
                && System.currentTimeMillis() - lastChangeTime > 2000) { // 判断时间
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Sorting by DATE_ADDED descending makes the first row the newest image.
            Cursor cursor = context.getContentResolver().query(imageUri, null, null,
                    null, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor != null && cursor.getColumnCount() != 0 && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long dateAdded = cursor.getLong(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                long nowTimeInSeconds = System.currentTimeMillis() / 1000;
                // DATE_ADDED is in seconds. An image added at 1000 with the clock at 1003 has age
                // 3 and is accepted; an age of 5 or more is ignored.
                long ageInSeconds = Math.abs(nowTimeInSeconds - dateAdded);
                // Accepts images added within 5 seconds either way.
                if (ageInSeconds < 5) { // 最近图片
                    // 传数据
                    String path = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The path travels as the message's obj, which the handler from register casts
                    // back to String.
                    handler.obtainMessage(1234, path).sendToTarget();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Set after the query whether or not a path was sent, so notifications arriving within
            // 2 s of a processed one are dropped.
            lastChangeTime = System.currentTimeMillis();
        }
    }
}
