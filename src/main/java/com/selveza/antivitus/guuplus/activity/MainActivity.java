/*
 * Home screen: inflates activity_main, binds its views, shows the last scan finish time and routes
 * taps on the feature tiles to separate activities. When AntiVirusApplication.adsEnabled is set,
 * onCreate registers an ad listener and starts loading an Ngs ad and a native ad, and onClick
 * requests an Ngs ad after every tap. The lifecycle callbacks forward pause, resume and destroy to
 * Plugins under the same "MainActivity" placement name. Back presses show a rating dialog until
 * PrefsHelper records that one of its buttons was pressed.
 */
package com.selveza.antivitus.guuplus.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.antivirus.activity.MD5Activity;
import com.selveza.antivitus.guuplus.app.lock.activity.AppListActivity;
import com.selveza.antivitus.guuplus.app.lock.activity.StartUpWizardActivity;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.batterysaver.activity.BatteryMainActivity;
import com.selveza.antivitus.guuplus.call.blacker.activity.CallMainActivity;
import com.selveza.antivitus.guuplus.clean.memory.activity.CleanMemoryActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.PhotoVaultActivity;
import com.selveza.antivitus.guuplus.tintbrowser.activity.TintBrowserActivity;
import com.selveza.antivitus.guuplus.view.ColorfulRingProgressView;
import com.smartads.Plugins;
import com.smartads.ads.AdType;

import app.gallery.AdController;
import app.gallery.AdLifecycleHelper;
import app.gallery.AdListener;
import app.gallery.LockManager;
import app.gallery.PrefsHelper;
import app.gallery.RateHelper;
import app.gallery.Tracker;

public class MainActivity extends UnLockActivity implements View.OnClickListener {

    @Bind(R.id.crpv_scan)
    ColorfulRingProgressView mCrpvScan;
    @Bind(R.id.iv_scan)
    ImageView mIvScan;
    @Bind(R.id.iv_status_round)
    ImageView mIvStatusRound;
    @Bind(R.id.tv_status_content)
    TextView mTvStatusContent;
    @Bind(R.id.iv_clean)
    ImageView mIvClean;
    @Bind(R.id.tv_clean)
    TextView mTvClean;
    @Bind(R.id.rl_clean)
    RelativeLayout mRlClean;
    @Bind(R.id.iv_app_lock)
    ImageView mIvAppLock;
    @Bind(R.id.tv_app_lock)
    TextView mTvAppLock;
    @Bind(R.id.rl_app_lock)
    RelativeLayout mRlAppLock;
    @Bind(R.id.iv_private_image)
    ImageView mIvPrivateImage;
    @Bind(R.id.tv_private_image)
    TextView mTvPrivateImage;
    @Bind(R.id.rl_private_image)
    RelativeLayout mRlPrivateImage;
    @Bind(R.id.iv_privacy_browsing)
    ImageView mIvPrivacyBrowsing;
    @Bind(R.id.tv_privacy_browsing)
    TextView mTvPrivacyBrowsing;
    @Bind(R.id.rl_privacy_browsing)
    RelativeLayout mRlPrivacyBrowsing;
    @Bind(R.id.iv_private_call)
    ImageView mIvPrivateCall;
    @Bind(R.id.tv_private_call)
    TextView mTvPrivateCall;
    @Bind(R.id.rl_private_call)
    RelativeLayout mRlPrivateCall;
    @Bind(R.id.iv_battery_management)
    ImageView mIvBatteryManagement;
    @Bind(R.id.tv_battery_management)
    TextView mTvBatteryManagement;
    @Bind(R.id.rl_battery_management)
    RelativeLayout mRlBatteryManagement;
    @Bind(R.id.iv_stay_big_round)
    ImageView mIvStayBigRound;
    @Bind(R.id.tv_scan_end_time)
    TextView mTvScanEndTime;

    /**
     * Only read in cancelScanAnimation, which checks it for null, so it may remain unset.
     */
    private ObjectAnimator scanAnimator;

    private AdController adController;
    /**
     * Set to true by the ad listener when an ad of the matching type reports loaded. Both start
     * false, and this class never resets them.
     */
    private boolean ngsAdLoaded = false;
    private boolean nativeAdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Elevation 0 removes the shadow under the action bar.
        getSupportActionBar().setElevation(0);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the binder searches the inflated layout. The views
        // it binds are used in the lines just below.
        ButterKnife.bind(this);

