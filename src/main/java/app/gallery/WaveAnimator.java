package app.gallery;

import android.animation.ValueAnimator;

import com.selveza.antivitus.guuplus.clean.memory.view.WaveView;

/**
 * Moves a WaveView's water level from a start to a target fraction (0 to 1) over a duration.
 */
public class WaveAnimator {

    private final WaveView waveView;
    private float level;
    private float startLevel;
    private float targetLevel;
    private long duration = 1000;
    private ValueAnimator animator;

    public WaveAnimator(WaveView waveView) {
        this.waveView = waveView;
    }

    /**
     * The level last given to the view.
     */
    public float getLevel() {
        return level;
    }

    public void setStartLevel(float startLevel) {
        this.startLevel = startLevel;
    }

    public void setTargetLevel(float targetLevel) {
        this.targetLevel = targetLevel;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Starts from the start level; a running animation is stopped where it is.
     */
    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(startLevel, targetLevel);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyLevel((Float) animation.getAnimatedValue());
            }
        });
        applyLevel(startLevel);
        animator.start();
    }

    private void applyLevel(float value) {
        level = value;
        waveView.setLevel(value);
    }
}
