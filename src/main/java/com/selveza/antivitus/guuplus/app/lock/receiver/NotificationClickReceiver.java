/*
 * Turns a notification click into a DetectorService request. The boolean "isRun" extra picks
 * between asking the service to show the lock screen for this app's own package and enabling the
 * service, showing the enabled notification and starting monitoring.
 */
package com.selveza.antivitus.guuplus.app.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selveza.antivitus.guuplus.app.lock.service.DetectorService;

import app.gallery.LockManager;
import app.gallery.NotificationHelper;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as false, so a click intent without "isRun" takes the enabling
		// path.
		if (intent.getBooleanExtra("isRun", false)) {
			Intent serviceIntent = new Intent(context, DetectorService.class);
			serviceIntent.putExtra("show_lock_screen", true);
			final String packageName = context.getPackageName();
			final String activityName = "";
			// These extra keys, spaces included, must match the ones DetectorService.handleIntent
			// reads.
			serviceIntent.putExtra("locked package name", packageName);
			serviceIntent.putExtra("locked activity name", activityName);
			serviceIntent.putExtra("from", "notification");
			context.startService(serviceIntent);
		} else {
			LockManager.getInstance(context).setServiceEnabled(true);
			NotificationHelper.showEnabledNotification(context);
			startDetector(context);
		}
	}

	/**
	 * The intent carries no extras, so handleIntent falls through to startMonitor.
	 */
	private void startDetector(Context context) {
		context.startService(new Intent(context,
				DetectorService.class));
	}
}
