/*
 * PreferenceActivity subclass whose onCreate only defers to the platform and adds nothing of its
 * own.
 */
package com.selveza.antivitus.guuplus.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class UnLockPreferActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
