/*
 * Hosts a numeric keypad, built in code, as the number-based lock input. The fragment registers
 * itself as the keypad's input-start listener and relays that event to an optional touch-start
 * listener. If the host activity implements the validation interface, the keypad is wired to it.
 * The keypad can also be recoloured to a white theme. showError shakes the keypad with its keys
 * disabled, then re-enables the keys and clears the typed input.
 */
package com.selveza.antivitus.guuplus.app.lock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.view.PasswordKeypadView;

import app.gallery.OnTouchStartListener;
import app.gallery.OnValidatePasswordListener;
import app.gallery.ErrorFeedback;

public class LockScreenNumberFragment extends LockFragment implements ErrorFeedback, PasswordKeypadView.OnInputStartListener {
    private PasswordKeypadView keypadView;
    private OnTouchStartListener touchStartListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keypadView = new PasswordKeypadView(getActivity());
        // The fragment itself receives the input-start event and forwards it in onInputStart.
        keypadView.setOnInputStartListener(this);
        FragmentActivity activity = getActivity();
        if (activity instanceof OnValidatePasswordListener) {
            keypadView.setOnValidatePasswordListener((OnValidatePasswordListener) activity);
        }
        if (getArguments() != null) {
            if (getArguments().getBoolean("white_theme")) {
                // This must come after the keypad is created because applyTheme uses keypadView
                // directly.
                applyTheme();
            }
        }
        return keypadView;
    }

    @Override
    public void applyTheme() {
        // Sets a transparent background with white text and a white delete icon; here the colours
        // are resolved to values before they are passed, not handed over as resource ids.
        keypadView.setLLBack(getResources().getColor(android.R.color.transparent));
        keypadView.setTextColor(getResources().getColor(R.color.applock_white));
        keypadView.setDeleteImageViewColor(getResources().getColor(R.color.applock_white));
    }

    public void setOnTouchStartListener(final OnTouchStartListener listener) {
        touchStartListener = listener;
    }

    @Override
    public void showError() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Keys stay disabled for the length of the shake, and input is cleared only after
                // it ends.
                keypadView.setKeysEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                keypadView.setKeysEnabled(true);
                resetKeypad();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        keypadView.startAnimation(shake);
    }

    /**
     * Needs the view to exist; the wizard password step calls this to discard typed digits.
     */
    public void resetKeypad() {
        keypadView.clearInput();
    }

    @Override
    public void onInputStart() {
        // LockScreenActivity sets no listener.
        if (touchStartListener != null) {
            touchStartListener.onTouchStart();
        }
    }
}
