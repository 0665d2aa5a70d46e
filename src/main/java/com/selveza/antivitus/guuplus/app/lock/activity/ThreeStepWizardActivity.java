/*
 * Runs a paged lock wizard chosen by an intent extra: a startup flow with pattern, pin and
 * security-question pages, or a change or reset flow with pattern and pin pages only. Each page
 * reports entries to onPasswordEntered. That method looks at the adapter type and the current page
 * and runs an enter-then-confirm cycle, holding the first pattern in firstEntry and the first pin
 * in secondEntry. A matched pattern moves to page 1. A matched pin moves the startup flow to page
 * 2 and ends the other flows through onWizardFinished, which saves both values with LockManager.
 * onBackPressed unwinds the same two fields one stage at a time.
 */
package com.selveza.antivitus.guuplus.app.lock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.fragment.WizardPasswordStepFragment;
import com.selveza.antivitus.guuplus.app.lock.fragment.WizardSecurityQuestionStepFragment;
import com.selveza.antivitus.guuplus.base.LockActivity;

import app.gallery.OnValidatePasswordListener;
import app.gallery.WizardFinishListener;
import app.gallery.OnSecurityEmailCheckListener;
import app.gallery.LockManager;
import app.gallery.ActivityHooks;

import java.util.ArrayList;
import java.util.List;

// TODO: This activity should be restart proof. For eg: if user rotates phone in between, or activity temporary killed due to low memory.

