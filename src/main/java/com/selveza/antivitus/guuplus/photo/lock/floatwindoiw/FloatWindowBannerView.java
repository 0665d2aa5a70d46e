/*
 * Shows a floating banner window with a circular thumbnail that fades away by itself. The
 * constructor loads the picture and starts a one-second countdown, the countdown starts a
 * half-second alpha fade, and the end of the fade asks FloatWindowManager to hide the banner.
 * updateImage swaps the picture and restarts the countdown, so repeated calls keep the banner on
 * screen. Dragging moves the window through the WindowManager.LayoutParams given to setParams,
 * which must be set before the first touch; a tap without a drag calls onHide. The params and the
 * banner layout are static fields, so every instance shares them.
 */
package com.selveza.antivitus.guuplus.photo.lock.floatwindoiw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.selveza.antivirus.luckymention.R;

import java.lang.reflect.Field;

import app.gallery.FloatWindowManager;

public class FloatWindowBannerView extends RelativeLayout {

    /**
     * Declared size of the banner layout, copied from its inflated layout params in the
     * constructor; being static, the most recently built banner sets it for all.
     */
    public static int width;
    public static int height;
    /**
     * Status bar height in pixels, cached for all banners; 0 means not yet found, so a failed
     * lookup is tried again on the next call.
     */
    private static int statusBarHeight;
    private ImageView imageView;
    private TextView titleView;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    /**
     * Touch point inside the view at ACTION_DOWN, taken off the raw finger position so the window
     * keeps the same spot under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Raw screen point of ACTION_DOWN with the status bar taken off y; each move is compared with
     * it to tell a drag from a tap.
     */
    private float downRawX;
    private float downRawY;
    private float rawX;
    private float rawY;
    /**
     * Set once a move passes the drag threshold; ACTION_UP reads it to decide whether the gesture
     * was a tap.
     */
    private boolean moved;
    private boolean dragging;
    /**
     * Window params supplied through setParams; updatePosition and the ACTION_UP clamping
     * dereference it, so it must be set before the first touch.
     */
    public static WindowManager.LayoutParams layoutParams;
    public static RelativeLayout bannerLayout;
    private AnimatorSet fadeAnimator;
    /**
     * Bound to the looper of the thread that builds the view, so the delayed hide and the fade run
     * on that thread.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable;

    /**
     * Screen size is read once here and later used by the ACTION_UP clamping. Glide loads imgPath
     * as a center-cropped bitmap, and setResource wraps it in a circular drawable instead of
     * showing it as it is.
     */
    public FloatWindowBannerView(Context context, String imgPath) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        LayoutInflater.from(context).inflate(R.layout.float_window_banner, this);
        imageView = (ImageView) findViewById(R.id.imgv_pic);
        titleView = (TextView) findViewById(R.id.tv_title);
        bannerLayout = (RelativeLayout) findViewById(R.id.banner_window_layout);
        FloatWindowBannerView.width = bannerLayout.getLayoutParams().width;
        FloatWindowBannerView.height = bannerLayout.getLayoutParams().height;

        Glide.with(getContext()).load(imgPath).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roundDrawable.setCircular(true);
                imageView.setImageDrawable(roundDrawable);
            }
        });

        // Starts the one-second countdown to the fade as soon as the banner exists.
        scheduleHide();
    }

    /**
     * Loads the new picture the same way as the constructor, then restarts the countdown.
     * cancelHide also stops a fade that is already running and restores full alpha. Example: calls
     * at 0.5 s and 1.2 s keep the banner fully visible until about 2.2 s, and the half-second fade
     * follows.
     */
    public void updateImage(String imgPath) {
        Glide.with(getContext()).load(imgPath).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roundDrawable.setCircular(true);
                imageView.setImageDrawable(roundDrawable);
            }
        });
        cancelHide();
        scheduleHide();
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                dragging = true;
                // 手指按下时记录必要数据
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();
                rawX = event.getRawX();
                rawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指移动时，更新悬浮窗的位置
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                // The window follows only once both axes have moved more than 8 px from the down
                // point. Example: down at (100, 300) and finger at (105, 350) gives dx 5, so
                // nothing moves; at (120, 350) both differences exceed 8 and the window is
                // repositioned.
                if (Math.abs(downRawX - rawX) > 8 && Math.abs(downRawY - rawY) > 8) {
                    updatePosition();
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Keeps the final top edge between the status bar height and the screen height
                // minus twice that height. Example: screen 1920 and bar 72 allow y from 72 to
                // 1776.
                if (layoutParams.y < getStatusBarHeight()) {
                    layoutParams.y = getStatusBarHeight();
                    updateViewLayout();
                }
                if (layoutParams.y > screenHeight - getStatusBarHeight() * 2) {
                    layoutParams.y = screenHeight - getStatusBarHeight() * 2;
                    updateViewLayout();
                }
                // No move passed the threshold, so the gesture counts as a tap.
                if (!moved) {
                    onHide();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Tap hook for a release without a drag; its body is empty.
     */
    public void onHide(){

    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * 获取状态栏高度
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height dimension id by reflection and converts
        // it to pixels. Any exception is printed and the cache stays 0, so callers then treat the
        // bar as zero height.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 更新悬浮窗的位置
     */
    private void updatePosition() {
        // Keeps the original touch point under the finger horizontally, while only half of the
        // in-view offset is taken off vertically. Example: rawX 400 and offset 30 give x 370; rawY
        // 500 and offset 40 give y 480.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY / 2);
        updateViewLayout();
    }


    public void updateViewLayout() {
        try {
            // From KitKat on, the update is skipped while the view is detached, because
            // WindowManager rejects views it does not hold. On older versions such an error lands
            // in the catch and is printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (windowManager != null && this != null && this.isAttachedToWindow()) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
            } else {
                if (windowManager != null && this != null) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs a 500 ms fade of the banner layout's alpha from 1 to 0, and when it ends
     * FloatWindowManager.hideBanner removes the banner.
     */
    public void startFadeOut() {
        // Cancels any earlier fade before the field is replaced, so only one fade set is kept.
        if(fadeAnimator!=null)
        fadeAnimator.cancel();
        fadeAnimator = new AnimatorSet();
        // 渐隐动画
        ObjectAnimator fade = ObjectAnimator.ofFloat(bannerLayout, "alpha", 1f, 0f);

        fadeAnimator.setDuration(500);
        fadeAnimator.play(fade);
        fadeAnimator.start();
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FloatWindowManager.hideBanner(getContext());
            }
        });
    }

    /**
     * Drops any pending hide before posting a new one, so at most one countdown is queued; after
     * 1000 ms it calls startFadeOut.
     */
    private void scheduleHide() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                startFadeOut();
            }
        };
        handler.postDelayed(hideRunnable, 1000);
    }

    /**
     * Removes the queued countdown but leaves hideRunnable set; scheduleHide replaces it when it
     * is called next.
     */
    public void cancelHide() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        // The fade's end listener hides the banner, so it goes before the cancel, which would
        // fire it; the banner shows fully again for the new delay.
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
            bannerLayout.setAlpha(1f);
        }
    }
}
