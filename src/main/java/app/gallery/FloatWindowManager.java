/*
 * Keeps at most one banner and one small floating image window on screen, held in static fields
 * shared by the whole process. The show methods act only when no view exists. They create the view
 * with its path, build its LayoutParams once, hand the params to the view and add it through the
 * cached WindowManager. The hide methods remove the view and null it but keep the params, so a
 * later show reuses them. The update and isShowing methods act only on a view that exists.
 */
package app.gallery;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.selveza.antivitus.guuplus.photo.lock.floatwindoiw.FloatWindowBannerView;
import com.selveza.antivitus.guuplus.photo.lock.floatwindoiw.FloatWindowSmallView;

/**
 * 悬浮窗管理类
 *
 */
public class FloatWindowManager {

    /**
     * 小悬浮窗View的实例
     */
    private static FloatWindowSmallView smallView;

    /**
     * 小悬浮窗View的参数
     */
    private static LayoutParams smallParams;
    
    /**
     * 横幅悬浮窗View的实例
     */
    private static FloatWindowBannerView bannerView;

    /**
     * 横幅悬浮窗View的参数
     */
    private static LayoutParams bannerParams;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;
    
    /**
     * Does nothing when a banner already exists, so a second call with a new path keeps the old
     * image; updateBannerImage is the way to replace it. MediaStoreObserver calls it from its
     * main-looper handler.
     */
    public static void showBanner(Context context, String path) {
        WindowManager windowManager = getWindowManager(context);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        if (bannerView == null) {
        	bannerView = new FloatWindowBannerView(context, path);
        	// The params are built only on the first show and survive hideBanner. Later shows
        	// therefore reuse this same object, including any change made to it while a banner was
        	// shown.
        	if (bannerParams == null) {
        		bannerParams = new LayoutParams();
        		// TYPE_TOAST lets the window sit above other apps' windows.
        		bannerParams.type = LayoutParams.TYPE_TOAST;
        		bannerParams.format = PixelFormat.RGBA_8888;
        		// NOT_FOCUSABLE leaves key input with the window underneath, and NOT_TOUCH_MODAL
        		// passes touches outside the banner through to it. WATCH_OUTSIDE_TOUCH still
        		// reports those outside touches, and LAYOUT_NO_LIMITS lets the window extend past
        		// the screen edges.
        		bannerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE
        				| LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        		bannerParams.gravity = Gravity.START | Gravity.TOP;
        		bannerParams.width = FloatWindowBannerView.width;
        		bannerParams.height = FloatWindowBannerView.height;
        		// Centres the banner horizontally and places it a ninth of the way down. On a
        		// 1080x1920 screen with a 600-pixel-wide banner, x = 540 - 300 = 240 and y = 1920
        		// / 9 = 213.
        		bannerParams.x = screenWidth / 2 - FloatWindowBannerView.width / 2;
        		bannerParams.y = screenHeight / 9;
        	}
        	bannerView.setParams(bannerParams);
        	windowManager.addView(bannerView, bannerParams);
        }
    }
    
    /**
     * Removes the view through the same cached WindowManager that added it, then clears the field
     * so showBanner can add a fresh view. A repeated call is a no-op.
     */
    public static void hideBanner(Context context) {
        if (bannerView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(bannerView);
            bannerView = null;
        }
    }

    /**
     * 创建一个小悬浮窗。初始位置为屏幕的左侧，距顶部四分之一屏幕高度。
     *
     * @param context 上下文
     * @param path  小悬浮窗中显示的图片
     */
    public static void showSmall(Context context, String path) {
        WindowManager windowManager = getWindowManager(context);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (smallView == null) {
        	smallView = new FloatWindowSmallView(context, path);
        	if (smallParams == null) {
        		smallParams = new LayoutParams();
        		smallParams.type = LayoutParams.TYPE_TOAST;
        		smallParams.format = PixelFormat.RGBA_8888;
        		smallParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE
        				| LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        		smallParams.gravity = Gravity.START | Gravity.TOP;
        		smallParams.width = FloatWindowSmallView.width;
        		smallParams.height = FloatWindowSmallView.height;
        		smallParams.x = 0;
        		// For example, on a 1920-pixel-high screen y = 1920 / 4 = 480.
        		smallParams.y = screenHeight / 4;
        	}
        	smallView.setParams(smallParams);
        	windowManager.addView(smallView, smallParams);
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context 上下文
     */
    public static void hideSmall(Context context) {
        if (smallView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallView);
            smallView = null;
        }
    }
    
    /**
     * 更新横幅悬浮窗的图片
     *
     * @param context 可传入应用程序上下文。
     */
    public static void updateBannerImage(Context context, String path) {
        // A silent no-op when no banner exists; the context argument is not used.
        if (bannerView != null) {
        	bannerView.updateImage(path);
        }
    }
    
    /**
     * 是否有横幅悬浮窗显示在屏幕上。
     *
     * @return 有横幅悬浮窗显示在屏幕上返回true，没有的话返回false。
     */
    public static boolean isBannerShowing() {
        // isShown also requires the view to be attached and visible up its hierarchy, so a
        // non-null but detached view reports false.
        return bannerView != null ? bannerView.isShown() : false;
    }

    /**
     * 更新小悬浮窗的图片
     *
     * @param context 可传入应用程序上下文。
     */
    public static void updateSmallImage(Context context, String path) {
        if (smallView != null) {
            smallView.updateImage(path);
        }
    }

    /**
     * 是否有小悬浮窗显示在屏幕上。
     *
     * @return 有小悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isSmallShowing() {
        return smallView != null ? smallView.isShown() : false;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 上下文
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    public static WindowManager getWindowManager(Context context) {
        // Cached from the first context passed in, so every later call, whatever context it
        // passes, uses that same service.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

}
