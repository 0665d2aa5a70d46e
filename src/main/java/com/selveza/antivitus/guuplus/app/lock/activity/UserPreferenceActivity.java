package com.selveza.antivitus.guuplus.app.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.service.DetectorService;
import com.selveza.antivitus.guuplus.base.UnLockPreferActivity;

import app.gallery.LockManager;
import app.gallery.NotificationHelper;

/**
 * App-lock settings (res/xml/lock_preferences.xml): the lock service and its notification, the
 * relock timeout, and the screens that change the pattern, the PIN or both.
 */
public class UserPreferenceActivity extends UnLockPreferActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lock_preferences);

        // The keypad and wizard types are int extras, which the XML <intent> element cannot give.
        Intent changePattern = new Intent(this, ChangePasswordActivity.class);
        changePattern.putExtra(getString(R.string.applock_keyboard_type), 1);
        findPreference("change_pattern").setIntent(changePattern);

        Intent changePin = new Intent(this, ChangePasswordActivity.class);
        changePin.putExtra(getString(R.string.applock_keyboard_type), 0);
        findPreference("change_pin").setIntent(changePin);

        Intent changeBoth = new Intent(this, ThreeStepWizardActivity.class);
        changeBoth.putExtra(getString(R.string.applock_wizard_type),
                getResources().getInteger(R.integer.applock_change_password_wizard));
        findPreference("change_password_wizard").setIntent(changeBoth);

        findPreference("service_enabled").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean) newValue;
                Intent service = new Intent(UserPreferenceActivity.this, DetectorService.class);
                if (enabled) {
                    startService(service);
                } else {
                    // Otherwise the service starts itself again as it is destroyed.
                    DetectorService.restartOnDestroy = false;
                    stopService(service);
                }
                if (LockManager.getInstance(UserPreferenceActivity.this).isNotificationEnabled()) {
                    showNotification(enabled);
                }
                return true;
            }
        });

        findPreference("notification_enabled").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue) {
                    showNotification(LockManager.getInstance(UserPreferenceActivity.this).isServiceEnabled());
                } else {
                    NotificationHelper.cancelNotification(UserPreferenceActivity.this);
                }
                return true;
            }
        });
    }

    /**
     * The enabled notification while the service runs; the disabled one, whose tap switches the
     * service on, while it is off.
     */
    private void showNotification(boolean serviceEnabled) {
        if (serviceEnabled) {
            NotificationHelper.showEnabledNotification(this);
        } else {
            NotificationHelper.showDisabledNotification(this);
        }
    }
}
