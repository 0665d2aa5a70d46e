/*
 * Runs a three-page wizard that sets a new lock password. Page 0 checks the security email, page 1
 * takes a new pattern or PIN, and page 2 confirms it. The pages are fixed fragments held by
 * WizardPagerAdapter, and the activity reconfigures them from keypadType whenever a password page
 * is selected. firstPassword carries the page 1 entry to the page 2 comparison, and selecting page
 * 1 clears it. A matching confirmation is saved through LockManager as a gesture or a PIN,
 * according to the confirm page's lock type, and the activity then finishes.
 */
package com.selveza.antivitus.guuplus.app.lock.activity;

import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.fragment.WizardPasswordStepFragment;
import com.selveza.antivitus.guuplus.app.lock.fragment.WizardSecurityEmailCheckStepFragment;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.LockManager;
import app.gallery.OnSecurityEmailCheckListener;
import app.gallery.OnValidatePasswordListener;
import app.gallery.TaskCleaner;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordActivity extends UnLockActivity implements OnValidatePasswordListener, OnSecurityEmailCheckListener {

    private ViewPager wizardPager;
    /**
     * Entry accepted on page 1; while it is null, onPasswordEntered treats the input as a first
     * entry from page 1.
     */
    private String firstPassword;
    /**
     * 1 selects the gesture keypad and 0 the numeric one. The options menu flips it, and it is
     * applied to the password pages when they are shown.
     */
    private int keypadType;
    private WizardPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        wizardPager = (ViewPager) findViewById(R.id.wizard_pager);

        pagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());
        wizardPager.setAdapter(pagerAdapter);

        // fragments for password step are reused
        wizardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns the stored fragment rather than a new one, so the settings made
                // here reach the page on screen.
                Fragment currentFragment = pagerAdapter.getItem(position);
                // Arriving at page 1, whether by back, the email check or a keypad toggle, always
                // restarts entry by clearing firstPassword.
                if (position == 1) {
                    setupPasswordStep((WizardPasswordStepFragment) currentFragment);
                    firstPassword = null;
                } else if (position == 2) {
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) currentFragment;

                    if (fragment.getLockType() != keypadType) {
                        fragment.setLockType(keypadType);
                    }
                    if (keypadType == 1) {
                        fragment.setPromptResId(R.string.applock_confirm_pattern);
                    } else {
                        fragment.setPromptResId(R.string.applock_confirm_pin);
                    }
                    fragment.resetLock();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Matches the lock type both password fragments get in the adapter, so nothing needs
        // changing before page 1 is first shown.
        keypadType = 1;
    }

    /**
     * Aligns a page-1 fragment with keypadType, sets its first-entry prompt and resets its lock;
     * setLockType is called only when the type differs.
     */
    private void setupPasswordStep(WizardPasswordStepFragment currentFragment) {
        if (currentFragment.getLockType() != keypadType) {
            currentFragment.setLockType(keypadType);
        }
        if (keypadType == 1) {
            currentFragment.setPromptResId(R.string.applock_first_pattern);
        } else {
            currentFragment.setPromptResId(R.string.applock_first_pin);
        }
        currentFragment.resetLock();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_start_up, menu);
        return true;
    }

    /**
     * Any menu item toggles the keypad type. The title is set from the old type, so after leaving
     * gesture it offers the gesture keypad back. On page 1 the fragment is reconfigured at once.
     * On page 2 the pager moves to page 1, whose selection reconfigures it and drops
     * firstPassword. On page 0 only keypadType changes, taking effect when page 1 is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle keypad type
        WizardPasswordStepFragment passwordStepFragment = (WizardPasswordStepFragment) pagerAdapter.getItem(1);
        int previousKeypadType = keypadType;
        if (previousKeypadType == 1) {
            item.setTitle(getResources().getString(R.string.applock_gesture_keypad));
        } else {
            item.setTitle(getResources().getString(R.string.applock_numeric_keypad));
        }
        keypadType = previousKeypadType == 1 ? 0 : 1;
        if (wizardPager.getCurrentItem() == 1) {
            setupPasswordStep(passwordStepFragment);
        } else if (wizardPager.getCurrentItem() > 1) {
            wizardPager.setCurrentItem(1);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSecurityEmailChecked(String email) {
        // With no stored security email the lookup gives null, and every entry fails the equals
        // check.
        String securityEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("security_email", null);
        if (email.equals(securityEmail)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            // The keyboard opened for the email field is hidden before moving on; selecting page 1
            // then sets up the password step.
            imm.hideSoftInputFromWindow(wizardPager.getWindowToken(), 0);

            wizardPager.setCurrentItem(1);
        } else {
            // prompt wrong email address
            SpannableString errorMsg = new SpannableString(getResources().getString(R.string.applock_alert_wrong_security_email));
            // 18 sp is converted to pixels and rounded, e.g. a scaled density of 2.0 gives 36.5,
            // which the cast turns into 36.
            errorMsg.setSpan(new AbsoluteSizeSpan((int) (18 * getResources().getDisplayMetrics().scaledDensity + 0.5f)), 0, errorMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            builder.setMessage(errorMsg);
            // The button has no action of its own; pressing it only closes the dialog.
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back steps one page towards the email check. Only on page 0 does it leave, after which
        // TaskCleaner.removeTask receives this package name and the class's canonical name.
        int currentItem = wizardPager.getCurrentItem();
        if (currentItem == 2) {
            wizardPager.setCurrentItem(1);
        } else if (currentItem == 1) {
            wizardPager.setCurrentItem(0);
        } else if (currentItem == 0) {
            super.onBackPressed();
            TaskCleaner.removeTask(this, getPackageName(), getClass().getCanonicalName());
        }

    }


    @Override
    public void onPasswordEntered(String password) {
        // A null firstPassword routes the entry to page 1's fragment. Both steps reject entries
        // shorter than the applock_max_password_length integer and show an error on that page.
        if (firstPassword == null) {
            WizardPasswordStepFragment currentFragment = (WizardPasswordStepFragment) pagerAdapter.getItem(1);
            if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
                currentFragment.showError();
                currentFragment.setPromptResId(R.string.applock_error_at_least_4);
            } else {
                firstPassword = password;
                // Moving to page 2 runs onPageSelected, which prepares the confirm fragment.
                wizardPager.setCurrentItem(2);
                if (currentFragment.getLockType() == 1) {
                }
            }
        } else {
            // A mismatch keeps firstPassword, so each later confirmation is compared with the same
            // first entry until back or a keypad toggle returns to page 1.
            WizardPasswordStepFragment currentFragment = (WizardPasswordStepFragment) pagerAdapter.getItem(2);
            if (password.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
                currentFragment.showError();
                currentFragment.setPromptResId(R.string.applock_error_at_least_4);
            } else if (password.equals(firstPassword)) {
                // The confirm page's lock type, set from keypadType in onPageSelected, decides
                // whether the entry is stored as a gesture or a PIN.
                if (currentFragment.getLockType() == 1) {
                    LockManager.getInstance(this).saveGesturePassword(firstPassword);
                } else {
                    LockManager.getInstance(this).savePinPassword(firstPassword);
                }

                finish();
            } else {
                currentFragment.showError();
                if (currentFragment.getLockType() == 1) {
                    currentFragment.setPromptResId(R.string.applock_try_again);
                } else {
                    currentFragment.setPromptResId(R.string.applock_error_wrong_pin);
                }

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the three wizard pages in order: email check, first password, confirmation. They are
     * created once in the constructor, and getItem hands out these same instances, which the
     * activity configures directly.
     */
    static class WizardPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        WizardPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            Fragment checkEmailFragment = new WizardSecurityEmailCheckStepFragment();
            WizardPasswordStepFragment gesturePasswordFragment = new WizardPasswordStepFragment();
            gesturePasswordFragment.setPromptResId(R.string.applock_first_pattern);
            gesturePasswordFragment.setIndicatorVisibility(View.GONE);
            // Both password pages start as gesture pages, matching the initial keypadType of 1.
            gesturePasswordFragment.setLockType(1);

            WizardPasswordStepFragment confirmGesturePasswordFragment = new WizardPasswordStepFragment();
            confirmGesturePasswordFragment.setPromptResId(R.string.applock_confirm_pattern);
            confirmGesturePasswordFragment.setIndicatorVisibility(View.GONE);
            confirmGesturePasswordFragment.setLockType(1);
            confirmGesturePasswordFragment.setPromptResId(R.string.applock_confirm_pattern);
            fragments.add(checkEmailFragment);
            fragments.add(gesturePasswordFragment);
            fragments.add(confirmGesturePasswordFragment);
        }

        @Override
        public Fragment getItem(int i) {
            Log.d("Adapter position", "" + i);
            Log.d("mPagers size", "" + fragments.size());
            // An index outside 0 to 2 makes the list throw.
            return fragments != null ? fragments.get(i) : null;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        /**
         * After the activity is recreated the pager shows the fragments the manager restored; they
         * replace the new instances in the list, so getItem returns the pages on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments.set(position, (Fragment) super.instantiateItem(container, position));
            return fragments.get(position);
        }
    }
}
