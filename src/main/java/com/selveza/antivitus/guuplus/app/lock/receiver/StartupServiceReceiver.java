/*
 * Maps three system broadcasts onto DetectorService. After boot it restores monitoring and the
 * notification from LockManager settings. Screen-on restarts the polling thread, and screen-off
 * sends a stop_thread request. DetectorService also registers an instance of this class at runtime
 * for the two screen events.
 */
package com.selveza.antivitus.guuplus.app.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selveza.antivitus.guuplus.app.lock.service.DetectorService;

import app.gallery.AppLockHandler;
import app.gallery.LockManager;
import app.gallery.NotificationHelper;

public class StartupServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Detector", "Auto Start" + LockManager.getInstance(context).isServiceEnabled());
		String intentAction = intent.getAction();
		LockManager lockManager = LockManager.getInstance(context);
		// The boot block runs only when the service was enabled; if locking is off, the enabled
		// flag is cleared, so later boots skip this block.
		if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (lockManager.isServiceEnabled()) {
				if (lockManager.isLockEnabled()) {
					// A SecurityException from startService is caught and logged, so the
					// notification step below still runs.
					try {
						context.startService(new Intent(context,
								DetectorService.class));
					} catch (SecurityException securityException) {
						securityException.printStackTrace();
					}
				} else {
					lockManager.setServiceEnabled(false);
				}
				// With notifications off, the visible flag is cleared along with the notification
				// itself, so the stored state matches what is shown.
				if (lockManager.isNotificationEnabled()) {
					if (lockManager.isLockEnabled()) {
						NotificationHelper.showEnabledNotification(context);
					} else {
						NotificationHelper.showDisabledNotification(context);
					}
				} else {
					lockManager.setNotificationVisible(false);
					NotificationHelper.cancelNotification(context);
				}
			}
		} else if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {
			// The intent carries no extras, so handleIntent calls startMonitor, which builds a
			// fresh polling thread.
			AppLockHandler.screenTurnedOn = true;
			context.startService(new Intent(context, DetectorService.class));
		} else if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
			// Only the polling thread is stopped; the service, its listener and any lock view stay
			// alive.
			Intent serviceIntent = new Intent(context, DetectorService.class);
			serviceIntent.putExtra("stop_thread", true);
			context.startService(serviceIntent);
		}
	}
}
