/*
 * Runs the app-lock monitor as a sticky started service. Each start request is routed by
 * handleIntent on its extras: show or hide the lock overlay, reset the relock timeout, stop the
 * polling thread, or restart it when the intent is null or has none of those extras.
 * ForegroundAppThread checks every 100 ms which app is in front and passes its package and
 * activity names to the shared ForegroundAppListener. The overlay is a LockScreenView added to the
 * WindowManager once and afterwards only shown or hidden; if overlays are not allowed or adding
 * fails, LockScreenActivity is launched instead.
 */
package com.selveza.antivitus.guuplus.app.lock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.activity.LockScreenActivity;
import com.selveza.antivitus.guuplus.app.lock.receiver.StartupServiceReceiver;
import com.selveza.antivitus.guuplus.app.lock.view.LockScreenView;

import app.gallery.AppLockHandler;
import app.gallery.DeviceUtils;
import app.gallery.ForegroundAppListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DetectorService extends Service {
	/**
	 * Created on the first show request and kept attached until onDestroy; later requests only
	 * change its visibility.
	 */
	private LockScreenView lockView;
	/**
	 * A single AppLockHandler reused across monitor restarts; startMonitor resets it instead of
	 * replacing it.
	 */
	private ForegroundAppListener lockWatcher;
	private BroadcastReceiver screenReceiver;
	/**
	 * The current polling thread; null after a screen-off stop until the next start request.
	 */
	private Thread monitorThread;
	/**
	 * Static so it can be cleared from outside; while it is true, onDestroy starts the service
	 * again.
	 */
	public static boolean restartOnDestroy = true;
	private int windowType;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new StartupServiceReceiver();
		// Registered on the service context, so screen events reach the receiver only while this
		// service exists; onDestroy unregisters it.
		registerReceiver(screenReceiver, intentFilter);
		if (DeviceUtils.useToastWindow()) {
			windowType = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// Set again on every creation, so a flag cleared for an earlier instance does not block
		// this one's restart.
		restartOnDestroy = true;
	}

	@Override
	public void onDestroy() {
		// The interrupt makes the thread's sleep throw InterruptedException, which ends its loop.
		if (monitorThread != null) {
			monitorThread.interrupt();
		}
		// Released here, not through the thread: a screen-off stop has already cleared monitorThread.
		if (lockWatcher != null) {
			lockWatcher.release();
		}
		if (lockView != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(lockView);
		}
		if (screenReceiver != null) {

			unregisterReceiver(screenReceiver);
		}

		if (restartOnDestroy) {
			startService(new Intent(this, DetectorService.class));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		// Both start entry points delegate to handleIntent, so the same extras work whichever one
		// the framework calls.
		handleIntent(intent);
		System.out.println("DetectorService.onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		System.out.println("DetectorService.onStartCommand");
		// START_STICKY lets the system recreate the service after it is killed, possibly with a
		// null intent, which handleIntent treats as a request to start monitoring.
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void handleIntent(Intent intent) {
		if (intent == null) {
			startMonitor();
			return;
		}

		// Presence of the key is tested first, so show_lock_screen=false means hide rather than
		// falling through to startMonitor.
		if (intent.hasExtra("show_lock_screen")) {
			if (intent.getBooleanExtra("show_lock_screen", false)) {
				final String lockedPackageName = intent
						.getStringExtra("locked package name");
				final String lockedActivityName = intent
						.getStringExtra("locked activity name");
				final String from = intent
						.getStringExtra("from");
				// From Android M, drawing over other apps needs the overlay permission; without it
				// the lock activity is used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& !Settings.canDrawOverlays(this)) {
					showLockActivity(lockedActivityName, lockedPackageName);
				} else {
					// createLockView returns null after it has already launched the activity as a
					// fallback, and the null check below then skips the view setup.
					if (lockView == null) {
						lockView = createLockView(intent);
					}
					if (lockView != null) {
						lockView.setLockedApp(lockedPackageName, lockedActivityName);
						lockView.setVisibility(View.VISIBLE);
						// The tag keeps the request's "from" value, for example "notification"
						// when sent by NotificationClickReceiver.
						lockView.setTag(R.id.applock_show_lock_view_from, from);
					}
				}
			} else {
				if (lockView != null) {
					// A view that is not shown is already hidden, so nothing is done.
					if (lockView.isShown()) {
						if (intent.getBooleanExtra(
								"hide_lock_screen_no_animation", false)) {
							lockView.setVisibility(View.GONE);
						} else {
							// A 500 ms fade from alpha 1 to 0; the end listener then hides the
							// view and resets alpha to 1 so the next show is fully opaque.
							int duration = 500;
							AnimationSet set = new AnimationSet(true);
							set.setInterpolator(new AccelerateDecelerateInterpolator());

							Animation fadeOut = new AlphaAnimation(1.0f,
									0.0f);
							set.addAnimation(fadeOut);
							set.setDuration(duration);
							set.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									lockView.setVisibility(View.GONE);
									lockView.setAlpha(1.0f);
								}
							});

							// The fade runs as a layout animation posted to the view's queue, so
							// it starts after the current layout pass.
							LayoutAnimationController controller = new LayoutAnimationController(
									set);
							lockView.setLayoutAnimation(controller);
							lockView.postDelayed(new Runnable() {

								@Override
								public void run() {
									lockView.startLayoutAnimation();
								}
							}, 0);
							lockView.invalidate();
						}
					}
				}
			}
		} else if (intent.hasExtra("reset_relock_timeout")) {
			final boolean resetRelockTimeout = intent.getBooleanExtra(
					"reset_relock_timeout", false);
			if (resetRelockTimeout) {
				if (lockWatcher != null) {
					lockWatcher.resetRelockTimeout();
				}
			}
		} else if (intent.hasExtra("stop_thread")) {
			if (intent.getBooleanExtra("stop_thread", false)) {
				stopMonitor();
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(this);
				String timeout = pref.getString("relock_timeout", "");
				// Only the stored relock timeout values "1000" and "0" reset the timeout at
				// screen-off; any other value, or no stored value, leaves it running.
				if (timeout.equals("1000") || timeout.equals("0")) {
					if (lockWatcher != null) {
						lockWatcher.resetRelockTimeout();
					}
				}
			}
		} else {
			startMonitor();
		}
	}

	private void startMonitor() {
		// The old thread is interrupted so that only one thread polls and calls the shared
		// listener.
		if (monitorThread != null) {
			monitorThread.interrupt();

		}
		if (lockWatcher == null) {
			lockWatcher = new AppLockHandler(this);
		} else {
			((AppLockHandler) lockWatcher).reset();
		}
		// A new Thread is built on every start because a finished thread cannot be started again.
		monitorThread = new ForegroundAppThread(lockWatcher);
		monitorThread.start();
	}

	private void stopMonitor() {
		if (monitorThread != null) {
			monitorThread.interrupt();
			monitorThread = null;
		}
	}

	@SuppressWarnings("deprecation")
	private LockScreenView createLockView(Intent intent) {
		LockScreenView lockScreenView = null;

		WindowManager.LayoutParams params = null;

		// FLAG_NOT_FOCUSABLE is not set, so the overlay window can take focus and key input.
		int flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, windowType, flags,
				PixelFormat.TRANSPARENT);

		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		params.gravity = Gravity.CENTER;

		WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		lockScreenView = new LockScreenView(this);
		try {
			// addView can throw, for example when the window type is not permitted; any exception
			// switches to the activity.
			wm.addView(lockScreenView, params);

		} catch (Exception e) {
			e.printStackTrace();
			lockScreenView = null;

			// Overlay could not be added, use the lock activity instead
			final String lockActivityName = intent
					.getStringExtra("locked activity name");
			final String lockPackageName = intent
					.getStringExtra("locked package name");
			showLockActivity(lockActivityName, lockPackageName);
		}

		return lockScreenView;
	}

	private void showLockActivity(String lockedActivityName,
			String lockedPackageName) {
		Intent lockIntent = new Intent(this, LockScreenActivity.class);
		lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		lockIntent.putExtra("locked activity name", lockedActivityName)
				.putExtra("locked package name", lockedPackageName);
		startActivity(lockIntent);
	}

	/**
	 * Polls the foreground app until interrupted. It uses usage events from Lollipop on, a
	 * running-process scan when no events exist, and the top running task on older versions.
	 */
	@SuppressWarnings("deprecation")
	class ForegroundAppThread extends Thread {
		/**
		 * The processState of a process whose activity is in front; other processes are skipped.
		 */
		final int foregroundState = 2;
		PackageManager packageManager;
		/**
		 * Read by reflection; it stays null before Lollipop or when the field is missing, and null
		 * disables the process-scan fallback.
		 */
		Field processStateField;
		ForegroundAppListener listener;

		public ForegroundAppThread(ForegroundAppListener listener) {
			super();
			packageManager = getPackageManager();
			processStateField = null;
			this.listener = listener;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					processStateField = ActivityManager.RunningAppProcessInfo.class
							.getDeclaredField("processState");
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// The loop ends only through an InterruptedException from the sleep.
			boolean isInterrupted = false;
			String topPkgName = null;
			String topActivityName = null;
			while (!isInterrupted) {
				try {
					Thread.sleep(100);
					// Cleared on each cycle, so a cycle that finds nothing reports nothing instead
					// of repeating the previous app.
					topPkgName = null;
					topActivityName = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

						UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
						long time = System.currentTimeMillis();

						// Looks back 30 s; when no MOVE_TO_FOREGROUND event falls in that window, no app is
						// reported for this cycle.
						UsageEvents usageEvents = usageStatsManager.queryEvents(
								time - 30 * 1000, time);
						// Keyed by timestamp, so lastKey is the newest foreground move; with
						// events at 5000 for A and 7000 for B, B is reported, and equal timestamps
						// keep the later-read event.
						SortedMap<Long, UsageEvents.Event> usageEventsMap = new TreeMap<Long, UsageEvents.Event>();
						boolean success;
						try {

							success = false;
							// If events exist but none is MOVE_TO_FOREGROUND, the map stays empty
							// and the process scan is not tried, because it sits in the else
							// branch.
							if (usageEvents != null && usageEvents.hasNextEvent()) {
								while (usageEvents.hasNextEvent()) {
									UsageEvents.Event event = new UsageEvents.Event();
									success = usageEvents.getNextEvent(event);
									if (success) {
										if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.getEventType()) {
											usageEventsMap.put(
													event.getTimeStamp(), event);
										}
									}
								}
								if (!usageEventsMap.isEmpty()) {
									topPkgName = usageEventsMap
											.get(usageEventsMap.lastKey())
											.getPackageName();
									topActivityName = usageEventsMap.get(
											usageEventsMap.lastKey())
											.getClassName();
								}
							} else if (processStateField != null) {
								// No usage events: look for a foreground process with a launcher intent
								ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
								List<ActivityManager.RunningAppProcessInfo> appList = am
										.getRunningAppProcesses();

								if (appList != null) {
									for (ActivityManager.RunningAppProcessInfo processInfo : appList) {
										if (processInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

											continue;
										}
										if (processInfo.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {

											continue;
										}
										int state = processStateField
												.getInt(processInfo);
										if (state != foregroundState) {

											continue;
										}

										// Skips uids 1000 to 9999, which lie below the first
										// application uid, 10000.
										if (processInfo.uid >= 1000
												&& processInfo.uid <= 9999) {

											continue;
										}
										// A name with ':' belongs to a secondary process and is
										// not a package name.
										if (processInfo.processName
												.contains(":")) {
											continue;
										}
										try {
											// The first process whose package has a launch intent
											// wins; its activity is unknown, so an empty name is
											// reported.
											if (packageManager
													.getLaunchIntentForPackage(processInfo.processName) != null) {
												topPkgName = processInfo.processName;
												topActivityName = "";

												break;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}

							}
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						}

					} else {
						ActivityManager am = (ActivityManager) getBaseContext()
								.getSystemService(ACTIVITY_SERVICE);

						@SuppressWarnings("rawtypes")
						List taskList = am.getRunningTasks(1);
						if (taskList != null && taskList.size() > 0) {
							topPkgName = ((ActivityManager.RunningTaskInfo) taskList
									.get(0)).topActivity.getPackageName();
							topActivityName = ((ActivityManager.RunningTaskInfo) taskList
									.get(0)).topActivity.getClassName();
						}
					}
					// Called on every cycle that found an app, even when it is unchanged, so the
					// listener sees repeats every 100 ms.
					if (listener != null && topPkgName != null
							&& topActivityName != null) {
						listener.onForegroundAppChanged(topPkgName, topActivityName);
					}
				} catch (InterruptedException ie) {
					// The interrupt flag is restored before the loop exits, so the thread's
					// interrupted state stays visible.
					Thread.currentThread().interrupt();
					isInterrupted = true;
				}
			}
		}

		public void release() {
			// Releases the listener the thread was built with, which is the same one onDestroy
			// releases directly.
			listener.release();
		}
	}
}
