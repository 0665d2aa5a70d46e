package com.selveza.antivitus.guuplus.clean.memory.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that counts up from 0 to a set value when started, then tells its OnEndListener.
 */
public class RiseNumberTextView extends TextView {

    /**
     * Told when a count has reached its number.
     */
    public interface OnEndListener {
        void onEndFinish();
    }

    private int number;
    private long duration = 1000;
    private OnEndListener onEndListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The listener is read when the count ends, so it may be set after start().
     */
    public void setOnEnd(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    /**
     * Counts from 0 to the number; a count still running is stopped without telling the listener.
     */
    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        final int target = number;
        animator = ValueAnimator.ofInt(0, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                setText(String.valueOf(target));
                if (onEndListener != null) {
                    onEndListener.onEndFinish();
                }
            }
        });
        setText("0");
        animator.start();
    }
}
