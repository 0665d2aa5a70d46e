/*
 * Lets the user pick a screen brightness percent from 5 to 100 with a seek bar and hands it back
 * to the calling activity. The bar stores offsets from the 5 % minimum, so its range is 0 to 95,
 * and getPercent adds 5 back. The label is updated on each move. OK puts the percent into the
 * result intent's flags, where the caller reads it with getFlags. Cancel returns RESULT_CANCELED
 * with no data.
 */
package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

/**
 * Picks a brightness percent for BT_Advance_Customized_Mode. OK returns RESULT_OK with the
 * "Brightness" extra and the percent in the result intent's flags.
 */
public class BT_Brightness_Progress extends UnLockActivity {

    /** The lowest percent offered, so a mode never turns the screen fully dark. */
    private static final int MIN_PERCENT = 5;

    private SeekBar brightnessBar;
    private TextView brightnessValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_brightness);
        setTitle(R.string.battery_brightness);

        brightnessBar = (SeekBar) findViewById(R.id.sb_brightness);
        brightnessValue = (TextView) findViewById(R.id.tv_brightness_value);

        // Starts at the current system brightness (0 to 255), 25 % when it can't be read.
        int current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 64)
                * 100 / 255;
        // The bar holds the percent minus 5. A system brightness of 10 gives 10 * 100 / 255 = 3 %,
        // which is raised to 5 % and shown as progress 0. A brightness of 255 gives 100 % and
        // progress 95, the far end of the bar.
        brightnessBar.setMax(100 - MIN_PERCENT);
        brightnessBar.setProgress(Math.max(current, MIN_PERCENT) - MIN_PERCENT);
        brightnessValue.setText(getPercent() + " %");
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightnessValue.setText(getPercent() + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.btn_brightness_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("Brightness", "Brightness");
                // The percent travels in the flags field, not in an extra. The "Brightness" extra
                // only tells the caller which picker answered.
                data.setFlags(getPercent());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.btn_brightness_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Turns the bar offset back into a percent, e.g. progress 20 gives 25 %.
     */
    private int getPercent() {
        return brightnessBar.getProgress() + MIN_PERCENT;
    }
}
