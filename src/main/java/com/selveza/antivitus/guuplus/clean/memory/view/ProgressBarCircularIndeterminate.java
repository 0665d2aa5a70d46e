/*
 * Draws a spinning, growing and shrinking arc as a busy indicator. One repeating ValueAnimator
 * drives startAngle and sweepAngle, and onDraw paints the arc from them inside the centred square
 * that fits within the padding. updateAnimation is the only place that starts or stops the
 * animator. It runs from setRun, attach, detach and visibility changes, and creates an animator
 * only when none exists, so repeated calls never stack animators.
 */
package com.selveza.antivitus.guuplus.clean.memory.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate progress: an arc that spins and grows and shrinks. It spins while running
 * (the default) and shown; setRun(false) stops it.
 */
public class ProgressBarCircularIndeterminate extends View {

    private static final long CYCLE_MS = 1333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean run = true;
    private boolean attached;
    /**
     * The arc shown before the first animation frame: a 30 degree stroke starting at the top.
     */
    private float startAngle = -90f;
    private float sweepAngle = 30f;
    private ValueAnimator animator;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setRun(boolean run) {
        this.run = run;
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before updateAnimation runs, so detaching stops and drops the animator.
        attached = false;
        updateAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /**
     * Spins only while running, attached and shown, so a hidden bar costs nothing.
     */
    private void updateAnimation() {
        boolean spin = run && attached && isShown();
        if (spin && animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(CYCLE_MS);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    // two turns per cycle; the arc grows to 280 degrees and back
                    startAngle = -90f + 720f * f;
                    // The sweep follows a cosine wave: f = 0 gives 20 degrees, 0.25 gives 150, 0.5
                    // gives 280, and 1 returns to 20. At f = 1 the start is 630, which equals -90
                    // mod 360, so each repeat joins the previous one without a jump.
                    sweepAngle = 20f + 260f * (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * f));
                    invalidate();
                }
            });
            animator.start();
        } else if (!spin && animator != null) {
            animator.cancel();
            // Dropping the reference means the next start builds a fresh animator from f = 0.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the size and at least 2 px, so a 100 px square draws a 10 px
        // line.
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The oval is inset by half the stroke so the line's outer edge stays inside the square. A
        // 100 px square with a 10 px stroke spans 5 to 95.
        oval.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }
}
