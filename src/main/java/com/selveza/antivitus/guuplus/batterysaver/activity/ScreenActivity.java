/*
 * Shows a full-screen charging panel over the lock screen with the time, the date and three ring
 * gauges for RAM, battery and storage. onCreate binds the views, fills the time, date, RAM and
 * storage readings through refreshStats, then registers batteryReceiver. That receiver repeats
 * refreshStats on each minute tick and updates only the battery gauge when a battery broadcast
 * arrives. Swiping the sliding layout closes the screen, the setting icon opens a three-screen
 * stack, and the back key is swallowed. When the application enables ads, each lifecycle call is
 * forwarded to the ad plugin under the key "ScreenActivity", and a native ad view is placed in the
 * adView container.
 */
package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.activity.MainActivity;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.batterysaver.view.SildingFinishLayout;
import com.selveza.antivitus.guuplus.view.ColorfulRingProgressView;
import com.smartads.Plugins;
import com.smartads.ads.AdType;

import app.gallery.AdListener;
import app.gallery.DateFormatter;
import app.gallery.RateHelper;

/**
 *  电池屏保主界面
 */
public class ScreenActivity extends UnLockActivity {

	/**
	 * The bound fields stay package-private because the generated ScreenActivity$$ViewBinder
	 * assigns them directly; making them private would break that binder.
	 */
	@Bind(R.id.sildingFinishLayout)
	SildingFinishLayout mSildingFinishLayout;

	@Bind(R.id.iv_setting)
	ImageView mIvSetting;

	@Bind(R.id.tv_time)
	TextView mTvTime;

	@Bind(R.id.tv_data)
	TextView mTvData;

	@Bind(R.id.crpv_ram)
	ColorfulRingProgressView mCrpvRam;

	@Bind(R.id.tv_ram)
	TextView mTvRam;

	@Bind(R.id.crpv_electricity)
	ColorfulRingProgressView mCrpvElectricity;

	@Bind(R.id.tv_electricity)
	TextView mTvElectricity;

	@Bind(R.id.crpv_storage)
	ColorfulRingProgressView mCrpvStorage;

	@Bind(R.id.tv_storge)
	TextView mTvStorge;

	private int batteryLevel;// 当前电量
	private int batteryScale;// 总电量
	private int batteryPercent;// 电量百分比
	private long freeRam;// 剩余ram
	private long totalRam;// 总的ram
	private long usedRam;//已使用ram
	private int ramPercent;// ram百分比
	/**
	 * Holds the available share of internal plus external storage, as refreshStats computes it,
	 * and 0 after any failure while reading sizes.
	 */
	private int storagePercent;// 存储空间百分比

