package com.selveza.antivitus.guuplus.app.lock.fragment.startup;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.fragment.WizardPasswordStepFragment;

import app.gallery.OnValidatePasswordListener;
import app.gallery.PasswordStep;
import app.gallery.StartupWizardListener;

/**
 * First startup wizard step: draw a pattern of at least applock_max_password_length cells, then
 * draw it again to confirm. The pattern view reports to the host activity, which hands the entry
 * on to this step; the confirmed pattern is reported through StartupWizardListener.onStepCompleted.
 */
public class PatternFragment extends WizardPasswordStepFragment implements PasswordStep, OnValidatePasswordListener {
    private int titleResId;
    /**
     * The first drawing, until the confirmation matches it.
     */
    private String firstPattern;
    private String password;

    public PatternFragment() {
        setLockType(1);
        setPromptResId(R.string.applock_first_pattern);
        setIndicatorVisibility(View.GONE);
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also restores the step title when the user comes back from the next step.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleResId);
    }

    @Override
    public void onPasswordEntered(String pattern) {
        if (pattern.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
            showError();
            setPromptResId(R.string.applock_error_at_least_4);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            resetLock();
            setPromptResId(R.string.applock_confirm_pattern);
        } else if (firstPattern.equals(pattern)) {
            password = pattern;
            ((StartupWizardListener) getActivity()).onStepCompleted(this);
        } else {
            // The first drawing is kept, so only the confirmation is repeated.
            showError();
            setPromptResId(R.string.applock_try_again);
        }
    }

    @Override
    public String getPassword() {
        return password;
    }
}