        final String lastScanTime = PrefsHelper.getLastScanFinishTime(this);
        // A null value means no finish time has been stored. The label is cleared rather than
        // formatted, so "null" never appears.
        if (lastScanTime == null) {
            mTvScanEndTime.setText("");
        } else {
            mTvScanEndTime.setText(String.format(getString(R.string.main_clean_end_time), lastScanTime));
        }
        setClickListeners();

        // The same static flag gates every Plugins call in this class, including those in onClick,
        // onPause, onResume and onDestroy.
        if (AntiVirusApplication.adsEnabled) {
            Plugins.onEnter("MainActivity", getApplicationContext());
            Plugins.initNativeAd("MainActivity");
            Plugins.initNgsAd("MainActivity");

            // The listener is registered before the two load calls below, so their results reach
            // it.
            Plugins.setPluginAdListener(new AdListener() {
                @Override
                public void onAdLoaded(String placement, AdType type) {
                    if (type == AdType.Ngs) {
                        ngsAdLoaded = true;
                    } else if (type == AdType.Native) {
                        nativeAdLoaded = true;
                    }
                }

                @Override
                public void onAdFailed(String placement, AdType type) {
                    // Only Ngs failures are retried, and the retry starts immediately. An
                    // exception from the retry is swallowed so it cannot escape the callback.
                    // Native ad failures are not retried.
                    if (type == AdType.Ngs) {
                        try {
                            Plugins.loadNewNgsAd("MainActivity");
                        } catch (Exception ignore) {

                        }
                    }
                }
            });
            Plugins.loadNewNgsAd("MainActivity");

            // The native ad size is 320 by 250 density-independent pixels converted to raw pixels.
            // For example, density 2.0 gives 640 by 500, and density 1.5 gives 480 by 375. The
            // cast truncates any fraction.
            float density = getResources().getDisplayMetrics().density;
            int width = (int) (320 * density);
            int height = (int) (250 * density);
            Plugins.loadNewNativeAd("MainActivity",
                    width, height);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdLifecycleHelper.onStart(this);
    }

