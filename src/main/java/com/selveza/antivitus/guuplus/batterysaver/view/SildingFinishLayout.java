/*
 * A container the user can swipe sideways to dismiss. onInterceptTouchEvent watches gestures that
 * begin on a child and takes them over once they become a horizontal drag. onTouchEvent then moves
 * the layout with the finger through translationX. On release it either animates the layout fully
 * off toward the drag side and notifies the listener, or animates it back to 0. The downX, downY
 * and dragging fields are shared by both paths, and startTouch resets them at the start of each
 * gesture.
 */
package com.selveza.antivitus.guuplus.batterysaver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that follows a horizontal drag. Let go past a third of its width, it slides
 * off to that side and calls {@link OnSildingFinishListener#onSildingFinish()}; short of that it
 * slides back.
 */
public class SildingFinishLayout extends RelativeLayout {

    private static final float FINISH_FRACTION = 1 / 3f;
    private static final long SLIDE_DURATION = 250;

    /**
     * The distance in pixels a finger must move before a move counts as a drag, scaled for screen
     * density.
     */
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    /**
     * Set when a finishing slide starts. onTouchEvent then swallows every event, so the layout
     * can't be dragged while it leaves.
     */
    private boolean finishing;
    private OnSildingFinishListener onSildingFinishListener;

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
        this.onSildingFinishListener = onSildingFinishListener;
    }

    /** Takes the touch from the children once it turns into a horizontal drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) {
                    dragging = true;
                    // Returning true sends ACTION_CANCEL to the child and routes the rest of the
                    // gesture to onTouchEvent, where dragging is already true.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (finishing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                // Claiming the down event is what lets the later moves and the up reach this view
                // when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(event)) {
                    dragging = true;
                }
                if (dragging) {
                    // Raw coordinates, since the view itself moves under the finger.
                    setTranslationX(event.getRawX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float x = getTranslationX();
                    // With a width of 900 the threshold is 300. A release at 350 slides to 900 and
                    // finishes, a release at -320 slides to -900, and a release at 200 slides back
                    // to 0.
                    if (Math.abs(x) > getWidth() * FINISH_FRACTION) {
                        slideTo(x > 0 ? getWidth() : -getWidth(), true);
                    } else {
                        slideTo(0, false);
                    }
                } else {
                    // A touch that never passed the slop counts as a tap.
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    slideTo(0, false);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        dragging = false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getRawX() - downX);
        float dy = Math.abs(ev.getRawY() - downY);
        // The move must pass the slop and be mostly sideways, so vertical scrolling in children
        // keeps working. For example, dx 40 with dy 60 is not a drag.
        return dx > touchSlop && dx > dy;
    }

    private void slideTo(float targetX, final boolean finish) {
        finishing = finish;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, targetX);
        animator.setDuration(SLIDE_DURATION);
        if (finish) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onSildingFinishListener != null) {
                        onSildingFinishListener.onSildingFinish();
                    }
                }
            });
        }
        animator.start();
    }

    /** Called once the layout has slid off the screen. */
    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
