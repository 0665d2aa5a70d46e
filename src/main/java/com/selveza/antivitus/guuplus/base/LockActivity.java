package com.selveza.antivitus.guuplus.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.app.lock.activity.LockScreenActivity;

import app.gallery.LockManager;

/**
 * Base of the screens behind the password. While a password is set and the application still
 * requires the lock (true when the app starts), resuming shows LockScreenActivity for this app;
 * its pass broadcast for this app clears the requirement.
 */
public class LockActivity extends UnLockActivity {
    private BroadcastReceiver passReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = intent.getStringExtra("com.selveza.applock.extra.package.name");
                if (getPackageName().equals(packageName)) {
                    ((AntiVirusApplication) getApplication()).setLockRequired(false);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(passReceiver,
                new IntentFilter("com.selveza.applock.applicationpassedtest"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (((AntiVirusApplication) getApplication()).isLockRequired()
                && LockManager.getInstance(this).isLockEnabled()) {
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.putExtra("locked package name", getPackageName());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(passReceiver);
        super.onDestroy();
    }
}
