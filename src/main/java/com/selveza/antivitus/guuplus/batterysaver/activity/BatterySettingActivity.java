package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockPreferActivity;

/**
 * Battery settings read by BatteryService: "smart_charge" (the charging screen), "warn_when_low"
 * (the low-battery warning), "Start_App_on_Charging" and "sound".
 */
public class BatterySettingActivity extends UnLockPreferActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.battery_settings);

        // BatteryService reads "warn_when_low" with getInt (-1 is off), while a ListPreference
        // keeps strings, so the list is not persisted itself and its choice is stored as an int.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final ListPreference warnPreference = (ListPreference) findPreference("warn_when_low");
        warnPreference.setValue(String.valueOf(prefs.getInt("warn_when_low", -1)));
        // ListPreference formats its summary with the chosen entry; an entry such as "20 %" is no pattern.
        warnPreference.setSummary("%s");
        warnPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                prefs.edit().putInt("warn_when_low", Integer.parseInt(value)).apply();
                return true;
            }
        });
    }
}
