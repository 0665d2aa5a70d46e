/*
 * Shows the low-battery warning with the current charge percent and an OK button that closes it.
 * The percent comes from the sticky ACTION_BATTERY_CHANGED intent. The default notification sound
 * plays once when the screen opens, unless the "sound" preference is false. A preference that was
 * never set counts as on.
 */
package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

/**
 * The low-battery warning BatteryService opens while discharging at or below "warn_when_low". It
 * plays the notification sound when the "sound" setting is on.
 */
public class WarnDialogActivity extends UnLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn_dialog);
        setTitle(R.string.battery_warn_title);

        // The current level, from the sticky battery intent.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A null receiver registers nothing, so there is nothing to unregister later. Integer
        // division turns the level into a percent: level 15 on scale 100 gives 15, and level 31 on
        // scale 200 gives 3100 / 200 = 15.5, cut down to 15.
        int percent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        TextView message = (TextView) findViewById(R.id.tv_warn_message);
        message.setText(getString(R.string.battery_warn_message, percent));

        findViewById(R.id.btn_warn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound", true)) {
            Ringtone ringtone = RingtoneManager.getRingtone(this,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // getRingtone can return null when no sound is available, and the warning then stays
            // silent.
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}
