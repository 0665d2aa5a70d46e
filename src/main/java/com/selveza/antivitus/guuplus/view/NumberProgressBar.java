/*
 * Draws a horizontal bar along the vertical centre of the padded area in three pieces: a reached
 * bar, the "N%" label and an unreached bar, with textOffset gaps around the label. onMeasure asks
 * for the tallest of the text and bars as height, and four widths of "100%" as width. onDraw
 * places the label from progress and derives both bars from where the label sits. The setters
 * change progress or a paint colour and invalidate to redraw.
 */
package com.selveza.antivitus.guuplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal progress bar (0-100) with its percentage written where the reached part ends:
 * the reached bar, then the text, then the unreached bar.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    /**
     * Drawn as given; nothing here clamps it to 0..MAX.
     */
    private int progress;

    private float reachedBarHeight;
    private float unreachedBarHeight;
    private float textOffset;

    private Paint reachedPaint;
    private Paint unreachedPaint;
    private Paint textPaint;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        reachedBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, metrics);
        unreachedBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, metrics);
        textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, metrics);

        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(Color.WHITE);
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, metrics));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textHeight = textPaint.descent() - textPaint.ascent();
        int height = (int) Math.ceil(Math.max(textHeight, Math.max(reachedBarHeight, unreachedBarHeight)))
                + getPaddingTop() + getPaddingBottom();
        // The preferred width leaves room for the widest label four times over, plus padding.
        // resolveSize then lets an exact or at-most spec from the parent override it.
        int width = (int) Math.ceil(textPaint.measureText("100%") * 4) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // The text sits where the reached part ends, kept inside the bar at 100%
        float textStart = Math.max(left, Math.min(left + (right - left) * progress / MAX, right - textWidth));
        // The label start is the progress point clamped between left and right minus the label
        // width. With a 200 px content width, left at 0 and progress 50, the label starts at 100.
        // At 100 it is pulled back so that it ends at right. The reached bar stops textOffset
        // before the label.
        float reachedEnd = textStart - textOffset;
        // At progress 0 the label sits at left, which puts reachedEnd left of the bar start; this
        // check skips that empty or inverted rectangle.
        if (progress > 0 && reachedEnd > left) {
            canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2,
                    reachedPaint);
        }
        // The unreached bar starts textOffset after the label. It is skipped when the label
        // reaches the right edge, as it does at 100%.
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right,
                    centerY + unreachedBarHeight / 2, unreachedPaint);
        }
        // The baseline is moved by half of descent plus ascent, so the glyphs are centred on
        // centerY instead of sitting on it.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setReachedBarColor(int color) {
        reachedPaint.setColor(color);
        invalidate();
    }

    public int getReachedBarColor() {
        return reachedPaint.getColor();
    }

    public void setProgressTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }
}