    @Override
    public void onBackPressed() {
        // ask for a rating before leaving until the user has answered once
        if (!PrefsHelper.getHasVoteFiveStar(this)) {
            // The activity stays open while the dialog is showing.
            showRateDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both buttons set the vote flag to true, so the next back press leaves normally. tv_dislike
     * also finishes the activity. tv_like opens the rate page and keeps the activity open.
     * Dismissing the dialog without pressing either button leaves the flag false, so the dialog
     * appears again on the next back press.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        // The feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the window background with the dialog drawable.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
        dialog.setContentView(R.layout.five_layout);
        dialog.findViewById(R.id.tv_dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setHasVoteFiveStar(MainActivity.this, true);
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        dialog.findViewById(R.id.tv_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setHasVoteFiveStar(MainActivity.this, true);
                // openApp is called only when stayInRatePage returns false. Both calls receive the
                // tag "dialog_five", while the menu path passes "menu_five".
                if (!RateHelper.stayInRatePage(view.getContext(), getPackageName(), "dialog_five")) {
                    RateHelper.openApp(view.getContext(), getPackageName(), "dialog_five");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Registers six tiles and the large round image. The other bound views, such as mIvScan, get
     * no listener here.
     */
    private void setClickListeners() {
        mIvStayBigRound.setOnClickListener(this);
        mRlClean.setOnClickListener(this);
        mRlAppLock.setOnClickListener(this);
        mRlPrivateImage.setOnClickListener(this);
        mRlPrivateCall.setOnClickListener(this);
        mRlBatteryManagement.setOnClickListener(this);
        mRlPrivacyBrowsing.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Ids not listed fall through the switch without any action.
        switch (item.getItemId()) {
            case R.id.version:
                RateHelper.version(this);
                break;
            case R.id.feedback:
                RateHelper.feedback(this);
                break;
            case R.id.give_us_five_stars:
                if (!RateHelper.stayInRatePage(this, getPackageName(), "menu_five")) {
                    RateHelper.openApp(this, getPackageName(), "menu_five");
                }
                break;
            case R.id.privacy_policy:
                Uri uri = Uri.parse("http://policy.example/");
                // ACTION_VIEW hands the parsed address to whichever installed app handles it.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
        }
        return false;
    }

    /**
     * Cancels only when an animator exists and is running.
     */
    private void cancelScanAnimation() {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case either sends a Tracker event and opens a screen, or delegates both to a
        // helper. The two lock tiles send their events inside openAppOrPhotoLock.
        switch (v.getId()) {
            case R.id.rl_clean: {
                Intent intent = new Intent(this, CleanMemoryActivity.class);
                startActivity(intent);
                Tracker.getInstance(this).sendEvent("主界面", "点击", "清理");
            }
            break;
            case R.id.iv_stay_big_round:
                openVirusScan();
                Tracker.getInstance(this).sendEvent("主界面", "点击", "病毒扫描2");
                break;
            case R.id.rl_app_lock://应用锁
                openAppOrPhotoLock(true);
                break;
            case R.id.rl_private_image://照片加密
                openAppOrPhotoLock(false);
                break;
            case R.id.rl_privacy_browsing://隐身浏览
                Tracker.getInstance(this).sendEvent("主界面", "点击", "TintBrowse");
                openTintBrowser();
                break;
            case R.id.rl_private_call://电话拦截
                Tracker.getInstance(this).sendEvent("主界面", "点击", "CallBlacker");
                openCallBlocker();
                break;
            case R.id.rl_battery_management://电池管理
                Tracker.getInstance(this).sendEvent("主界面", "点击", "BatteryManager");
                openBatteryManager();
                break;
        }

        // Runs after every click, including ids the switch does not match. Any exception is
        // discarded, so an ad error cannot interrupt a navigation that has already started.
        if (AntiVirusApplication.adsEnabled) {
            try {
                Plugins.adNgs("MainActivity", -1);
            } catch (Exception e) {

            }
        }
    }

    private void openVirusScan() {
        Intent intent = new Intent(this, MD5Activity.class);
        startActivity(intent);
    }

    private void openTintBrowser() {
        Intent intent = new Intent(this, TintBrowserActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    private void openBatteryManager() {
        Intent intent = new Intent(this, BatteryMainActivity.class);
        startActivity(intent);
    }

    private void openCallBlocker() {
        Intent intent = new Intent(this, CallMainActivity.class);
        startActivity(intent);
    }

    /**
     * The lock state selects the destination. Example: with the lock enabled and isAppLock true,
     * AppListActivity opens. With the lock disabled and isAppLock false, StartUpWizardActivity
     * opens with "from" set to "imagelock". Both branches send the same event for the same flag.
     */
    private void openAppOrPhotoLock(boolean isAppLock) {
        boolean enabled = LockManager.getInstance(this).isLockEnabled();
        if (enabled) {
            if (isAppLock) {
                Tracker.getInstance(this).sendEvent("主界面", "点击", "applock");
                Intent intent = new Intent(this, AppListActivity.class);
                startActivity(intent);
            } else {
                Tracker.getInstance(this).sendEvent("主界面", "点击", "photolock");
                Intent intent = new Intent(this, PhotoVaultActivity.class);
                startActivity(intent);
            }
        } else {
            if (isAppLock) {
                Tracker.getInstance(this).sendEvent("主界面", "点击", "applock");
                Intent intent = new Intent(this, StartUpWizardActivity.class);
                // The "from" extra tells StartUpWizardActivity which feature it was opened from,
                // either "applock" or "imagelock".
                intent.putExtra("from", "applock");
                startActivity(intent);
            } else {
                Tracker.getInstance(this).sendEvent("主界面", "点击", "photolock");
                Intent intent = new Intent(this, StartUpWizardActivity.class);
                intent.putExtra("from", "imagelock");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        // Plugins is notified before super.onPause, and onResume likewise calls Plugins before
        // super.
        if (AntiVirusApplication.adsEnabled) {
            Plugins.onPause("MainActivity", getApplicationContext());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (AntiVirusApplication.adsEnabled) {
            Plugins.onResume("MainActivity", getApplicationContext());
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Plugins is released before super.onDestroy, and the controller and animator are released
        // after it. Each step is guarded, so null or stopped members are skipped.
        if (AntiVirusApplication.adsEnabled) {
            Plugins.onDestroy("MainActivity");
        }
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
        cancelScanAnimation();
    }
}
