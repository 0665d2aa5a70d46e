/*
 * Edits one custom battery mode: Wi-Fi, Bluetooth, mobile data and flight-mode toggles, plus a
 * brightness and a standby time chosen in child activities. onCreate loads the mode from default
 * SharedPreferences as JSON under "adMode_data" into an AdModeConfig, fills the views, and wires
 * listeners that write each change to both a field and that config. Child activities report their
 * choice through the flags of the returned Intent, which onActivityResult reads. OK switches
 * mobile data and airplane mode here, calls applySettings for the rest, saves the config as JSON
 * and finishes. Both OK and Cancel return RESULT_OK, with flags 1 and 0 respectively.
 */
package com.selveza.antivitus.guuplus.batterysaver.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.AdModeConfig;
import app.gallery.SettingsHelper;

public class BT_Advance_Customized_Mode extends UnLockActivity {

    private TextView okButton, cancelButton;
    private LinearLayout mobileDataLayout, flightModeLayout, standbyLayout, brightnessLayout;
    private TextView brightnessValue, standbyValue;
    /**
     * These defaults hold when no mode is stored: 25 percent brightness and index 0 into
     * SettingsHelper's standby arrays.
     */
    private int brightnessPercent = 25, standbyIndex = 0;
    private CheckBox bluetoothCheck, wifiCheck, mobileDataCheck, flightModeCheck;
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    private AudioManager audioManager;
    private TextView networkSettingLabel, screenControlLabel, wifiLabel, bluetoothLabel, mobileDataLabel,
            flightModeLabel, brightnessLabel, standbyLabel, muteLabel, vibrateLabel, headerLabel;
    private ImageView brightnessArrow, standbyArrow;
    private int originalBrightness, screenTimeoutMillis,
            originalScreenTimeout;
    private AdModeConfig adModeConfig;
    private Gson gson;
    private ConnectivityManager connectivityManager;
    /**
     * These mirror the config's four toggles. The checkbox listeners keep them and adModeConfig in
     * step.
     */
    private boolean wifiOn, bluetoothOn, mobileDataOn, flightModeOn;

