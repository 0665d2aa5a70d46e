/*
 * setLockedApp fills the header from PackageManager and puts a new LockPatternView or
 * PasswordKeypadView into lockContainer, both reporting entries to one listener. checkPassword
 * compares an entry with the LockManager password of the kind shown; a match broadcasts the
 * package name on LocalBroadcastManager, where LockActivity's receiver clears the application's
 * lock requirement for this app. A wrong entry runs showError. Hiding, after a match or Back, is a
 * start command to DetectorService, never done by the view itself.
 */
package com.selveza.antivitus.guuplus.app.lock.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.app.lock.activity.AppListActivity;
import com.selveza.antivitus.guuplus.app.lock.service.DetectorService;
import com.selveza.antivitus.guuplus.view.PasswordKeypadView;

import app.gallery.LockManager;
import app.gallery.OnValidatePasswordListener;

/**
 * The lock overlay DetectorService adds to the window: the locked app's icon and name above the
 * pattern or the PIN keypad. The right password sends the pass broadcast and hides the overlay
 * through DetectorService; Back goes to the home screen.
 */
public class LockScreenView extends FrameLayout {
    private final ImageView iconView;
    private final TextView labelView;
    private final FrameLayout lockContainer;
    /**
     * Sent with the pass broadcast and compared with this app's own package for the notification
     * case.
     */
    private String lockedPackageName;
    /**
     * After setLockedApp exactly one of these two is non-null; checkPassword and showError pick
     * the password and the view to shake by which one it is.
     */
    private LockPatternView patternView;
    private PasswordKeypadView keypadView;

    /**
     * One listener shared by whichever lock view is shown, so both end in checkPassword.
     */
    private final OnValidatePasswordListener passwordListener = new OnValidatePasswordListener() {
        @Override
        public void onPasswordEntered(String password) {
            checkPassword(password);
        }
    };

