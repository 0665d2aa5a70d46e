/*
 * Runs a two-step first-time lock set-up in one fragment container: a pattern step, then a
 * security-email step. Each step reports back through onStepCompleted. The activity keeps each
 * finished step fragment in a field, so saveCredentials can read the pattern and the email once
 * the last step completes. It writes them through LockManager and the default SharedPreferences. A
 * successful save clears the application's lock-required flag and opens the next screen, and this
 * activity closes two seconds later. Pattern entries travel from the pattern view to the activity
 * and back into the fragment in the container.
 */
package com.selveza.antivitus.guuplus.app.lock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.app.lock.fragment.startup.PatternFragment;
import com.selveza.antivitus.guuplus.app.lock.fragment.startup.SecurityEmailFragment;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.PhotoVaultActivity;

import app.gallery.OnValidatePasswordListener;
import app.gallery.StartupWizardListener;
import app.gallery.PasswordStep;
import app.gallery.WizardStep;
import app.gallery.LockManager;

/**
 * This activity hosts the startup wizard steps: (1) create pattern and (2) setup security
 * email, then opens the app list, or the photo vault when set-up started from its tile.
 */
public class StartUpWizardActivity extends UnLockActivity implements StartupWizardListener, OnValidatePasswordListener {
    private Toolbar toolbar;
    /**
     * Set when the password step completes. saveCredentials reads its password and uses its
     * concrete type to choose pattern or pin storage.
     */
    private PasswordStep passwordFragment;
    /**
     * Set when the email step completes. While it is null, no email is written.
     */
    private SecurityEmailFragment securityEmailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_wizard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.applock_main_title_apps);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);    //add  back button
            ab.setDisplayShowHomeEnabled(true);
        }

        PatternFragment patternFragment = new PatternFragment();
        patternFragment.setTitleResId(R.string.applock_wizard_step_1);
        FragmentManager fm = getSupportFragmentManager();
        // The first step is not added to the back stack, so Back on step 2 pops back to this
        // pattern step and Back on step 1 leaves the activity.
        fm.beginTransaction().replace(R.id.container, patternFragment).commit();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the wizard at any step. Other items return false, so
        // normal menu handling goes on.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onStepCompleted(WizardStep page) {
        // Steps are told apart by their runtime type: a PasswordStep advances to the email step,
        // and a SecurityEmailFragment triggers the save.
        if (page instanceof PasswordStep) {
            passwordFragment = (PasswordStep) page;
            SecurityEmailFragment fragment = new SecurityEmailFragment();
            fragment.setTitleResId(R.string.applock_wizard_step_2);
            // The email step is added to the back stack so Back returns to the pattern step.
            // commitAllowingStateLoss lets the switch happen even after the activity state has
            // been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();

            toolbar.setTitle(fragment.getTitle());
            // The toolbar is installed again as the action bar after its title changes, so the
            // step 2 title is shown.
            setSupportActionBar(toolbar);
        } else if (page instanceof SecurityEmailFragment) {
            securityEmailFragment = (SecurityEmailFragment) page;

            // On failure the user stays on the email step and can finish it again.
            if (saveCredentials()) {
                openAppListAndFinish();
            } else {
                Toast.makeText(this, R.string.applock_errror_save_password, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void openAppListAndFinish() {
        AntiVirusApplication application = (AntiVirusApplication) getApplication();
        application.setLockRequired(false);
        // Set-up started from the photo tile ("from" = "imagelock") ends in the photo vault.
        boolean fromPhotoTile = "imagelock".equals(getIntent().getStringExtra("from"));
        startActivity(new Intent(this, fromPhotoTile ? PhotoVaultActivity.class : AppListActivity.class));
        // finish runs 2000 ms later on the calling thread's looper, so this activity stays alive
        // while the next one opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);

    }

    /**
     * Update the credentials.
     *
     * @return true if passed credentials are valid and saved.
     */
    private boolean saveCredentials() {
        // This stays false only when no password step has completed. In that case nothing is
        // written and no broadcast is sent.
        boolean successful = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (passwordFragment != null) {
            String credential = passwordFragment.getPassword();
            // A PatternFragment is stored as a gesture credential with default_keypad_type 1. Any
            // other PasswordStep is stored as a pin with type 0.
            if (passwordFragment instanceof PatternFragment) {
                // This is a pattern
                LockManager.getInstance(this).saveGesturePassword(credential);
                editor.putInt("default_keypad_type", 1);
            } else {
                // This is a pin
                LockManager.getInstance(this).savePinPassword(credential);
                editor.putInt("default_keypad_type", 0);
            }

            if (securityEmailFragment != null) {
                // Update security email;
                String email = securityEmailFragment.getSecurityEmail();
                // A null email leaves any stored security_email as it was.
                if (email != null) {
                    editor.putString("security_email", email);
                }
            }
            editor.putString("relock_timeout", "1");
            // commit writes synchronously, so the keypad type, email and relock_timeout are on
            // disk before the caller opens the next screen.
            editor.commit();
            successful = true;

            Intent intent = new Intent();
            intent.setAction("theme");
            // A local broadcast with action "theme" follows every successful save and reaches only
            // receivers inside this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        }

        return successful;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWizardFinished(Fragment fragment) {
        // The e-mail step is the last one; its Finish completes it like any other step.
        onStepCompleted((WizardStep) fragment);
    }

    /**
     * The pattern view reports to the activity; the pattern step on screen checks the entry.
     */
    @Override
    public void onPasswordEntered(String password) {
        ((PatternFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onPasswordEntered(password);
    }
}