	private boolean ngsAdLoaded = false;// 插屏广告已加载
	private boolean nativeAdLoaded = false;// 原生广告已加载


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets this activity appear when the service launches it on a locked device, dismissing a
		// keyguard that is not secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.screen_layout);
		// Everything below that touches mIvSetting or the gauges depends on this binding having
		// run first.
		ButterKnife.bind(this);
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		// A completed swipe on the sliding layout is one of the few ways to close this screen,
		// because onKeyDown swallows back.
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						ScreenActivity.this.finish();
					}
				});


		// Runs once here so the time, RAM and storage views are filled at once instead of staying
		// blank until the first minute tick.
		refreshStats(this);//初始化显示数据


		//注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);// 每一分钟的改变
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);// 电量变化时
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last battery
		// state immediately; that first delivery fills the battery gauge, which refreshStats never
		// touches.
		registerReceiver(batteryReceiver, filter);


		mIvSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivities builds a back stack in array order, so the settings screen opens
				// on top, back returns to BatteryMainActivity and then to MainActivity.
				Intent[] intents = new Intent[3];
				intents[0] = new Intent(ScreenActivity.this,MainActivity.class);
				intents[1] = new Intent(ScreenActivity.this, BatteryMainActivity.class);
				intents[2] = new Intent(ScreenActivity.this,BatterySettingActivity.class);

				startActivities(intents);//进入电池主界面和设置
			}
		});


		if (AntiVirusApplication.adsEnabled) {
			Plugins.onEnter("ScreenActivity", this.getApplicationContext());
			Plugins.initNativeAd("ScreenActivity");
			Plugins.initNgsAd("ScreenActivity");
			Plugins.setPluginAdListener(new AdListener() {

				@Override
				public void onAdLoaded(String id, AdType type) {
					if (type == AdType.Ngs) {
						ngsAdLoaded = true;
					} else if (type == AdType.Native) {
						nativeAdLoaded = true;
					}
				}

				@Override
				public void onAdClosed(String id, AdType type) {
					if(type == AdType.Ngs){
						try {
							Plugins.loadNewNgsAd("ScreenActivity");
						} catch (Exception  e) {
						}
					}

				}
			});
			// Loads the first interstitial; onAdClosed above requests the next one after each
			// close, and its try block drops any exception from that reload.
			Plugins.loadNewNgsAd("ScreenActivity");


			// 加载原生广告
			float density = getResources().getDisplayMetrics().density;
			// The 320 by 250 size is scaled from dp to pixels, so a density of 2.0 gives 640 by
			// 500 pixels.
			int adWidth = (int) (320 * density);
			int adHeight = (int) (250 * density);
			Plugins.loadNewNativeAd("ScreenActivity", adWidth, adHeight);

			if (AntiVirusApplication.adsEnabled) {
				FrameLayout adContainer = (FrameLayout) findViewById(R.id.adView);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);

				// The plugin's native view is centered with wrap_content inside the adView frame
				// from screen_layout.
				View nativeView = Plugins.adNative("ScreenActivity");
				adContainer.addView(nativeView, lp);
			}

		}

	}


	/**
	 *  广播接收器
	 */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		// Only two actions are registered, so every broadcast takes one of the two branches below.
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			//分钟刷新信息
			if (action.equals(Intent.ACTION_TIME_TICK)){

				// Each minute tick rereads the clock, RAM and storage but leaves the battery gauge
				// alone.
				refreshStats(context);
			}

			else if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
				// 当前电量
				batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// 获取总电量
				batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				//计算百分比
				batteryPercent = (batteryLevel * 100) / batteryScale;

				// Worked example: level 45 on scale 100 gives 45%; integer division truncates, so
				// level 2 on scale 3 gives 66%.
				mTvElectricity.setText(batteryPercent + "%");
				mCrpvElectricity.setPercent(batteryPercent);
			}
		}
	};


	/**
	 * Reads the clock, RAM and storage and writes each value to its text view and ring; the
	 * battery gauge is left to batteryReceiver.
	 */
	private void refreshStats(Context context) {
		//计算时间
		mTvTime.setText(DateFormatter.formatTime(System.currentTimeMillis())); // 显示时间

		mTvData.setText(DateFormatter.formatDate(context,System.currentTimeMillis(),true));
		//计算内存
		freeRam = RateHelper.getAvailableRam(context); // 剩余内存
		totalRam = RateHelper.getTotalMemory(context); // 总内存
		usedRam = totalRam-freeRam;//已使用内存
		// Multiplying before dividing keeps precision: total 4000 and free 1000 give used 3000, so
		// 300000 / 4000 = 75.
		ramPercent = (int) ((usedRam * 100) / totalRam); // 使用百分比

		mTvRam.setText(ramPercent + "%");
		mCrpvRam.setPercent(ramPercent);

		// 计算储存空间
		long externalAvailable; // 剩余空间
		long externalTotal; // 全部空间
		try {

			// Without external storage, both external sizes count as 0, so only internal storage
			// is measured.
			if (RateHelper.hasExternalStorage()) {
				externalAvailable = RateHelper.getExternalAvailableSize();
				externalTotal = RateHelper.getExternalTotalSize();
			} else {
				externalTotal = 0;
				externalAvailable = 0;
			}

			long internalAvailable = RateHelper.getInternalAvailableSize();
			long internalTotal = RateHelper.getInternalTotalSize();

			long total = externalTotal + internalTotal;
			long avail = externalAvailable + internalAvailable ;

			// Worked example: internal total 32000, internal available 8000 and no external
			// storage give 800000 / 32000 = 25.
			storagePercent = (int) ((avail * 100) / total);

		} catch (Exception e) {
			// Any exception from the size queries shows 0% instead of ending the refresh.
			storagePercent = 0;
			e.printStackTrace();
		}

		mTvStorge.setText(storagePercent + "%");
		mCrpvStorage.setPercent(storagePercent);

	}

	/**
	 * Back returns true without finishing, home finishes the screen and returns true, and every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handled;

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}


	/**
	 * The ad plugin is told before super runs, under the same key passed to onEnter in onCreate.
	 */
	@Override
	protected void onResume() {
		if (AntiVirusApplication.adsEnabled) {
			Plugins.onResume("ScreenActivity", this.getApplicationContext());
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (AntiVirusApplication.adsEnabled) {
			Plugins.onPause("ScreenActivity", this.getApplicationContext());
		}
		super.onPause();
	}

	/**
	 * Unregisters the receiver registered in onCreate; the two calls must stay paired.
	 */
	@Override
	protected void onDestroy() {
		if(AntiVirusApplication.adsEnabled){
			Plugins.onDestroy("ScreenActivity");
		}
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
	}
}
