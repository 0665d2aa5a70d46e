/*
 * Shows the unlock keypad for a locked package and checks the entry against the password stored by
 * LockManager. onCreate picks the gesture or number keypad from a saved preference, falling back
 * to whichever password exists, then asks for the overlay permission. An entry is checked against
 * the stored password of the keypad on screen: success broadcasts the locked package name and
 * finishes, failure shows the fragment's error. The options menu swaps keypads or opens
 * ResetPasswordActivity, and back sends the user to the home screen.
 */
package com.selveza.antivitus.guuplus.app.lock.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.fragment.LockFragment;
import com.selveza.antivitus.guuplus.app.lock.fragment.LockScreenGestureFragment;
import com.selveza.antivitus.guuplus.app.lock.fragment.LockScreenNumberFragment;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.ErrorFeedback;
import app.gallery.LockManager;
import app.gallery.OnValidatePasswordListener;

public class LockScreenActivity extends UnLockActivity implements OnValidatePasswordListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        // Used only when no keypad preference exists yet: a non-empty gesture password makes the
        // gesture keypad the default.
        String gesturePassword = LockManager.getInstance(this).getGesturePassword();

        // retrieve app option first
        String KEY_DEFAULT_KEYPAD_TYPE = "default_keypad_type";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        LockFragment lockFragment;
        if (preferences.contains(KEY_DEFAULT_KEYPAD_TYPE)) {
            // 1 means gesture and any other stored value gives the number keypad.
            // onPasswordEntered writes this key, so the keypad used for the last attempt returns
            // on the next launch.
            int keypadType = preferences.getInt(KEY_DEFAULT_KEYPAD_TYPE, 1);
            lockFragment = keypadType == 1 ? new LockScreenGestureFragment() : new LockScreenNumberFragment();
        } else {
            // show default
            if (gesturePassword != null && !gesturePassword.isEmpty()) {
                lockFragment = new LockScreenGestureFragment();
            } else {
                lockFragment = new LockScreenNumberFragment();
            }
        }
        // The fragment created here gets the white_theme argument, and so does a number fragment
        // swapped in from the menu; a swapped-in gesture one gets explicit white colours instead.
        Bundle arg = new Bundle();
        arg.putBoolean("white_theme", true);
        lockFragment.setArguments(arg);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, lockFragment);
        ft.commit();

        // ask for the overlay permission
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.applock_permission_title)
                .setMessage(R.string.applock_permission_can_draw_overlay)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog appears on every creation. OK opens the system
                        // overlay-permission screen for this package, with data package: plus the
                        // package name, in a new task.
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // A refused launch or a missing settings screen is only logged, and the
                        // lock screen stays as it is.
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.applock_cancel, null)
                .show();

    }

    /**
     * The keypad type is saved before the check, whether or not the entry matches. For example, a
     * failed PIN attempt still makes the number keypad the default for the next launch.
     */
    @Override
    public void onPasswordEntered(String password) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.container);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String lockPassword;
        if (currentFragment instanceof LockScreenGestureFragment) {
            lockPassword = LockManager.getInstance(this).getGesturePassword();
            editor.putInt("default_keypad_type", 1);
        } else {
            lockPassword = LockManager.getInstance(this).getPinPassword();
            editor.putInt("default_keypad_type", 0);
        }
        editor.apply();
        // String.equals returns false for null, so while no password of that type is stored every
        // entry fails.
        if (password.equals(lockPassword)) {
            // The same intent is sent both as a system broadcast and as a local one. The package
            // name comes from the launching intent's "locked package name" extra and is null if
            // that extra is absent.
            final Intent intent = new Intent()
                    .setAction("com.selveza.applock.applicationpassedtest")
                    .putExtra("com.selveza.applock.extra.package.name", getIntent().getStringExtra("locked package name"));
            sendBroadcast(intent);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else {
            // Only fragments implementing ErrorFeedback show a failure; any other fragment gives
            // no visible sign of a wrong entry.
            if (currentFragment instanceof ErrorFeedback) {
                ((ErrorFeedback) currentFragment).showError();
            }
        }

    }

    /**
     * The change item names the keypad that is not on screen, e.g. the numeric label while the
     * gesture keypad shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lock_screen_activity, menu);
        MenuItem changeItem = menu.findItem(R.id.action_change);
        boolean gestureKeypad = getSupportFragmentManager().findFragmentById(R.id.container) instanceof LockScreenGestureFragment;
        if (gestureKeypad) {
            changeItem.setTitle(R.string.applock_numeric_keypad);
        } else {
            changeItem.setTitle(R.string.applock_gesture_keypad);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        if (item.getItemId() == R.id.action_forget_password) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            startActivity(intent);
            res = true;
        } else if (item.getItemId() == R.id.action_change) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.container);
            LockFragment lockScreenFragment;
            if (fragment instanceof LockScreenGestureFragment) {
                lockScreenFragment = new LockScreenNumberFragment();
                Bundle arg = new Bundle();
                arg.putBoolean("white_theme", true);
                lockScreenFragment.setArguments(arg);
                item.setTitle(R.string.applock_gesture_keypad);
            } else {
                // This gesture fragment gets no white_theme argument; its normal and highlight
                // colours are both set to the white text colour instead.
                lockScreenFragment = new LockScreenGestureFragment();
                item.setTitle(R.string.applock_numeric_keypad);
                ((LockScreenGestureFragment)lockScreenFragment).setNormalColor(R.color.applock_textWhite);
                ((LockScreenGestureFragment)lockScreenFragment).setHighlightColor(R.color.applock_textWhite);
            }

            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.container, lockScreenFragment);
            ft.commit();
            // The swap is committed first; the return value is then taken from the superclass.
            res = super.onOptionsItemSelected(item);

        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Back never returns to the previous screen: it starts the home screen and finishes, leaving
     * without passing the check.
     */
    @Override
    public void onBackPressed() {
        boolean gestureKeypad = getSupportFragmentManager().findFragmentById(R.id.container) instanceof LockScreenGestureFragment;
        if (gestureKeypad) {
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
