/*
 * Runs a two-entry password change. onCreate picks a gesture or number keypad fragment from an
 * intent extra and places it in touch_keypad. Each onPasswordEntered call from that keypad either
 * stores the first entry in a field or compares the second against it; a match is written through
 * LockManager and the activity finishes. Back clears a stored first entry before it leaves, and
 * onTouchStart rewrites the prompt as input begins. Every callback finds the keypad again by its
 * container id, so the fragment's type decides which branch runs.
 */
package com.selveza.antivitus.guuplus.app.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.fragment.LockFragment;
import com.selveza.antivitus.guuplus.app.lock.fragment.LockScreenGestureFragment;
import com.selveza.antivitus.guuplus.app.lock.fragment.LockScreenNumberFragment;

import app.gallery.LockManager;
import app.gallery.OnValidatePasswordListener;
import app.gallery.OnTouchStartListener;

public class ChangePasswordActivity extends AppCompatActivity implements OnTouchStartListener, OnValidatePasswordListener {


    /**
     * First pattern entered, held until it is confirmed or cleared by back; null means the next
     * pattern is treated as the first entry.
     */
    private String gesturePassword;
    /**
     * Same role as gesturePassword, for the numeric keypad.
     */
    private String pinPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        TextView promptTV = (TextView) findViewById(R.id.password_prompt);

        Intent intent = getIntent();
        // The extra's key is itself a string resource. With no intent or no extra the value is 1,
        // the gesture keypad; any other value selects the number keypad.
        int lockType = intent == null ? 1 : intent.getIntExtra(getResources().getString(R.string.applock_keyboard_type), 1);
        final LockFragment lockFragment;
        if (lockType == 1) {
            // Registering this activity as touch listener lets onTouchStart change the prompt
            // while input is under way.
            lockFragment = new LockScreenGestureFragment();
            ((LockScreenGestureFragment) lockFragment).setOnTouchStartListener(this);
            promptTV.setText(R.string.applock_first_pattern);
        } else {
            lockFragment = new LockScreenNumberFragment();
            ((LockScreenNumberFragment) lockFragment).setOnTouchStartListener(this);
            promptTV.setText(R.string.applock_first_pin);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace runs on every onCreate, so after recreation a new keypad is shown while both
        // stored first entries start as null again.
        ft.replace(R.id.touch_keypad, lockFragment);
        ft.commit();
    }


    @Override
    public void onPasswordEntered(String password) {
        TextView promptTV = (TextView) findViewById(R.id.password_prompt);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.touch_keypad);
        if (fragment instanceof LockScreenGestureFragment) {
            LockScreenGestureFragment lockScreenGestureFragment = (LockScreenGestureFragment) fragment;

            // Only gesture input has a length check. A pattern shorter than the
            // applock_max_password_length integer is rejected before it can become either the
            // first or the confirming entry, and any stored first entry is kept.
            if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
                lockScreenGestureFragment.showError();
                promptTV.setText(R.string.applock_error_at_least_4);
                return;
            } else if (gesturePassword == null) {
                gesturePassword = password;
                lockScreenGestureFragment.clearPattern();
                promptTV.setText(R.string.applock_confirm_pattern);
            } else if (!gesturePassword.equals(password)) {
                lockScreenGestureFragment.showError();
                promptTV.setText(R.string.applock_try_again);
            } else {
                LockManager.getInstance(this).saveGesturePassword(gesturePassword);
                finish();
            }

        } else if (fragment instanceof LockScreenNumberFragment) {
            LockScreenNumberFragment lockScreenNumberFragment = (LockScreenNumberFragment) fragment;

            // PIN entries have no length check; the first one is stored and the keypad reset for
            // confirmation.
            if (pinPassword == null) {
                pinPassword = password;
                lockScreenNumberFragment.resetKeypad();
                promptTV.setText(R.string.applock_confirm_pin);
            } else if (!pinPassword.equals(password)) {
                lockScreenNumberFragment.showError();
                promptTV.setText(R.string.applock_error_wrong_pin);
            } else {
                LockManager.getInstance(this).savePinPassword(pinPassword);
                finish();
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Back undoes the first entry: while one is stored it is cleared and the first-entry prompt
     * returns. Only with nothing stored, or with no known keypad in the container, does the
     * activity close.
     */
    @Override
    public void onBackPressed() {
        TextView promptTV = (TextView) findViewById(R.id.password_prompt);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.touch_keypad);
        if (fragment instanceof LockScreenGestureFragment) {
            if (gesturePassword != null) {
                gesturePassword = null;
                promptTV.setText(R.string.applock_first_pattern);
                LockScreenGestureFragment lockScreenGestureFragment = (LockScreenGestureFragment) fragment;
                lockScreenGestureFragment.clearPattern();
            } else {
                super.onBackPressed();
            }
        } else if (fragment instanceof LockScreenNumberFragment) {
            if (pinPassword != null) {
                pinPassword = null;
                promptTV.setText(R.string.applock_first_pin);
                LockScreenNumberFragment lockScreenNumberFragment = (LockScreenNumberFragment) fragment;
                lockScreenNumberFragment.resetKeypad();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTouchStart() {
        TextView promptTV = (TextView) findViewById(R.id.password_prompt);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.touch_keypad);

        if (fragment instanceof LockScreenGestureFragment) {
            promptTV.setText(R.string.applock_release_finger);
        } else if (fragment instanceof LockScreenNumberFragment) {
            // For the number keypad the prompt follows the stored state, e.g. after one PIN it
            // shows the confirm text again, replacing an earlier error message.
            if (pinPassword == null) {
                promptTV.setText(R.string.applock_first_pin);
            } else {
                promptTV.setText(R.string.applock_confirm_pin);
            }
        }

    }

    /**
     * The up button finishes at once, without the back-step undo; true is returned for every item,
     * so none reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
