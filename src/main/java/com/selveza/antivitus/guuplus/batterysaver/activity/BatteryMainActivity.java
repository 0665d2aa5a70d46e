package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.batterysaver.service.BatteryService;

import app.gallery.AdModeConfig;
import app.gallery.SettingsHelper;

/**
 * Battery saver home: the battery level, the three modes (1 super power saving, 2 sleep, 3
 * advanced customized, stored as the int preference "mode" that BatteryService reads) and the
 * way to the battery settings. It starts BatteryService.
 */
public class BatteryMainActivity extends UnLockActivity {

    private static final int REQUEST_CUSTOMIZED_MODE = 1;

    private TextView levelText;
    private RadioGroup modeGroup;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_main);
        setTitle(R.string.battery_saver_title);

        // BT_Advance_Customized_Mode reads the screen size class from here.
        SettingsHelper.init(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        levelText = (TextView) findViewById(R.id.tv_battery_level);
        modeGroup = (RadioGroup) findViewById(R.id.rg_battery_mode);
        modeGroup.check(modeButtonId(prefs.getInt("mode", 1)));

        View.OnClickListener modeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rb_mode_super_saving) {
                    chooseMode(1);
                } else if (v.getId() == R.id.rb_mode_sleep) {
                    chooseMode(2);
                } else {
                    chooseMode(3);
                }
            }
        };
        findViewById(R.id.rb_mode_super_saving).setOnClickListener(modeClick);
        findViewById(R.id.rb_mode_sleep).setOnClickListener(modeClick);
        findViewById(R.id.rb_mode_customized).setOnClickListener(modeClick);

        findViewById(R.id.tv_battery_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BatteryMainActivity.this, BatterySettingActivity.class));
            }
        });

        // The battery intent is sticky: registering returns the current one at once.
        Intent battery = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            showLevel(battery);
        }

        startService(new Intent(this, BatteryService.class));
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLevel(intent);
        }
    };

    private void showLevel(Intent battery) {
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        levelText.setText(getString(R.string.battery_level_format, level * 100 / scale));
    }

    /**
     * Modes 1 and 2 are applied and stored at once. Mode 3 opens its editor and is stored when
     * the editor returns with OK.
     */
    private void chooseMode(int mode) {
        if (mode == 3) {
            startActivityForResult(new Intent(this, BT_Advance_Customized_Mode.class), REQUEST_CUSTOMIZED_MODE);
            return;
        }
        BT_Advance_Customized_Mode.applySettings(this, mode == 1 ? superPowerSavingMode() : sleepMode());
        prefs.edit().putInt("mode", mode).apply();
    }

    /** Mode 1: Wi-Fi and Bluetooth off, brightness 10 %, standby 15 seconds. */
    private static AdModeConfig superPowerSavingMode() {
        AdModeConfig config = new AdModeConfig();
        config.setBrightnessPercent(10);
        config.setStandbyIndex(2);
        return config;
    }

    /** Mode 2: Wi-Fi and Bluetooth off, brightness 25 %, standby 30 seconds. */
    private static AdModeConfig sleepMode() {
        AdModeConfig config = new AdModeConfig();
        config.setBrightnessPercent(25);
        config.setStandbyIndex(3);
        return config;
    }

    private static int modeButtonId(int mode) {
        if (mode == 2) {
            return R.id.rb_mode_sleep;
        } else if (mode == 3) {
            return R.id.rb_mode_customized;
        }
        return R.id.rb_mode_super_saving;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUSTOMIZED_MODE) {
            // The editor answers RESULT_OK for both of its buttons: flags 1 for OK, 0 for Cancel.
            if (resultCode == RESULT_OK && data != null && data.getFlags() == 1) {
                prefs.edit().putInt("mode", 3).apply();
            }
            modeGroup.check(modeButtonId(prefs.getInt("mode", 1)));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
