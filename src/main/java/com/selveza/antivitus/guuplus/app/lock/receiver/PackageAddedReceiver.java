package com.selveza.antivitus.guuplus.app.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selveza.antivitus.guuplus.app.lock.activity.PackageAddDialogActivity;

import app.gallery.LockManager;

/**
 * Offers to lock a newly installed app: on android.intent.action.PACKAGE_ADDED it opens
 * PackageAddDialogActivity with the data "package:<name>". Updates of installed apps, this app
 * itself, and installs while no password is set are left alone.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                || intent.getData().getSchemeSpecificPart().equals(context.getPackageName())
                || !LockManager.getInstance(context).isLockEnabled()) {
            return;
        }
        Intent dialogIntent = new Intent(context, PackageAddDialogActivity.class);
        dialogIntent.setData(intent.getData());
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }
}
