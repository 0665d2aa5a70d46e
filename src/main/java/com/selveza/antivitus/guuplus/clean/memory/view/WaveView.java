package com.selveza.antivitus.guuplus.clean.memory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filled up to a level (0 = empty, 1 = full), its surface drawn as two waves: one behind,
 * one in front, each in its own colour.
 */
public class WaveView extends View {

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float level;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindPaint.setStyle(Paint.Style.FILL);
        frontPaint.setStyle(Paint.Style.FILL);
        setWaveColor(Color.parseColor("#28ffffff"), Color.parseColor("#3cffffff"));
    }

    public void setWaveColor(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    /**
     * The water level as a fraction of the height, 0 to 1.
     */
    public void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || level <= 0f) {
            return;
        }
        // the waves shrink near empty and full so the water stays inside the view
        float amplitude = height * 0.05f * Math.min(1f, Math.min(level, 1f - level) * 4f + 0.25f);
        float surface = height * (1f - level);
        drawWave(canvas, behindPaint, width, height, surface, amplitude, (float) Math.PI / 2f);
        drawWave(canvas, frontPaint, width, height, surface, amplitude, 0f);
    }

    private void drawWave(Canvas canvas, Paint paint, int width, int height, float surface,
                          float amplitude, float phase) {
        path.reset();
        path.moveTo(0, height);
        double omega = 2 * Math.PI / width;
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, surface + amplitude * (float) Math.sin(omega * x + phase));
        }
        path.lineTo(width, surface + amplitude * (float) Math.sin(omega * width + phase));
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
