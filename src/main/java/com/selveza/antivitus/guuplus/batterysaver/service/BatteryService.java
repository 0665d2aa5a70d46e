/*
 * Background service that watches battery broadcasts, raises a low-battery warning and brings up
 * ScreenActivity while charging. onCreate registers chargeReceiver for battery-changed and
 * power-connected broadcasts. onStartCommand registers screenReceiver once and, when the start
 * intent carries show_locker and the smart_charge preference is on, launches ScreenActivity.
 * Neither receiver launches the screen itself; both start this service again with show_locker, so
 * every launch passes through onStartCommand. Static flags shared across broadcasts gate the
 * warning so WarnDialogActivity opens once until a charging branch re-arms it.
 */
package com.selveza.antivitus.guuplus.batterysaver.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.batterysaver.activity.ScreenActivity;
import com.selveza.antivitus.guuplus.batterysaver.activity.WarnDialogActivity;

public class BatteryService extends Service{

	/**
	 * Reread from the connecting_plug preference on every battery broadcast, and cleared in
	 * onTaskRemoved.
	 */
	public static boolean connectingPlug = false;//程序运行时是否插着电的标志

	/**
	 * Once startflag is stored, this becomes true after a broadcast showing no charging and false
	 * after one showing charging or full.
	 */
	public static boolean plugFlag = false;//上次检测时是否未在充电的标志

	/**
	 * Cleared when a warning fires and set true again only by the charging branches in
	 * chargeReceiver.
	 */
	private static boolean warnAllowed = true;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private int fullPercent = 100;//满电电量(按百分比)
	private int batteryPercent = 0;//现有电量(按百分比)
	private int mode;//当前模式
	private String modeName;//无用的模式名
	private String modeStatus;//无用的模式状态

	public static boolean isRunning;//服务是否在运行

	private boolean modeEnabled;//无用
	private boolean startFlag;//首次收到电量广播后置为true
	private boolean soundEnabled;//无用


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		mode = prefs.getInt("mode", 1);// 获取模式
		modeEnabled = prefs.getBoolean("modeflag", false);// 是否单独模式
		startFlag= prefs.getBoolean("startflag", false);
		Log.d("BATTERY_STAT", "battery service onCreate");

		// chargeReceiver later overwrites this flag with the Start_App_on_Charging preference.
		isRunning = true;
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		ifilter.addAction(Intent.ACTION_POWER_CONNECTED);//插着电监听开启

