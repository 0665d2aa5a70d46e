package com.selveza.antivitus.guuplus.photo.lock.activity;

import android.os.Bundle;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockPreferActivity;

/**
 * The vault's settings: the "show_gallery_dialog" switch (default on) that lets MediaStoreObserver
 * offer to hide a new photo. It is kept in the default preferences that PreferenceHelper reads.
 */
public class SettingActivity extends UnLockPreferActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.photo_settings);
    }
}