public class ThreeStepWizardActivity extends LockActivity implements OnValidatePasswordListener,
        WizardFinishListener, OnSecurityEmailCheckListener {

    /**
     * Holds the first valid pattern entry. Null means page 0 is waiting for a first entry;
     * non-null means it is waiting for the confirmation. onWizardFinished saves this value as the
     * gesture password.
     */
    private String firstEntry;
    /**
     * Holds the first pin entry and plays the same role for page 1. onWizardFinished saves it as
     * the pin password.
     */
    private String secondEntry;

    public static class ChangePasswordWizardPagerAdapter extends
            BaseWizardPagerAdapter {

        /**
         * Builds a pattern page (lock type 1) and then a pin page (lock type 0), both with the
         * step indicator hidden. With no security page, a confirmed pin ends this flow.
         */
        ChangePasswordWizardPagerAdapter(FragmentManager fm) {
            super(fm);
            WizardPasswordStepFragment patternFragment = new WizardPasswordStepFragment();
            patternFragment.setPromptResId(R.string.applock_first_pattern);
            patternFragment.setLockType(1);
            patternFragment
                    .setIndicatorVisibility(View.GONE);

            WizardPasswordStepFragment pinFragment = new WizardPasswordStepFragment();
            pinFragment.setPromptResId(R.string.applock_new_pin);
            pinFragment.setLockType(0);
            pinFragment.setIndicatorVisibility(View.GONE);
            fragments.add(patternFragment);
            fragments.add(pinFragment);
        }

    }

    /**
     * Pages: 0 is the new pattern and 1 is the new pin. onBackPressed for this adapter still has
     * branches for indexes 2 and 3, which it never reaches.
     */
    public static class ResetPasswordWizardPagerAdapter extends
            BaseWizardPagerAdapter {

        /**
         * Builds the same two pages as the change flow. Only the adapter type differs, and it
         * selects the reset branches in onPasswordEntered, onBackPressed and onWizardFinished.
         */
        ResetPasswordWizardPagerAdapter(FragmentManager fm) {
            super(fm);
            WizardPasswordStepFragment newPatternFragment = new WizardPasswordStepFragment();
            newPatternFragment.setPromptResId(R.string.applock_first_pattern);
            newPatternFragment.setLockType(1);
            newPatternFragment
                    .setIndicatorVisibility(View.GONE);

            WizardPasswordStepFragment newPinFragment = new WizardPasswordStepFragment();
            newPinFragment.setPromptResId(R.string.applock_new_pin);
            newPinFragment.setLockType(0);
            newPinFragment.setIndicatorVisibility(View.GONE);
            fragments.add(newPatternFragment);
            fragments.add(newPinFragment);
        }

    }

    public static class StartupWizardPagerAdapter extends
            BaseWizardPagerAdapter {

        /**
         * Builds three pages whose setStep values match their list positions 0, 1 and 2. The step
         * indicator stays visible in this flow.
         */
        StartupWizardPagerAdapter(FragmentManager fm) {
            super(fm);

            WizardPasswordStepFragment patternFragment = new WizardPasswordStepFragment();
            patternFragment.setStep(0);
            patternFragment.setPromptResId(R.string.applock_first_pattern);
            patternFragment.setLockType(1);

            WizardPasswordStepFragment pinFragment = new WizardPasswordStepFragment();
            pinFragment.setPromptResId(R.string.applock_new_pin);
            pinFragment.setStep(1);
            pinFragment.setLockType(0);

            WizardSecurityQuestionStepFragment securityFragment = new WizardSecurityQuestionStepFragment();
            securityFragment.setStep(2);

            fragments.add(patternFragment);
            fragments.add(pinFragment);
            fragments.add(securityFragment);

        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Behaves like the base version without the null check; the list is created when the
            // adapter is constructed.
            return (Fragment) fragments.get(position);
        }

    }

    static abstract class BaseWizardPagerAdapter extends FragmentPagerAdapter {
        /**
         * A List<? super Fragment> accepts Fragment instances but yields Object on reads, hence
         * the casts in getItem. Each subclass fills the list in its constructor, and getItem
         * returns those same instances. That is why code in this activity calls getItem(index) to
         * reach the fragment of the current page.
         */
        protected List<? super Fragment> fragments = new ArrayList<>();

        BaseWizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only when it first needs that page's fragment;
            // the list already holds the instance to hand over.
            return fragments != null ? (Fragment)fragments.get(position) : null;
        }

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_step_wizard);
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        // If the extra matches none of the three wizard integers, this stays null and the pager
        // gets no adapter.
        BaseWizardPagerAdapter wizardAdapter = null;

        Intent intent = getIntent();
        // The startup flow is used both when there is no intent and when the intent lacks the
        // extra, because the default value below is the startup integer.
        if (intent == null) {
            wizardAdapter = new StartupWizardPagerAdapter(getSupportFragmentManager());
        } else {
            // The extra's key is the string resource applock_wizard_type. Its value is compared
            // against three integer resources.
            int type = intent.getIntExtra(getResources().getString(R.string.applock_wizard_type), getResources().getInteger(R.integer.applock_startup_wizard));
            if (type == getResources().getInteger(R.integer.applock_startup_wizard)) {
                wizardAdapter = new StartupWizardPagerAdapter(getSupportFragmentManager());
            } else if (type == getResources().getInteger(R.integer.applock_change_password_wizard)) {
                wizardAdapter = new ChangePasswordWizardPagerAdapter(getSupportFragmentManager());
            } else if (type == getResources().getInteger(R.integer.applock_reset_password_wizard)) {
                wizardAdapter = new ResetPasswordWizardPagerAdapter(getSupportFragmentManager());
            }
        }

        pager.setAdapter(wizardAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ViewPager viewPager = (ViewPager) findViewById(R.id.wizard_pager);
                FragmentPagerAdapter adaptor = (FragmentPagerAdapter) viewPager.getAdapter();

                if (adaptor instanceof StartupWizardPagerAdapter) {
                } else if (adaptor instanceof ChangePasswordWizardPagerAdapter) {
                } else if (adaptor instanceof ResetPasswordWizardPagerAdapter) {

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Ignore

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Ignore

            }
        });

    }

    @Override public void onPasswordEntered(String password) {
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        // Each entry is routed by the adapter's concrete type and the current page. Entries
        // arriving on any page other than 0 or 1 are ignored.
        int index = pager.getCurrentItem();

        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();

        if (adapter instanceof StartupWizardPagerAdapter) {
            if (index == 0) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) ((StartupWizardPagerAdapter) adapter)
                        .getItem(index);

                // Only pattern entries get this length check, and they are rejected before
                // firstEntry changes. For example, with the resource at 4, an entry of length 3
                // shows the error and the next entry is still treated as a first entry.
                if (password.length() < getResources().getInteger(
                        R.integer.applock_max_password_length)) {
                    fragment.showError();
                    fragment.setPromptResId(R.string.applock_error_at_least_4);
                } else {
                    // The first accepted entry is stored and the lock view is cleared so a
                    // confirmation entry can be drawn.
                    if (firstEntry == null) {
                        // First pattern
                        firstEntry = password;
                        fragment.resetLock();
                        fragment.setPromptResId(R.string.applock_confirm_pattern);
                    } else {
                        // Second try.
                        if (firstEntry.equals(password)) {
                            // Good. It matched....move to next page.
                            pager.setCurrentItem(1);
                        } else {
                            // passwords mismatch. Start over again.
                            fragment.showError();
                            // On a mismatch firstEntry is kept. Each later entry is compared
                            // against that same first entry until Back clears it.
                            fragment.setPromptResId(R.string.applock_try_again);
                        }
                    }
                }
            } else if (index == 1) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) ((StartupWizardPagerAdapter) adapter)
                        .getItem(index);
                // The pin page has no length check. Otherwise it runs the same cycle as the
                // pattern page, using secondEntry.
                if (secondEntry == null) {
                    secondEntry = password;
                    fragment.resetLock();
                    fragment.setPromptResId(R.string.applock_confirm_pin);
                } else {
                    if (secondEntry.equals(password)) {
                        // In the startup flow a confirmed pin only advances to the security page.
                        // Nothing is saved until onWizardFinished runs.
                        pager.setCurrentItem(2);
                    } else {
                        // Pins don't match. Start over
                        fragment.showError();
                        // As with the pattern, secondEntry survives a mismatch, so the next pin is
                        // checked against it again.
                        fragment.setPromptResId(R.string.applock_error_wrong_pin);
                    }
                }

            }
        } else if (adapter instanceof ChangePasswordWizardPagerAdapter) {
            // The change branch repeats the startup pattern logic. Only the handling of a
            // confirmed pin differs.
            if (index == 0) {

                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) ((ChangePasswordWizardPagerAdapter) adapter)
                        .getItem(index);

                if (password.length() < getResources().getInteger(
                        R.integer.applock_max_password_length)) {
                    fragment.showError();
                    fragment.setPromptResId(R.string.applock_error_at_least_4);
                } else {
                    if (firstEntry == null) {
                        // First pattern
                        firstEntry = password;
                        fragment.resetLock();
                        fragment.setPromptResId(R.string.applock_confirm_pattern);
                    } else {
                        // Second try.
                        if (firstEntry.equals(password)) {
                            // Good. It matched....move to next page.
                            pager.setCurrentItem(1);
                        } else {
                            // passwords mismatch. Start over again.
                            fragment.showError();
                            fragment.setPromptResId(R.string.applock_try_again);
                        }
                    }
                }
            } else if (index == 1) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) ((ChangePasswordWizardPagerAdapter) adapter)
                        .getItem(index);
                if (secondEntry == null) {
                    secondEntry = password;
                    fragment.resetLock();
                    fragment.setPromptResId(R.string.applock_confirm_pin);
                } else {
                    if (secondEntry.equals(password)) {
                        // A confirmed pin ends the change flow at once. It passes the pin page
                        // fragment, which the change branch of onWizardFinished does not read.
                        onWizardFinished(fragment);
                    } else {
                        // Pins don't match. Start over
                        fragment.showError();
                        fragment.setPromptResId(R.string.applock_error_wrong_pin);
                    }
                }

            }
        } else if (adapter instanceof ResetPasswordWizardPagerAdapter) {
            // Works the same as the change branch, including saving on a confirmed pin.
            if (index == 0) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) ((ResetPasswordWizardPagerAdapter) adapter)
                        .getItem(index);

                if (password.length() < getResources().getInteger(
                        R.integer.applock_max_password_length)) {
                    fragment.showError();
                    fragment.setPromptResId(R.string.applock_error_at_least_4);
                } else {
                    if (firstEntry == null) {
                        firstEntry = password;
                        fragment.resetLock();
                        fragment.setPromptResId(R.string.applock_confirm_pattern);
                    } else {
                        // Second try.
                        if (firstEntry.equals(password)) {
                            pager.setCurrentItem(1);
                        } else {
                            fragment.showError();
                            fragment.setPromptResId(R.string.applock_try_again);
                        }
                    }
                }
            } else if (index == 1) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) ((ResetPasswordWizardPagerAdapter) adapter)
                        .getItem(index);
                if (secondEntry == null) {
                    secondEntry = password;
                    fragment.resetLock();
                    fragment.setPromptResId(R.string.applock_confirm_pin);
                } else {
                    if (secondEntry.equals(password)) {
                        onWizardFinished(fragment);
                    } else {
                        fragment.showError();
                        fragment.setPromptResId(R.string.applock_error_wrong_pin);
                    }
                }

            }
        }

    }

    @Override public void onBackPressed() {
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        // Back is handled per adapter and page. It first undoes a stored first entry on the
        // current page, then steps back a page, and leaves only from page 0 with nothing stored.
        int index = pager.getCurrentItem();

        FragmentPagerAdapter adaptor = (FragmentPagerAdapter) pager.getAdapter();
        // Fetches the current page's fragment up front; the branches that clear the current page's
        // entry use it.
        Fragment frag = adaptor.getItem(index);
        if (adaptor instanceof StartupWizardPagerAdapter) {
            // Leaving the security page keeps secondEntry, so page 1 comes back asking to confirm
            // the pin already entered.
            if (index == 2) {
                WizardPasswordStepFragment secondPage = ((WizardPasswordStepFragment) adaptor
                        .getItem(1));

                secondPage.setPromptResId(R.string.applock_confirm_pin);
                secondPage.resetLock();
                pager.setCurrentItem(1);
            } else if (index == 1) {
                // On the pin page a stored first pin is dropped first. A second Back returns to
                // page 0 with firstEntry still set, so its prompt asks to confirm the pattern.
                if (secondEntry != null) {
                    secondEntry = null;
                    WizardPasswordStepFragment secondPage = (WizardPasswordStepFragment) frag;

                    secondPage.setPromptResId(R.string.applock_first_pin);
                    secondPage.resetLock();
                } else {
                    WizardPasswordStepFragment firstPage = ((WizardPasswordStepFragment) adaptor
                            .getItem(0));

                    firstPage.setPromptResId(R.string.applock_confirm_pattern);
                    firstPage.resetLock();
                    pager.setCurrentItem(0);
                }
            } else if (index == 0) {
                // Trace: with both entries stored on page 1, four presses clear the pin, go to
                // page 0, clear the pattern, and then fall through to the superclass Back
                // handling.
                if (firstEntry != null) {
                    firstEntry = null;
                    WizardPasswordStepFragment firstPage = (WizardPasswordStepFragment) frag;

                    firstPage.setPromptResId(R.string.applock_first_pattern);
                    firstPage.resetLock();
                } else {
                    super.onBackPressed();
                }
            }
        } else if (adaptor instanceof ChangePasswordWizardPagerAdapter) {
            // Unwinds the same way as startup pages 1 and 0; the change flow has no page 2.
            if (index == 1) {
                if (secondEntry != null) {
                    secondEntry = null;
                    WizardPasswordStepFragment secondPage = (WizardPasswordStepFragment) frag;

                    secondPage.setPromptResId(R.string.applock_first_pin);
                    secondPage.resetLock();
                } else {
                    WizardPasswordStepFragment firstPage = ((WizardPasswordStepFragment) adaptor
                            .getItem(0));

                    firstPage.setPromptResId(R.string.applock_confirm_pattern);
                    firstPage.resetLock();
                    pager.setCurrentItem(0);
                }
            } else if (index == 0) {
                if (firstEntry != null) {
                    firstEntry = null;
                    WizardPasswordStepFragment firstPage = (WizardPasswordStepFragment) frag;

                    firstPage.setPromptResId(R.string.applock_first_pattern);
                    firstPage.resetLock();
                } else {
                    super.onBackPressed();
                }
            }
        } else if (adaptor instanceof ResetPasswordWizardPagerAdapter) {
            if (index == 3) {
                if (secondEntry != null) {
                    secondEntry = null;
                    WizardPasswordStepFragment secondPage = (WizardPasswordStepFragment) frag;

                    secondPage.setPromptResId(R.string.applock_first_pin);
                    secondPage.resetLock();
                } else {
                    WizardPasswordStepFragment firstPage = ((WizardPasswordStepFragment) adaptor
                            .getItem(2));

                    firstPage.setPromptResId(R.string.applock_confirm_pattern);
                    firstPage.resetLock();
                    pager.setCurrentItem(2);
                }
            } else if (index == 2) {
                if (firstEntry != null) {
                    firstEntry = null;
                    WizardPasswordStepFragment firstPage = (WizardPasswordStepFragment) frag;

                    firstPage.setPromptResId(R.string.applock_first_pattern);
                    firstPage.resetLock();
                } else {
                    pager.setCurrentItem(0);
                }
            } else if (index == 1) {
                // From the pin page the reset flow goes straight back to page 0 and leaves both
                // firstEntry and secondEntry as they are.
                pager.setCurrentItem(0);
            } else if (index == 0) {
                // On page 0 the reset flow always runs the superclass Back, whatever is stored,
                // followed by finishResetFlow.
                super.onBackPressed();
                finishResetFlow();
            }
        }

    }

    @Override protected void onResume() {
        super.onResume();
        ActivityHooks.onResumed(this);
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);

        FragmentPagerAdapter adaptor = (FragmentPagerAdapter) pager.getAdapter();
        if (adaptor instanceof StartupWizardPagerAdapter) {
        } else if (adaptor instanceof ChangePasswordWizardPagerAdapter) {

        } else if (adaptor instanceof ResetPasswordWizardPagerAdapter) {

        }

    }

    /**
     * Saves whatever firstEntry and secondEntry hold, pin first and gesture second, in every flow.
     * It then finishes with RESULT_OK, so a caller that started this activity for a result sees
     * success.
     */
    @Override public void onWizardFinished(Fragment f) {
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        pager.getCurrentItem();
        FragmentPagerAdapter adaptor = (FragmentPagerAdapter) pager.getAdapter();

        if (adaptor instanceof StartupWizardPagerAdapter) {
            // f must be the security page with its view already created, because the email is read
            // straight from its R.id.security_email field. Surrounding spaces are trimmed, and an
            // empty field is saved as an empty string.
            EditText email = (EditText) f.getView().findViewById(R.id.security_email);
            String emailStr = email.getText().toString().trim();

            LockManager.getInstance(this).savePinPassword(secondEntry);
            LockManager.getInstance(this).saveGesturePassword(firstEntry);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                    .edit();
            editor.putString("security_email", emailStr);
            // apply writes to disk in the background, unlike commit.
            editor.apply();

            setResult(RESULT_OK);
            finish();

            Intent intent = new Intent();
            // The refresh broadcast still goes out after finish(), because finish only schedules
            // the teardown. The action is AppListActivity's simple name plus ".need_refresh", and
            // only local receivers get it.
            intent.setAction(AppListActivity.class.getSimpleName() + ".need_refresh");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (adaptor instanceof ChangePasswordWizardPagerAdapter) {
            // The change flow saves only the two credentials and leaves the stored security email
            // as it is.
            LockManager.getInstance(this).savePinPassword(secondEntry);
            LockManager.getInstance(this).saveGesturePassword(firstEntry);

            setResult(RESULT_OK);
            finish();
        } else if (adaptor instanceof ResetPasswordWizardPagerAdapter) {
            LockManager.getInstance(this).savePinPassword(secondEntry);
            LockManager.getInstance(this).saveGesturePassword(firstEntry);

            setResult(RESULT_OK);
            finish();
            finishResetFlow();
        }
    }

    private void finishResetFlow() {
    }

    /**
     * On an exact match with the stored security_email (read with "" as the default), the pager
     * jumps to page 2. Without a match the page stays as it is, and no feedback comes from this
     * method.
     */
    @Override public void onSecurityEmailChecked(String email) {
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        pager.getCurrentItem();
        FragmentPagerAdapter adaptor = (FragmentPagerAdapter) pager.getAdapter();

        String storedEmail = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "security_email", "");
        // equals is sensitive to case and spaces, and email must not be null here.
        if (email.equals(storedEmail)) {
            pager.setCurrentItem(2);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