		// Because the battery broadcast is sticky, chargeReceiver runs as soon as it is
		// registered. On the very first run, startflag is false, so that delivery only stores it.
		registerReceiver(chargeReceiver, ifilter);
	}



	/**
	 *  注册屏幕监听，需要时显示充电锁屏界面
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null screenFilter means screenReceiver is not yet registered; onDestroy reads the same
		// marker.
		if (screenFilter == null) {
			screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			// Registers once per service instance. The receivers start the service again, and each
			// extra registration would open one more charging screen.
			registerReceiver(screenReceiver, screenFilter);//注册屏幕监听
		}
		if (intent != null) {
			// Only the two receivers in this class put show_locker into a start intent.
			boolean show_screenlocker = intent.getBooleanExtra("show_locker", false);
			if(show_screenlocker) {
				SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
				// smart_charge defaults to false, so the screen stays hidden unless the user
				// enables it.
				boolean enabled = pf.getBoolean("smart_charge", false);
				if(enabled) {
					Intent mIntent = new Intent(this, ScreenActivity.class);
					// NEW_TASK is required to start an activity from a service context.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
				}
			}
		}
		// A sticky restart delivers a null intent, which the check above handles.
		return START_STICKY;//Service在终止后自动重新启动
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (chargeReceiver!=null){
			unregisterReceiver(chargeReceiver);
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the marker check.
		if (screenFilter != null) {
			unregisterReceiver(screenReceiver);
		}

		isRunning = false;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Schedules a one-shot start one second later; ELAPSED_REALTIME does not wake the device,
		// so on a sleeping device the start waits for the next wake.
		connectingPlug=false;
		Intent restartService = new Intent(getApplicationContext(),
				this.getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(
				getApplicationContext(), 1, restartService,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000, restartServicePI);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		mode = prefs.getInt("mode", 1);
		modeEnabled = prefs.getBoolean("modeflag", false);
		Log.d("BATTERY_STAT", "battery service onCreate");
	}


	/**
	 *  充电监听器
	 */
	private BroadcastReceiver chargeReceiver = new BroadcastReceiver() {

		private boolean powerConnected;
		private boolean lockShown;

		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {//插着电
				Log.v("LockReceiver:", intent.getAction());
				Intent mIntent = new Intent(context, BatteryService.class);
				mIntent.putExtra("show_locker", true);
				context.startService(mIntent);

			} else //电量变化
			{
				int battery_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// Missing extras give level 0 on scale 100, which is 0%.
				int battery_scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				Log.d("BATTERY_STAT", intent.getClass().getName());
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				Log.e("status", String.valueOf(status));
				int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				Log.e("plugged", String.valueOf(plug));

				soundEnabled = prefs.getBoolean("sound",true);//是否开启声音


				startFlag = prefs.getBoolean("startflag", false);
				// When this preference is false, the plug bookkeeping is skipped, but the
				// low-battery check below still runs.
				isRunning = prefs.getBoolean("Start_App_on_Charging",true);
				connectingPlug=prefs.getBoolean("connecting_plug", false);//获取连接插着电的标签
				if (isRunning) {
					// The first broadcast ever only records startflag, so this state machine
					// starts on the next broadcast.
					if(!startFlag) {
						prefsEditor.putBoolean("startflag", true);
						prefsEditor.commit();
					}
					else {
						// Example: a discharging broadcast sets plugFlag true; the next charging
						// broadcast clears it and, if connecting_plug is false, re-arms
						// warnAllowed.
						if(plugFlag) {
							if (status == BatteryManager.BATTERY_STATUS_CHARGING||status == BatteryManager.BATTERY_STATUS_FULL) {//如果插着电
								Log.e("call if plug_flag", String.valueOf(plugFlag));

								plugFlag = false;

								if(!connectingPlug){//如果不是插着电的情况下运行
									warnAllowed = true;
								}
							} else {
								Log.e("call else plug_flag", String.valueOf(plugFlag));
								plugFlag = true;
							}
						}
						else{
							// With plugFlag false, a charging broadcast re-arms the warning only
							// when connecting_plug is set, and a discharging one sets both flags.
							if (status == BatteryManager.BATTERY_STATUS_CHARGING||status == BatteryManager.BATTERY_STATUS_FULL) {//如果插着电
								Log.e("if plug_flag", String.valueOf(plugFlag));
								if(connectingPlug){
									warnAllowed = true;
								}
								plugFlag = false;
							}
							else
							{
								Log.e("else plug_flag", String.valueOf(plugFlag));
								plugFlag = true;
								connectingPlug=true;
							}
						}
					}
				}

				mode = prefs.getInt("mode", 1);
				modeEnabled = prefs.getBoolean("modeflag", false);
				if (modeEnabled) {
					modeStatus = "On";
				} else {
					modeStatus = "Off";
				}
				// Mode values 1 to 3 each pick a string resource; any other value leaves modeName
				// unchanged.
				if (mode == 1)
					modeName = context.getResources().getString(R.string.battery_super_power_saving_mode);
				else if (mode == 2)
					modeName = context.getResources().getString(R.string.battery_sleep_mode);
				else if (mode == 3)
					modeName = context.getResources().getString(R.string.battery_advanced_customized_mode);

				batteryPercent = (battery_level * 100) / battery_scale;
				// The default of -1 turns the warning off completely.
				int warnWhen = prefs.getInt("warn_when_low", -1);//获取报警的电量百分比，初始值-1
				if (warnWhen != -1)
				{
					// Example: with warnWhen 20, a discharging level of 15 on scale 100 gives 20
					// >= 15, so the warning fires once.
					if(status != BatteryManager.BATTERY_STATUS_CHARGING&&status != BatteryManager.BATTERY_STATUS_FULL)
						if((warnAllowed && warnWhen >= batteryPercent)){//如果允许电量不足报警 and (报警电量百分比>=当前电量百分比)
							// Cleared here too, so a battery event queued before the handler runs
							// adds no second warning.
							warnAllowed = false;
							warnHandler.sendEmptyMessage(100);//报警，弹出提醒界面
						}
				}



			}
		}
	};



	/**
	 * Created on the thread that builds the service, so message 100 is handled on that thread's
	 * looper after onReceive returns.
	 */
	private Handler warnHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==100) {
				// Clears the flag again before opening WarnDialogActivity, which needs NEW_TASK
				// when started from a service.
				warnAllowed = false;
				Intent intent=new Intent(BatteryService.this, WarnDialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				System.out.println("BatteryService.handleMessage");
				startActivity(intent);
			}

		}
	};






	/**
	 *  屏幕监听器
	 */
	private Intent spareIntent = null;
	private IntentFilter screenFilter = null;

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// SCREEN_OFF is registered but ignored; only screen-on while charging restarts the
			// service with show_locker.
			if(action.equals(Intent.ACTION_SCREEN_ON)){//监听到屏幕开启事件,的话
				if (isCharging()) {//是否正在充电
					Intent mIntent = new Intent(context, BatteryService.class);
					mIntent.putExtra("show_locker", true);
					context.startService(mIntent);
				}
			}
		}
	};



	private boolean isCharging() {
		// A null receiver registers nothing and only returns the sticky battery intent; a missing
		// status reads -1, which counts as not charging.
		Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);//获取充电状态

		return status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;//充电满
	}

}
