/*
 * Shows an email field and a next button for the security-email check step. The button is enabled
 * only while the field holds text, and this is updated on every text change and when the field
 * loses focus. On a click, the raw entered text goes to the host activity if the activity
 * implements the email-check listener. No format check is made here.
 */
package com.selveza.antivitus.guuplus.app.lock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selveza.antivirus.luckymention.R;

import app.gallery.OnSecurityEmailCheckListener;

public class WizardSecurityEmailCheckStepFragment extends Fragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.security_email_check_layout, container, false);
        setupViews();
        final EditText emailInput = (EditText) rootView.findViewById(R.id.security_email);
        final Button nextButton = (Button) rootView.findViewById(R.id.security_next);

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, the same non-empty rule as the text watcher sets the button
                // state.
                if (!hasFocus) {
                    final String inputEmail = emailInput.getText().toString();
                    nextButton.setEnabled(!inputEmail.isEmpty());
                }
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String inputEmail = s.toString();
                // Nothing is trimmed, so whitespace counts as text; a single space enables the
                // button.
                nextButton.setEnabled(!inputEmail.isEmpty());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the field up again by id at click time instead of using the captured
                // reference; both refer to the same view.
                EditText emailInput = (EditText) rootView.findViewById(R.id.security_email);
                String inputEmail = emailInput.getText().toString();
                FragmentActivity activity = getActivity();
                // If the activity does not implement the listener, the click has no effect.
                if (activity instanceof OnSecurityEmailCheckListener) {
                    ((OnSecurityEmailCheckListener) activity).onSecurityEmailChecked(inputEmail);
                }
            }
        });
        return rootView;
    }

    private void setupViews() {

    }
}
