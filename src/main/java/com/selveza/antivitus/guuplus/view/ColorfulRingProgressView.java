/*
 * Draws a circular progress ring inside the padded area. onSizeChanged builds a sweep-gradient
 * shader for the arc paint from the view size, so it is rebuilt only when the size changes. onDraw
 * sizes the stroke and circle from the current bounds, draws the full-circle track, then draws an
 * arc of percent times 3.6 degrees. setPercent stores the value and invalidates, so the next
 * onDraw uses it.
 */
package com.selveza.antivitus.guuplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc, starting at the top and running clockwise, covers the given percent
 * of it over a faint full-circle track.
 */
public class ColorfulRingProgressView extends View {

    private static final int START_COLOR = Color.parseColor("#4FC3F7");
    private static final int END_COLOR = Color.parseColor("#1E88E5");

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The share of the ring to fill, 0 to 100.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the gradient runs once around the centre, from the top clockwise
        SweepGradient gradient = new SweepGradient(w / 2f, h / 2f,
                new int[]{START_COLOR, END_COLOR, START_COLOR}, null);
        Matrix matrix = new Matrix();
        // SweepGradient starts at three o'clock. Rotating it by -90 degrees about the centre moves
        // START_COLOR to twelve o'clock, which matches the arc's -90 start angle.
        matrix.setRotate(-90f, w / 2f, h / 2f);
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the smaller padded side and never below 2 px; a 240 px square
        // gives a 20 px stroke.
        float stroke = Math.max(2f, size / 12f);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A stroke is centred on its path, so subtracting the stroke keeps it inside the square.
        // With a 240 px side and a 20 px stroke the radius is 110 and the outer edge lands at 120.
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, trackPaint);
        if (percent > 0f) {
            // The sweep is 3.6 degrees per percent from the top, so 25 gives 90 degrees and 50
            // gives 180.
            canvas.drawArc(oval, -90f, 360f * percent / 100f, false, arcPaint);
        }
    }
}
