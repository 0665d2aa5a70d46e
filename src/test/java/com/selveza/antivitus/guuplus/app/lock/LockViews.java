package com.selveza.antivitus.guuplus.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selveza.antivitus.guuplus.app.lock.view.LockPatternView;
import com.selveza.antivitus.guuplus.view.PasswordKeypadView;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the lock views the way a finger does; nothing here runs the main looper but idle(). */
final class LockViews {
    private LockViews() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, checked to be of the given class. */
    static Intent started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first view of the type on screen under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T find(Activity activity, Class<T> type) {
        idle();
        T view = find(activity.getWindow().getDecorView(), type);
        assertNotNull(type.getSimpleName() + " shown", view);
        return view;
    }

    /** Touches the cells (1-9, row by row) in one stroke, through the window, so the parents see it too. */
    static void draw(LockPatternView view, String cells) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '1';
            float x = (cell % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cell / 3 + 0.5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
        }
    }

    /** Taps the digits, then OK (the last key of the last row). */
    static void enter(PasswordKeypadView keypad, String pin) {
        for (char digit : pin.toCharArray()) {
            keypad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        lastRow(keypad).getChildAt(2).performClick();
    }

    /** Delete, 0 and OK. */
    static ViewGroup lastRow(PasswordKeypadView keypad) {
        return (ViewGroup) keypad.getChildAt(keypad.getChildCount() - 1);
    }
}
