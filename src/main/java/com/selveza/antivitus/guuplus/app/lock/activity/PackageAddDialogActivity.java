/*
 * Asks whether a package named in the intent should be locked. The package comes from the intent's
 * data string with the package: prefix removed, and an already locked package closes the activity
 * at once. Otherwise a dialog layout titled with the app's label offers cancel or OK. OK adds the
 * package to LockManager and sends a local refresh broadcast for AppListActivity before finishing.
 */
package com.selveza.antivitus.guuplus.app.lock.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.LockManager;

public class PackageAddDialogActivity extends UnLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent or no data string the method returns before any layout is set and without
        // finishing.
        if (intent == null) return;
        String data = intent.getDataString();
        if (data == null) {
            return;
        }
        // For example, package:a.b becomes a.b; every occurrence of the prefix is removed, not
        // only a leading one.
        final String packageName = data.replace("package:", "");
        LockManager lockManager = LockManager.getInstance(this);
        if (lockManager.isPackageLocked(packageName)) {
            finish();
            return;
        }

        // get app name
        String appTitle = "New App";
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            appTitle = packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_package_add_dialog);
        TextView titleTV = (TextView) findViewById(R.id.lock_dlg_title);
        titleTV.setText(String.format(getResources().getString(R.string.applock_lock_dlg_title), appTitle));

        findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.dlg_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockManager.getInstance(view.getContext()).addLockedPackage(packageName);
                Intent intent = new Intent(view.getContext(), AppListActivity.class);
                // The simple class name plus the suffix gives the action
                // AppListActivity.need_refresh.
                intent.setAction(AppListActivity.class.getSimpleName() + ".need_refresh");
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                finish();
            }
        });
                      }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // state is deliberately not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
