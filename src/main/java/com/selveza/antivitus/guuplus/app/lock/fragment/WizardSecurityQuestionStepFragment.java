/*
 * This final wizard step collects a security email, validates it and reports completion to the
 * host activity. As the user types, the finish button follows whether the trimmed field is empty.
 * On focus loss the field is trimmed in place, and an empty value shows a snackbar and disables
 * the button. On a click the trimmed text must be non-empty and match the platform email pattern;
 * then the activity, if it implements the finish listener, is told and given this fragment. The
 * step and indicator-visibility setters store values for onCreateView and refresh the view when it
 * exists.
 */
package com.selveza.antivitus.guuplus.app.lock.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.view.StartUpWizardIndicatorView;

import app.gallery.WizardFinishListener;

public class WizardSecurityQuestionStepFragment extends Fragment {
    /**
     * The default 0 equals View.VISIBLE, so the indicator shows unless a setter says otherwise.
     */
    private int indicatorVisibility;
    private View rootView;
    private int currentStep;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.security_settings_layout, container, false);
        updateIndicator();
        rootView.findViewById(R.id.wizard_indicator).setVisibility(indicatorVisibility);
        final EditText emailInput = (EditText) rootView.findViewById(R.id.security_email);
        final Button finishButton = (Button) rootView.findViewById(R.id.wizard_finish);
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener is attached only to the email field, so v is that field.
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    String inputStr = editText.getText().toString().trim();
                    if (!hasFocus) {
                        // Writing the trimmed text back fires the text watcher, which recomputes
                        // the button state from the same trimmed value.
                        editText.setText(inputStr);
                        String emailStr = emailInput.getText().toString().trim();
                        // For example, a value of only spaces trims to empty, so a snackbar names
                        // the empty field and the button is disabled.
                        if (inputStr.isEmpty()) {
                            if (editText == emailInput) {
                                final Resources res = getResources();
                                final String errorString = String.format(
                                        res.getString(R.string.applock_error_empyt_input),
                                        res.getString(R.string.applock_security_email));
                                Snackbar.make(v, errorString, Snackbar.LENGTH_SHORT).show();
                                finishButton.setEnabled(false);
                                finishButton.setEnabled(false);
                            }
                        } else if (!emailStr.isEmpty()) {
                            finishButton.setEnabled(true);
                        }
                    }
                }
            }
        });
        class EmailTextWatcher implements TextWatcher {

            private EditText editText;

            EmailTextWatcher(EditText editText) {
                this.editText = editText;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any error set by the finish click clears as soon as the user edits the field.
                editText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailStr = emailInput.getText().toString().trim();
                // The text is trimmed, so whitespace alone leaves the button disabled, unlike the
                // email-check step.
                finishButton.setEnabled(!emailStr.isEmpty());
            }
        }
        emailInput.addTextChangedListener(new EmailTextWatcher(emailInput));
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, first empty and then email format; for example, a@b fails
                // the pattern and shows the invalid-email error on the field and in a snackbar.
                String inputStr = emailInput.getText().toString().trim();
                final Resources res = getResources();
                if (inputStr.isEmpty()) {
                    final String error = String.format(res.getString(R.string.applock_error_empyt_input),
                            res.getString(R.string.applock_security_email));
                    emailInput.setError(error);
                    Snackbar.make(v, error, Snackbar.LENGTH_SHORT).show();
                    // The next edit undoes this, because the watcher re-enables the button for any
                    // non-empty trimmed text.
                    finishButton.setEnabled(false);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(inputStr).matches()) {
                    final String error = getResources().getString(R.string.applock_error_invalid_email);
                    Snackbar.make(v, error, Snackbar.LENGTH_SHORT).show();
                    emailInput.setError(getResources().getString(R.string.applock_error_invalid_email));
                    finishButton.setEnabled(false);
                } else if (!inputStr.isEmpty()) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof WizardFinishListener) {
                        ((WizardFinishListener) activity).onWizardFinished(WizardSecurityQuestionStepFragment.this);
                    }
                }
            }
        });
        return rootView;
    }

    public void setStep(int step) {
        this.currentStep = step;
        if (rootView != null) {
            updateIndicator();
        }
    }

    private void updateIndicator() {
        final StartUpWizardIndicatorView indicator = (StartUpWizardIndicatorView) rootView.findViewById(R.id.wizard_indicator);
        // Steps outside 0 to the configured maximum minus one leave the indicator unchanged.
        if (this.currentStep >= 0 && this.currentStep < getResources().getInteger(R.integer.applock_max_step_length)) {
            indicator.setCurrentStep(currentStep);
        }
    }

    public void setIndicatorVisibility(int indicatorVisibility) {
        this.indicatorVisibility = indicatorVisibility;
        if (rootView != null) {
            // When the view exists, any value other than VISIBLE becomes GONE. onCreateView
            // applies the stored value as given, so INVISIBLE set before creation stays INVISIBLE.
            rootView.findViewById(R.id.wizard_indicator).setVisibility(this.indicatorVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }
}