    private String adModeData;
    /**
     * Read from the "devicesize_flag" preference, defaulting to 0. The OK handler only switches
     * mobile data when this is below 3.
     */
    private int deviceSizeFlag;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * The launching Intent is reused as the result Intent. Its flags are the only thing telling
     * the caller whether OK or Cancel ended the screen, since both send RESULT_OK.
     */
    private Intent intent;
    private WindowManager.LayoutParams windowParams;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btry_advance_setting_mode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.battery_advanced_customized_mode);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Navigating up finishes without setResult, so the caller gets the default RESULT_CANCELED
        // instead of the OK/Cancel flags.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        intent = getIntent();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        deviceSizeFlag = prefs.getInt("devicesize_flag", 0);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Read in the battery settings JSON stored in Prefs

        adModeData = prefs.getString("adMode_data", "");
        gson = new Gson();
        adModeConfig = new AdModeConfig();

        okButton = (TextView) findViewById(R.id.btnadvancemodeok);
        cancelButton = (TextView) findViewById(R.id.btnadvancemodecancel);
        standbyLayout = (LinearLayout) findViewById(R.id.llstandbytime);
        brightnessLayout = (LinearLayout) findViewById(R.id.llbrighnesssetting);
        mobileDataLayout = (LinearLayout) findViewById(R.id.llMobile_data);
        flightModeLayout = (LinearLayout) findViewById(R.id.llFlight_Mode);
        brightnessValue = (TextView) findViewById(R.id.txtbrighness);
        standbyValue = (TextView) findViewById(R.id.txtstandby);
        wifiCheck = (CheckBox) findViewById(R.id.imgbtnadvance_wifi);
        bluetoothCheck = (CheckBox) findViewById(R.id.imgbtnadvance_bluetooth);
        mobileDataCheck = (CheckBox) findViewById(R.id.imgbtnadvance_Mobile_data);
        flightModeCheck = (CheckBox) findViewById(R.id.imgbtnadvance_Flight_Mode);

        networkSettingLabel = (TextView) findViewById(R.id.lblnetwrksetting);
        screenControlLabel = (TextView) findViewById(R.id.lblscreen_controlsetting);
        mobileDataLabel = (TextView) findViewById(R.id.lblMobile_data);
        flightModeLabel = (TextView) findViewById(R.id.lblFlight_Mode);
        wifiLabel = (TextView) findViewById(R.id.lblwifi);
        bluetoothLabel = (TextView) findViewById(R.id.lblBluetooth);
        brightnessLabel = (TextView) findViewById(R.id.lblbrighness);
        brightnessValue = (TextView) findViewById(R.id.txtbrighness);
        brightnessArrow = (ImageView) findViewById(R.id.imgbrighnessarrow);
        standbyLabel = (TextView) findViewById(R.id.lblStandbytime);
        standbyValue = (TextView) findViewById(R.id.txtstandby);
        standbyArrow = (ImageView) findViewById(R.id.imgStandbytimearrow);
        muteLabel = (TextView) findViewById(R.id.lblmute);
        vibrateLabel = (TextView) findViewById(R.id.lblvibrate);

        // A deviceClass of 3 or more hides the mobile data row, and on API 17 and later also the
        // flight-mode row. Above 3 the labels are also enlarged. Below 3 the two arrows are shrunk
        // to 30 by 30 pixels.
        if (SettingsHelper.deviceClass == 3) {
            mobileDataLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flightModeLayout.setVisibility(View.GONE);
            }
        } else if (SettingsHelper.deviceClass > 3) {
            mobileDataLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flightModeLayout.setVisibility(View.GONE);
            }

            networkSettingLabel.setTextSize(this.getResources().getDimension(R.dimen.textextralargesize));
            screenControlLabel.setTextSize(this.getResources().getDimension(R.dimen.textextralargesize));

            wifiLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));
            bluetoothLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));
            brightnessLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));
            brightnessValue.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));

            mobileDataLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));
            flightModeLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));
            standbyLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));
            standbyValue.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));

            muteLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));
            vibrateLabel.setTextSize(this.getResources().getDimension(R.dimen.textlargesize));

        } else {
            brightnessArrow.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
            standbyArrow.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
        }

        // An empty string means nothing is saved yet. Only the default brightness is put into the
        // fresh config, so all toggles stay false and the standby index stays 0.
        if (adModeData.equalsIgnoreCase("")) {
            adModeConfig.setBrightnessPercent(brightnessPercent);
        } else {
            // This replaces the fresh config object, so the listeners and the OK handler all work
            // on the loaded instance.
            adModeConfig = gson.fromJson(adModeData, AdModeConfig.class);
            wifiOn = adModeConfig.isWifiOn();
            bluetoothOn = adModeConfig.isBluetoothOn();
            mobileDataOn = adModeConfig.isMobileDataOn();
            flightModeOn = adModeConfig.isFlightModeOn();
            brightnessPercent = adModeConfig.getBrightnessPercent();
            standbyIndex = adModeConfig.getStandbyIndex();
            Log.e("standbyindex", standbyIndex + "");
            Log.e("brighness", brightnessPercent + "");
        }
        brightnessValue.setText(brightnessPercent + " %");
        // standbyIndex indexes SettingsHelper.standbyLabels, so a stored index must lie within
        // that array.
        standbyValue.setText(SettingsHelper.standbyLabels[standbyIndex]);

        window = this.getWindow();
        windowParams = window.getAttributes();

        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Updates the checkboxes based on the status read in
        wifiCheck.setChecked(wifiOn);
        bluetoothCheck.setChecked(bluetoothOn);
        mobileDataCheck.setChecked(mobileDataOn);
        flightModeCheck.setChecked(flightModeOn);

        // The listeners are attached only after the initial setChecked calls, so loading the saved
        // state does not trigger them.
        flightModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flightModeOn = isChecked;
                adModeConfig.setFlightModeOn(isChecked);
            }
        });

        mobileDataCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mobileDataOn = isChecked;
                adModeConfig.setMobileDataOn(isChecked);
            }
        });

        bluetoothCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bluetoothOn = isChecked;
                adModeConfig.setBluetoothOn(isChecked);

            }
        });

        wifiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wifiOn = isChecked;
                adModeConfig.setWifiOn(isChecked);
            }
        });

        brightnessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both child screens are started with request code 0. onActivityResult tells them
                // apart by which string extra comes back, not by the code.
                Intent intent = new Intent(BT_Advance_Customized_Mode.this, BT_Brightness_Progress.class);
                intent.putExtra("Brightness", "Brightness");
                startActivityForResult(intent, 0);
            }
        });

        standbyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BT_Advance_Customized_Mode.this, BT_Stand_By_Time.class);
                intent.putExtra("Stand_by_time", "Stand_by_time");
                startActivityForResult(intent, 0);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            // This field belongs to the anonymous listener and is re-read from Settings.System in
            // every branch before it is used.
            private boolean airplaneModeOn;

            @Override
            public void onClick(View v) {

                // Mobile data is switched only when its current state differs from the wanted one,
                // and only when deviceSizeFlag is below 3. A failure is logged and the rest of OK
                // still runs.
                if (!adModeConfig.isMobileDataOn()) {
                    if (deviceSizeFlag < 3) {
                        try {
                            if (SettingsHelper.isMobileDataEnabled(BT_Advance_Customized_Mode.this)) {
                                SettingsHelper.setMobileDataEnabled(false, BT_Advance_Customized_Mode.this);
                            }
                        } catch (Exception e) {
                            Log.e("mobiledata", e.toString());
                        }
                    }

                } else {
                    if (deviceSizeFlag < 3) {
                        try {
                            if (!SettingsHelper.isMobileDataEnabled(BT_Advance_Customized_Mode.this)) {
                                SettingsHelper.setMobileDataEnabled(true, BT_Advance_Customized_Mode.this);
                            }
                        } catch (Exception e) {
                            Log.e("mobiledata", e.toString());
                        }
                    }
                }

                // Airplane mode is written only below API 17, so on newer versions every branch
                // here does nothing. Both deviceSizeFlag branches run the same steps. For a wanted
                // on state, a device currently off gets 1 written and a broadcast with state true.
                if (adModeConfig.isFlightModeOn()) {
                    if (deviceSizeFlag < 3) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                airplaneModeOn = Settings.System.getInt(getContentResolver(),
                                        Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                                if (!airplaneModeOn) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        // airplaneModeOn is false on this path, so the ternary
                                        // writes 1.
                                        Settings.System.putInt(getContentResolver(),
                                                Settings.System.AIRPLANE_MODE_ON, airplaneModeOn ? 0 : 1);
                                        Log.e("flightmode_enable", airplaneModeOn + "");
                                        // ACTION_AIRPLANE_MODE_CHANGED is broadcast with a "state"
                                        // extra that announces the newly written state.
                                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                                        intent.putExtra("state", !airplaneModeOn);
                                        sendBroadcast(intent);
                                    }
                                }

                            } catch (Exception e) {
                                Log.e("flightmode_enable", e.toString());
                            }
                        }

                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                airplaneModeOn = Settings.System.getInt(getContentResolver(),
                                        Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                                if (!airplaneModeOn) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        Settings.System.putInt(getContentResolver(),
                                                Settings.System.AIRPLANE_MODE_ON, airplaneModeOn ? 0 : 1);

                                        Log.e("flightmode_enable", airplaneModeOn + "");
                                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                                        intent.putExtra("state", !airplaneModeOn);
                                        sendBroadcast(intent);

                                    }
                                }

                            } catch (Exception e) {
                                Log.e("flightmode_enable", e.toString());
                            }
                        }
                    }
                } else {
                    // For a wanted off state, a device currently on gets 0 written and a broadcast
                    // with state false. A device already off is left alone.
                    if (deviceSizeFlag < 3) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                airplaneModeOn = Settings.System.getInt(getContentResolver(),
                                        Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                                if (airplaneModeOn) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        Settings.System.putInt(getContentResolver(),
                                                Settings.System.AIRPLANE_MODE_ON, airplaneModeOn ? 0 : 1);

                                        Log.e("flightmode_enable", airplaneModeOn + "");
                                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                                        intent.putExtra("state", !airplaneModeOn);
                                        sendBroadcast(intent);

                                    }
                                }

                            } catch (Exception e) {
                                Log.e("flightmode_enable", e.toString());
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                airplaneModeOn = Settings.System.getInt(getContentResolver(),
                                        Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                                if (airplaneModeOn) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        Settings.System.putInt(getContentResolver(),
                                                Settings.System.AIRPLANE_MODE_ON, airplaneModeOn ? 0 : 1);

                                        Log.e("flightmode_enable", airplaneModeOn + "");
                                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                                        intent.putExtra("state", !airplaneModeOn);
                                        sendBroadcast(intent);

                                    }
                                }

                            } catch (Exception e) {
                                Log.e("flightmode_enable", e.toString());
                            }
                        }
                    }
                }

                // applySettings runs after the mobile data and airplane steps and before saving.
                // It handles Wi-Fi, Bluetooth, brightness and screen timeout.
                applySettings(BT_Advance_Customized_Mode.this, adModeConfig);

                // saved is set before serialising, so the stored JSON carries it.
                adModeConfig.setSaved(true);
                SettingsHelper.isSaving = false;

                try {
                    // commit writes synchronously. A failure is only printed, and the activity
                    // still returns its result and finishes.
                    prefsEditor.putString("adMode_data", gson.toJson(adModeConfig));
                    prefsEditor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Flags 1 marks a saved mode, in contrast to the 0 set by Cancel.
                intent.setFlags(1);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setFlags(0);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the brightness and standby values as they were.
        if (resultCode == RESULT_OK) {

            // The string extra only marks which child returned; the chosen value travels in the
            // Intent flags. For example, flags 3 shows standbyLabels[3] and sets standbyIndex to
            // 3.
            String standbySelected = data.getStringExtra("Stand_by_time");
            if (standbySelected != null) {
                int flagdata = data.getFlags();
                Log.e("Mode", standbySelected + "");
                standbyValue.setText(SettingsHelper.standbyLabels[flagdata]);
                standbyIndex = flagdata;
                Log.e("flagdata", flagdata + "");
                adModeConfig.setStandbyIndex(flagdata);

            } else {
                // When the other child returned, the current standby index is written back so the
                // config stays consistent.
                adModeConfig.setStandbyIndex(standbyIndex);
            }

            String brightnessSelected = data.getStringExtra("Brightness");
            if (brightnessSelected != null) {
                int flagdata = data.getFlags();
                Log.e("Mode", brightnessSelected + "");
                // For example, flags 60 shows "60 %" and stores 60 as the brightness percent in
                // both the config and the field.
                brightnessValue.setText(flagdata + " %");
                Log.e("flagdata", flagdata + "");
                adModeConfig.setBrightnessPercent(flagdata);
                brightnessPercent = flagdata;
            } else {
                adModeConfig.setBrightnessPercent(brightnessPercent);
            }
        }

    }

    @Override
    protected void onDestroy() {
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();

        try {
            // Views are released starting from the root layout. Any exception, such as a missing
            // view, is logged rather than rethrown.
            releaseViews(findViewById(R.id.llbat_advaance_setting));

        } catch (Exception e) {
            Log.e("onDestroy", e.toString());
        }

    }

    /**
     * The method walks the tree depth first. It clears each background drawable's callback so the
     * drawable no longer refers to its view. Each group's children are handled before
     * removeAllViews, because removing them first would leave the loop nothing to visit.
     */
    private void releaseViews(View v) {
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                releaseViews(((ViewGroup) v).getChildAt(i));
            ((ViewGroup) v).removeAllViews();
        }
    }


    /**
     * Applies a mode's Wi-Fi, Bluetooth, brightness and standby time to the device. The OK button
     * applies the edited mode with it, and BatteryMainActivity its fixed modes.
     */
    static void applySettings(Activity activity, AdModeConfig adModeConfig) {
        // The application context is used to obtain the WifiManager, not the activity.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Window window = activity.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        int standbyIndex = adModeConfig.getStandbyIndex();
        int originalBrightness, screenTimeoutMillis, originalScreenTimeout;

        // Wi-Fi is set on every call, whatever its current state.
        if (adModeConfig.isWifiOn()) {
            wifiManager.setWifiEnabled(true);
        } else {
            wifiManager.setWifiEnabled(false);
        }

        try {
            // A null default adapter means the device has no Bluetooth, so only a toast is shown.
            // Exceptions from enable or disable are swallowed, so brightness and timeout are still
            // applied.
            if (bluetoothAdapter == null)
                Toast.makeText(activity,
                        activity.getResources().getString(R.string
                                .battery_device_does_not_support_bluetooth), Toast.LENGTH_SHORT)
                        .show();
            else {
                if (adModeConfig.isBluetoothOn()) {
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
            }
        } catch (Exception e) {
        }
        try {
            // Brightness is read before anything is written. If SCREEN_BRIGHTNESS is missing, the
            // exception skips both the window change and the system change, and a toast is shown.
            originalBrightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            int brightness = adModeConfig.getBrightnessPercent();
            // Window brightness is a fraction from 0 to 1, so 25 percent becomes 0.25.
            windowParams.screenBrightness = brightness / 100f;
            window.setAttributes(windowParams);
            // The system setting ranges from 0 to 255 and integer division truncates: 25 percent
            // gives 6375 / 100 = 63.
            int SysBackLightValue = (brightness * 255) / 100;
            Log.e("SysBackLightValue", SysBackLightValue + "");
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    SysBackLightValue);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            Log.e("FoundException", e.toString());
            originalBrightness = 0;
            Toast.makeText(activity, activity.getResources()
                    .getString(R.string.battery_setting_not_found), Toast.LENGTH_SHORT).show();
        }

        // The first five standby entries are in seconds, the rest in minutes
        if (standbyIndex < 5) {
            // For example, an entry of 30 at an index below 5 gives 30000 ms, while an entry of 2
            // at index 5 or above gives 120000 ms.
            screenTimeoutMillis = SettingsHelper.standbyTimes[standbyIndex] * 1000;
        } else {
            screenTimeoutMillis = SettingsHelper.standbyTimes[standbyIndex] * 1000 * 60;
        }

        try {
            // The timeout is read before writing, so a missing SCREEN_OFF_TIMEOUT skips the write.
            // It is read again afterwards to log the value actually stored.
            originalScreenTimeout = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            Log.e("newTimeoutTime", screenTimeoutMillis + "");
            Log.e("screenTimeoutMillis", originalScreenTimeout + "");
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    screenTimeoutMillis);
            originalScreenTimeout = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            Log.e("screenTimeoutMillis", originalScreenTimeout + "");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            Log.e("Exception ", e.toString());
        }
    }
}
