/*
 * Shows the standby time labels from SettingsHelper.standbyLabels as a list and returns the tapped
 * one to the caller. The result is RESULT_OK, a "Stand_by_time" extra naming the picker, and the
 * row position in the intent flags. Leaving without a tap keeps the activity's default canceled
 * result.
 */
package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.SettingsHelper;

/**
 * Picks a standby time for BT_Advance_Customized_Mode. A tap returns RESULT_OK with the
 * "Stand_by_time" extra and the index into SettingsHelper.standbyLabels in the result intent's
 * flags.
 */
public class BT_Stand_By_Time extends UnLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_standby);
        setTitle(R.string.battery_standby_time);

        ListView standbyList = (ListView) findViewById(R.id.lv_standby_time);
        standbyList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                SettingsHelper.standbyLabels));
        standbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("Stand_by_time", "Stand_by_time");
                // The adapter is built directly from standbyLabels, so the row position is the
                // label's index in that array, e.g. the third row gives 2.
                data.setFlags(position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