    public LockScreenView(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        // Focusable so that Back reaches dispatchKeyEvent.
        setFocusableInTouchMode(true);

        // Icon, label and lock view stack vertically in this column, which the frame centres on
        // screen.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        int iconSize = dp(64);
        iconView = new ImageView(context);
        content.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        labelView = new TextView(context);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.applock_white));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        labelView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dp(8);
        labelParams.bottomMargin = dp(24);
        content.addView(labelView, labelParams);

        lockContainer = new FrameLayout(context);
        content.addView(lockContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Converts dp to pixels for this display, truncating; e.g. dp(64) at density 2.0 gives 128.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the given app and a fresh pattern or keypad. The keypad follows LockScreenActivity: the
     * last one used ("default_keypad_type", 1 = pattern), else the pattern if one is set; a keypad
     * whose password is not set gives way to the other.
     */
    public void setLockedApp(String packageName, String activityName) {
        lockedPackageName = packageName;
        PackageManager packageManager = getContext().getPackageManager();
        // Reset first so a package PackageManager cannot find still shows its name and no icon
        // left from the previous app.
        iconView.setImageDrawable(null);
        labelView.setText(packageName);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            iconView.setImageDrawable(packageManager.getApplicationIcon(info));
            labelView.setText(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LockManager lockManager = LockManager.getInstance(getContext());
        boolean hasGesture = !TextUtils.isEmpty(lockManager.getGesturePassword());
        boolean hasPin = !TextUtils.isEmpty(lockManager.getPinPassword());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean gesture;
        // A saved choice wins, even over a present gesture password; without one, the pattern is
        // shown only if a gesture password exists.
        if (preferences.contains("default_keypad_type")) {
            gesture = preferences.getInt("default_keypad_type", 1) == 1;
        } else {
            gesture = hasGesture;
        }
        // Switches only when the other password exists; e.g. saved type 1 with no gesture but a
        // PIN shows the keypad, while neither password set leaves the choice as it is.
        if (gesture && !hasGesture && hasPin) {
            gesture = false;
        } else if (!gesture && !hasPin && hasGesture) {
            gesture = true;
        }

        // Earlier lock views are dropped and both fields nulled, so a previous app's pattern or
        // keypad cannot remain and checkPassword reads the right password.
        lockContainer.removeAllViews();
        patternView = null;
        keypadView = null;
        if (gesture) {
            patternView = new LockPatternView(getContext());
            patternView.setNormalColorResourceId(R.color.applock_white);
            patternView.setHightlightColorResourceId(R.color.applock_white);
            patternView.setOnValidatePasswordListener(passwordListener);
            int size = dp(280);
            lockContainer.addView(patternView, new LayoutParams(size, size, Gravity.CENTER));
        } else {
            keypadView = new PasswordKeypadView(getContext());
            keypadView.setLLBack(ContextCompat.getColor(getContext(), android.R.color.transparent));
            keypadView.setTextColor(ContextCompat.getColor(getContext(), R.color.applock_white));
            keypadView.setDeleteImageViewColor(ContextCompat.getColor(getContext(), R.color.applock_white));
            keypadView.setOnValidatePasswordListener(passwordListener);
            lockContainer.addView(keypadView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(320), Gravity.CENTER));
        }
        // Focus is requested again after the views are replaced so Back still reaches this view.
        requestFocus();
    }

    private void checkPassword(String password) {
        LockManager lockManager = LockManager.getInstance(getContext());
        // The comparison uses the password of the kind on screen; a pattern entry is never checked
        // against the PIN.
        String lockPassword = patternView != null ? lockManager.getGesturePassword() : lockManager.getPinPassword();
        // Called on the string itself, so an unset stored password (null) simply fails to match.
        if (password.equals(lockPassword)) {
            Intent passed = new Intent("com.selveza.applock.applicationpassedtest")
                    .putExtra("com.selveza.applock.extra.package.name", lockedPackageName);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(passed);
            // The overlay is hidden with animation; the Back path instead hides without it.
            hide(false);
            // A tap on the notification locks this app itself: once passed, the app lock opens.
            if ("notification".equals(getTag(R.id.applock_show_lock_view_from))
                    && getContext().getPackageName().equals(lockedPackageName)) {
                ((AntiVirusApplication) getContext().getApplicationContext()).setLockRequired(false);
                Intent appList = new Intent(getContext(), AppListActivity.class);
                appList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(appList);
            }
        } else {
            showError();
        }
    }

    /**
     * Shakes the pattern or keypad, which takes no input meanwhile, then clears it.
     */
    private void showError() {
        // Captured now, so the animation callbacks act on the view that was wrong even if
        // setLockedApp replaces it meanwhile.
        final View lockView = patternView != null ? patternView : keypadView;
        if (patternView != null) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
        // Input is off from the animation's start, so entries made while it shakes are never
        // checked.
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setLockInputEnabled(lockView, false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Input comes back before clearing, leaving a fresh, usable lock view once the
                // shake ends.
                setLockInputEnabled(lockView, true);
                if (lockView instanceof LockPatternView) {
                    ((LockPatternView) lockView).clearPattern();
                } else if (lockView instanceof PasswordKeypadView) {
                    ((PasswordKeypadView) lockView).clearInput();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lockView.startAnimation(shake);
    }

    /**
     * LockPatternView honours setEnabled in onTouchEvent; the keypad goes through its own
     * setKeysEnabled.
     */
    private static void setLockInputEnabled(View lockView, boolean enabled) {
        if (lockView instanceof PasswordKeypadView) {
            ((PasswordKeypadView) lockView).setKeysEnabled(enabled);
        } else {
            lockView.setEnabled(enabled);
        }
    }

    /**
     * Sends DetectorService a start command with show_lock_screen false; noAnimation is passed
     * through for the service to use.
     */
    private void hide(boolean noAnimation) {
        Intent intent = new Intent(getContext(), DetectorService.class);
        intent.putExtra("show_lock_screen", false);
        intent.putExtra("hide_lock_screen_no_animation", noAnimation);
        getContext().startService(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Down and up of Back both land here, but only the up acts, so one press opens the
            // home screen once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // As on LockScreenActivity, Back leaves for the home screen, not for the locked app.
                Intent home = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(home);
                hide(true);
            }
            // Back is consumed even on key down, so the default Back handling never runs.
            return true;
        }
        // Any other key follows normal dispatch.
        return super.dispatchKeyEvent(event);
    }
}
