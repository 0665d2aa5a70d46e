package com.selveza.antivitus.guuplus.app.lock.fragment.startup;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.EditText;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.fragment.WizardSecurityQuestionStepFragment;

import app.gallery.WizardStep;

/**
 * Second startup wizard step: the security e-mail used to reset a forgotten password. The
 * inherited Finish button accepts only a well-formed address and then reports through
 * WizardFinishListener.onWizardFinished, which the startup wizard's StartupWizardListener hands on
 * to onStepCompleted.
 */
public class SecurityEmailFragment extends WizardSecurityQuestionStepFragment implements WizardStep {
    private int titleResId;

    public SecurityEmailFragment() {
        setIndicatorVisibility(View.GONE);
    }

    public void setTitleResId(@StringRes int titleResId) {
        this.titleResId = titleResId;
    }

    /**
     * @return the title as a string resource id, so it can be read before the fragment is attached
     */
    @StringRes
    public int getTitle() {
        return titleResId;
    }

    /**
     * @return the e-mail typed, trimmed; Finish has already checked its form
     */
    public String getSecurityEmail() {
        return ((EditText) getView().findViewById(R.id.security_email)).getText().toString().trim();
    }
}
