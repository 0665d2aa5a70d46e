/*
 * Shows one step of a lock-setup wizard: a step indicator, a prompt and a container that holds a
 * child gesture or keypad fragment. Setters for step, lock type, prompt and indicator visibility
 * store their value and refresh the view only when it exists, and onCreateView applies every
 * stored value. The container gets a generated id that is kept across view recreation and saved
 * state; showError and resetLock find the child through that id. The step is also the child's
 * touch-start listener and swaps the prompt when input begins.
 */
package com.selveza.antivitus.guuplus.app.lock.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.view.StartUpWizardIndicatorView;

import app.gallery.OnTouchStartListener;
import app.gallery.ErrorFeedback;

import java.util.concurrent.atomic.AtomicInteger;

public class WizardPasswordStepFragment extends Fragment implements ErrorFeedback, OnTouchStartListener {
    /**
     * Shared counter for generated ids across all instances, starting at 1.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);
    private int step;
    private int promptResId;
    private int containerId;
    private int indicatorVisibility;
    /**
     * A value of 1 selects the gesture fragment, and any other value selects the keypad.
     */
    private int lockType = 1;
    private View rootView;

    // Fallback for View.generateViewId() on platforms that lack it.
    private static int generateCompatId() {
        final AtomicInteger id = nextViewId;
        do {
            final int result = id.get();
            // Wraps to 1 above 0xFFFFFF so ids stay within 24 bits; when the counter holds
            // 0xFFFFFF, it returns 0xFFFFFF and stores 1.
            final int newValue = result + 1 > 0xFFFFFF ? 1 : result + 1;
            // If another thread changed the counter first, the compare-and-set fails and the loop
            // retries, so each caller gets a distinct id until the counter wraps.
            if (id.compareAndSet(result, newValue)) {
                return result;
            }
        } while (true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wizard_password_step_layout, container, false);
        // Uses the step already stored by setStep, before the other stored values are applied.
        updateIndicator();
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            containerId = savedInstanceState.getInt("container_id");
        }
        // A new step gives its container a fresh id. It keeps that id when the pager makes its view
        // again, and through a restore, because its lock fragment looks for the container by it.
        if (containerId == 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            containerId = View.generateViewId();
        } else if (containerId == 0) {
            // Older platforms use the local counter; it never returns 0 because it starts at 1 and
            // wraps to 1.
            containerId = generateCompatId();
        }
        // The child transaction and the lookups in showError and resetLock use this generated id,
        // not the id from the layout.
        rootView.findViewById(R.id.password_container).setId(containerId);
        rootView.findViewById(R.id.wizard_indicator).setVisibility(indicatorVisibility);
        // A new child is created each time the view is made and replaces any child already in the
        // container.
        showLockFragment();
        updatePrompt();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("container_id", containerId);
    }


    public void setStep(int step) {
        this.step = step;
        if (rootView != null) {
            updateIndicator();
        }
    }

    private void updateIndicator() {
        final StartUpWizardIndicatorView indicator = (StartUpWizardIndicatorView) rootView.findViewById(R.id.wizard_indicator);
        // Steps outside 0 to the configured maximum minus one are ignored and leave the indicator
        // unchanged; for example, with a maximum of 3, step 3 is skipped.
        if (this.step >= 0 && this.step < getResources().getInteger(R.integer.applock_max_step_length)) {
            indicator.setCurrentStep(step);
        }
    }

    /**
     * Once the view exists, a type change replaces the child at once; before that, onCreateView
     * picks up the stored type.
     */
    public void setLockType(int lockType) {
        this.lockType = lockType;
        if (rootView != null) {
            showLockFragment();
        }
    }

    private void showLockFragment() {
        LockFragment lockFragment;
        if (this.lockType == 1) {
            lockFragment = new LockScreenGestureFragment();
            ((LockScreenGestureFragment) lockFragment).setOnTouchStartListener(this);
        } else {
            lockFragment = new LockScreenNumberFragment();
            ((LockScreenNumberFragment) lockFragment).setOnTouchStartListener(this);
        }
        // A fragment that is not attached has no child manager, so the new child is dropped.
        final FragmentManager fragmentManager = isAdded() ? getChildFragmentManager() : null;
        if (null != fragmentManager) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerId, lockFragment);
            // Allowing state loss lets the swap run after state has been saved, but then the swap
            // may not survive a restore.
            transaction.commitAllowingStateLoss();
        }
    }

    public int getLockType() {
        return lockType;
    }

    public void setPromptResId(int promptResId) {
        this.promptResId = promptResId;
        if (rootView != null) {
            updatePrompt();
        }
    }

    private void updatePrompt() {
        if (rootView != null) {
            // An id of 0 or below leaves the layout's own prompt text in place.
            if (this.promptResId > 0) {
                TextView promptText = (TextView) rootView.findViewById(R.id.password_prompt);
                promptText.setText(promptResId);
            }
        }
    }
    @Override
    public void onTouchStart() {
        // During gesture input the prompt becomes the release-finger text; keypad input restores
        // the stored prompt instead.
        if (this.lockType == 1) {
            ((TextView) rootView.findViewById(R.id.password_prompt)).setText(R.string.applock_release_finger);
        } else {
            updatePrompt();
        }
    }

    @Override
    public void showError() {
        // Passes the error to whatever child is in the container, but only if that child supports
        // error feedback; does nothing when detached.
        FragmentManager manager = isAdded() ? getChildFragmentManager() : null;
        if (manager != null) {
            Fragment fragment = manager.findFragmentById(this.containerId);
            if (fragment instanceof ErrorFeedback) {
                ((ErrorFeedback)fragment).showError();
            }
        }
    }

    public void resetLock() {
        FragmentManager manager = isAdded() ? getChildFragmentManager() : null;
        if (manager != null) {
            Fragment fragment = manager.findFragmentById(containerId);
            // Each child type has its own reset call, so both types are checked; any other child
            // is left alone.
            if (fragment instanceof LockScreenGestureFragment) {
                ((LockScreenGestureFragment) fragment).clearPattern();
            } else if (fragment instanceof LockScreenNumberFragment) {
                ((LockScreenNumberFragment) fragment).resetKeypad();
            }
        }
    }

    /**
     * Stored so that onCreateView applies it; here the value is passed to the view unchanged.
     */
    public void setIndicatorVisibility(int indicatorVisibility) {
        this.indicatorVisibility = indicatorVisibility;
        if (rootView != null) {
            rootView.findViewById(R.id.wizard_indicator).setVisibility(this.indicatorVisibility);
        }
    }
}
