/*
 * Builds a pattern-drawing view in code, applies any stored colour resource ids and an optional
 * white theme, and returns it as the fragment's view. If the host activity implements the
 * validation interface, it receives the drawn pattern. Pattern start is passed on to an optional
 * touch-start listener. showError shakes the view, shows it in the wrong state and clears the
 * pattern once the shake ends. The colour setters store the id and push it to the view only if the
 * view exists, so they work before or after onCreateView.
 */
package com.selveza.antivitus.guuplus.app.lock.fragment;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.view.LockPatternView;

import app.gallery.OnTouchStartListener;
import app.gallery.OnValidatePasswordListener;
import app.gallery.ErrorFeedback;

import java.util.List;

public class LockScreenGestureFragment extends LockFragment implements ErrorFeedback {
    private LockPatternView patternView;
    private OnTouchStartListener touchStartListener;
    /**
     * Colour resource ids, where 0 means unset and the view keeps its own default colours.
     */
    private int normalColorResId;
    private int highlightColorResId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        patternView = new LockPatternView(getActivity());
        // Applies colours stored by setters that were called before the view existed.
        if (normalColorResId != 0) {
            patternView.setNormalColorResourceId(normalColorResId);
        }

        if (highlightColorResId != 0) {
            patternView.setHightlightColorResourceId(highlightColorResId);
        }

        FragmentActivity activity = getActivity();
        // The view gets the activity for validation only if the activity implements the listener
        // interface; otherwise no validation listener is set.
        if (activity instanceof OnValidatePasswordListener) {
            patternView.setOnValidatePasswordListener((OnValidatePasswordListener) activity);
        }

        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // The listener is read at touch time because it can be set after the view is
                // created, so it may still be null here.
                if (touchStartListener != null) {
                    touchStartListener.onTouchStart();
                }
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> cells) {
            }

            @Override
            public void onPatternDetected(final List<LockPatternView.Cell> pattern) {

            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts a fixed 280 dp square to pixels and truncates; at density 2.0 each side is 560
        // px, and at 1.5 each side is 420 px.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, dm);
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, dm);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
        patternView.setLayoutParams(lp);

        if (getArguments() != null) {
            if (getArguments().getBoolean("white_theme")) {
                // This runs after patternView is assigned because applyTheme uses the view
                // directly; the white theme overrides any colours applied above.
                applyTheme();
            }
        }
        return patternView;
    }

    public void setOnTouchStartListener(final OnTouchStartListener listener) {
        touchStartListener = listener;
    }

    /**
     * Needs the view to exist. The white colour replaces both the normal and highlight colours but
     * is not stored in the fields, so a recreated view gets it again only through the argument.
     */
    @Override
    public void applyTheme() {
        patternView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        patternView.setNormalColorResourceId(R.color.applock_white);
        patternView.setHightlightColorResourceId(R.color.applock_white);
    }

    @Override
    public void showError() {
        // Input stays disabled for the whole shake, so no new pattern can start mid-animation; the
        // pattern is cleared only when the shake ends.
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                patternView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                patternView.setEnabled(true);
                patternView.clearPattern();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        patternView.startAnimation(shake);
        // Set right after the animation starts, so the drawn pattern shows in the wrong style
        // while it shakes.
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    }

    /**
     * Stored so a view created later picks it up; like setHighlightColor it takes a colour
     * resource id.
     */
    public void setNormalColor(int normalColor) {
        normalColorResId = normalColor;
        if (patternView != null) {
            patternView.setNormalColorResourceId(normalColorResId);
        }
    }

    /**
     * Follows the same store-then-push rule as setNormalColor.
     */
    public void setHighlightColor(@ColorRes int highlightColor) {
        highlightColorResId = highlightColor;
        if (patternView != null) {
            patternView.setHightlightColorResourceId(highlightColorResId);
        }
    }

    public void clearPattern() {
        // Precondition: onCreateView has already run, because patternView is used without a check.
        patternView.clearPattern();
    }
}
