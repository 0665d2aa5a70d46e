/*
 * Shows a small floating window with a circular thumbnail that the user can drag and that snaps to
 * the nearer side of the screen when released. Drags move the window through the static
 * WindowManager.LayoutParams given to setParams, which must be set before the first touch. A tap
 * without a drag hides the small window through FloatWindowManager and opens PhotoVaultActivity in
 * a new task. Unlike the banner, this window has no hide timer; updateImage only swaps the
 * picture.
 */
package com.selveza.antivitus.guuplus.photo.lock.floatwindoiw;

import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.photo.lock.activity.PhotoVaultActivity;

import java.lang.reflect.Field;

import app.gallery.FloatWindowManager;

public class FloatWindowSmallView extends RelativeLayout {

    /**
     * Declared size of the small window layout, copied in the constructor; the right-edge snap
     * subtracts width from the screen width.
     */
    public static int width;
    public static int height;
    /**
     * Status bar height in pixels, cached for all small windows; 0 means not yet found, so a
     * failed lookup is tried again later.
     */
    private static int statusBarHeight;
    private ImageView imageView;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    /**
     * Touch point inside the view at ACTION_DOWN, taken off the raw finger position while
     * dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Down point in screen coordinates, minus the status bar on y; moves are measured from here
     * against the 8 px threshold.
     */
    private float downRawX;
    private float downRawY;
    private float rawX;
    private float rawY;
    private boolean moved;
    private boolean dragging;
    /**
     * Static params from setParams; the touch handlers dereference them, so they must be set
     * before any touch.
     */
    public static WindowManager.LayoutParams layoutParams;
    public static RelativeLayout smallWindowLayout;

    private Handler handler = new Handler();

    /**
     * The screen size read once here is what the side snap and vertical clamp at ACTION_UP use.
     * The picture is center-cropped and shown as a circular drawable.
     */
    public FloatWindowSmallView(Context context, String imgPath) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        imageView = (ImageView) findViewById(R.id.imgv_pic);
        smallWindowLayout = (RelativeLayout) findViewById(R.id.small_window);
        FloatWindowSmallView.width = smallWindowLayout.getLayoutParams().width;
        FloatWindowSmallView.height = smallWindowLayout.getLayoutParams().height;
        Glide.with(getContext()).load(imgPath).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roundDrawable.setCircular(true);
                imageView.setImageDrawable(roundDrawable);
            }
        });

    }

    public void updateImage(String imgPath) {
        // Same load as the constructor, plus Glide's fade_in animation when the new bitmap is
        // shown.
        Glide.with(getContext()).load(imgPath).asBitmap().centerCrop().animate(R.anim.fade_in).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roundDrawable.setCircular(true);
                imageView.setImageDrawable(roundDrawable);
            }
        });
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
                // 手指移动时，更新小悬浮窗的位置
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                // Both axes must move more than 8 px before the window follows. Example: down at
                // (200, 400) and finger at (215, 404) gives dy 4, so the window stays put and
                // moved stays false, and a release then counts as a tap.
                if (Math.abs(downRawX - rawX) > 8 && Math.abs(downRawY - rawY) > 8) {
                    updatePosition();
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Snaps to the nearer side by comparing the left edge with half the screen width.
                // Example: on a 1080 px screen, x 600 is not below 540, so x becomes 1080 minus
                // width, while x 300 becomes 0.
                if (layoutParams.x < screenWidth / 2) {
                    layoutParams.x = 0;
                    updateViewLayout();
                } else {
                    layoutParams.x = screenWidth - width;
                    updateViewLayout();
                }
                // The top edge is then kept between the status bar height and the screen height
                // minus two bar heights.
                if (layoutParams.y < getStatusBarHeight()) {
                    layoutParams.y = getStatusBarHeight();
                    updateViewLayout();
                }
                if (layoutParams.y > screenHeight - getStatusBarHeight() * 2) {
                    layoutParams.y = screenHeight - getStatusBarHeight() * 2;
                    updateViewLayout();
                }
                // A release without a drag opens the vault.
                if (!moved) {
                    openPhotoVault();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }


    /**
     * Hides the small window before starting the activity. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when the view's context is not an activity.
     */
    public void openPhotoVault(){
        // 关闭小悬浮窗
        FloatWindowManager.hideSmall(getContext());
        // 打开照片保险箱
        Intent intent = new Intent(getContext(), PhotoVaultActivity.class);
        intent.putExtra("from", "from_new_photo");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 获取状态栏高度
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // Looks up the internal status_bar_height dimension by reflection and caches the pixel
        // size. A failure is printed and leaves the cache at 0, so the lookup runs again on the
        // next call.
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
     * 更新小悬浮窗的位置
     */
    private void updatePosition() {
        // Keeps the touch point under the finger horizontally and removes half the in-view offset
        // vertically. Example: rawX 400 and offset 30 give x 370; rawY 500 and offset 40 give y
        // 480.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY / 2);
        updateViewLayout();
    }

    public void updateViewLayout() {
        try {
            // From KitKat on, the update runs only while the view is attached, because
            // WindowManager rejects views it does not hold. Older versions rely on the catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (windowManager != null && this != null && this.isAttachedToWindow()) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
            } else {
                if (windowManager != null && this != null) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
