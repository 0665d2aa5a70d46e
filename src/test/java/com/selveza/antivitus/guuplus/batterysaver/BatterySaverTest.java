/*
 * Exercises the battery saver end to end under Robolectric. The home tile opens the battery
 * screen, whose mode buttons and customized-mode editor write the "mode" and "adMode_data"
 * preferences and the system brightness and screen-off settings. The BatteryService that screen
 * starts reacts to battery and power broadcasts by opening the charging screen or the low-battery
 * warning. Each test reaches its screens through real clicks and hands picker and editor results
 * back itself with receiveResult, because every activity is built separately. The started helper
 * drains the application's shared queue of started activities, so each count only covers what
 * happened since the previous drain.
 */
package com.selveza.antivitus.guuplus.batterysaver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.activity.MainActivity;
import com.selveza.antivitus.guuplus.batterysaver.activity.BT_Advance_Customized_Mode;
import com.selveza.antivitus.guuplus.batterysaver.activity.BT_Brightness_Progress;
import com.selveza.antivitus.guuplus.batterysaver.activity.BT_Stand_By_Time;
import com.selveza.antivitus.guuplus.batterysaver.activity.BatteryMainActivity;
import com.selveza.antivitus.guuplus.batterysaver.activity.BatterySettingActivity;
import com.selveza.antivitus.guuplus.batterysaver.activity.ScreenActivity;
import com.selveza.antivitus.guuplus.batterysaver.activity.WarnDialogActivity;
import com.selveza.antivitus.guuplus.batterysaver.service.BatteryService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    /**
     * The application that every broadcast, preference and system setting in a test goes through.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Brightness 200 and a 60000 ms timeout are the baseline; the xlarge test expects
        // brightness still at 200 after a cancel, so any write would show against it.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // Both flags are static fields of the service, so they are set back before every test
        // instead of keeping whatever an earlier test left.
        BatteryService.plugFlag = false;
        // getDeclaredField with setAccessible reaches a field that is not accessible from here;
        // setBoolean with a null target works only because the field is static.
        Field warnAllowed = BatteryService.class.getDeclaredField("warnAllowed");
        warnAllowed.setAccessible(true);
        warnAllowed.setBoolean(null, true);
    }

    private SharedPreferences prefs() {
        // The default preferences file holds "mode", "adMode_data", "smart_charge" and
        // "warn_when_low" as these tests read and write them.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A battery change, the percent reported on a scale of 200. */
    private void battery(int percent, int status) {
        // The level is doubled against a scale of 200, so battery(42, ...) sends level 84 of 200
        // and 42% is expected on screen. The broadcast is sticky, so a screen opened afterwards
        // still gets this value, as the first test relies on.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent * 2).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Runs the receivers the broadcast queued on the main looper before the caller asserts
        // anything.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once when the click started a different screen than the one the test is about
        // to build.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist and its
        // start-up work has run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The battery screen as the home tile opens it. */
    private BatteryMainActivity openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.rl_battery_management).performClick();
        return start(BatteryMainActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** BatteryService, created and started with the intent the battery screen sends. */
    private ServiceController<BatteryService> runService() {
        // Opening the screen this way is what starts the service; the service is not started
        // directly.
        BatteryMainActivity main = openFromHome();
        Intent intent;
        // Skips any other service the screen started; if BatteryService is never among them,
        // intent becomes null and the loop throws.
        do {
            intent = shadowOf(main).getNextStartedService();
        } while (!BatteryService.class.getName().equals(intent.getComponent().getClassName()));
        // Flags 0 and start id 1; connectPower later delivers start id 2 to the same controller.
        return Robolectric.buildService(BatteryService.class, intent).create().startCommand(0, 1);
    }

    /** Activities of the given class started since the last call (Object.class only clears). */
    private int started(Class<?> type) {
        int count = 0;
        Intent intent;
        // No started activity is of class Object, so started(Object.class) only empties the queue
        // and returns 0.
        while ((intent = shadowOf(context).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getInt without a default throws when the setting was never written; setUp writes both
     * settings the tests read.
     */
    private int setting(String name) throws Exception {
        return Settings.System.getInt(context.getContentResolver(), name);
    }

    @Test
    public void homeTileShowsLevelAndCustomizedModeIsStoredAndApplied() throws Exception {
        // Sent before the screen exists; the sticky broadcast still reaches it, so the level reads
        // 42%.
        battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BatteryMainActivity main = openFromHome();
        assertEquals("42%", text(main, R.id.tv_battery_level));

        main.findViewById(R.id.rb_mode_customized).performClick();
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        BT_Advance_Customized_Mode editor = start(BT_Advance_Customized_Mode.class, editorIntent);

        // Progress 35 is expected back as 40 percent, and 45 later as 50, both in the label and in
        // the stored JSON.
        chooseBrightness(editor, 35);
        assertEquals("40 %", text(editor, R.id.txtbrighness));

        editor.findViewById(R.id.llstandbytime).performClick();
        Intent standbyIntent = shadowOf(editor).getNextStartedActivity();
        BT_Stand_By_Time standby = start(BT_Stand_By_Time.class, standbyIntent);
        ListView list = (ListView) standby.findViewById(R.id.lv_standby_time);
        // Row 6 of the standby list, which the editor then shows as "2 minutes" and stores as
        // standbyIndex 6.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        // The original request intent is passed back so the editor treats the result as the answer
        // to that request.
        shadowOf(editor).receiveResult(standbyIntent, Activity.RESULT_OK, shadowOf(standby).getResultIntent());
        assertEquals("2 minutes", text(editor, R.id.txtstandby));
        ((CheckBox) editor.findViewById(R.id.imgbtnadvance_Mobile_data)).setChecked(true);

        editor.findViewById(R.id.btnadvancemodeok).performClick();
        assertTrue(editor.isFinishing());
        // The "{}" default makes a missing entry fail on getInt instead of on parsing null.
        JSONObject stored = new JSONObject(prefs().getString("adMode_data", "{}"));
        assertEquals(40, stored.getInt("brightnessPercent"));
        assertEquals(6, stored.getInt("standbyIndex"));
        assertTrue(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        // The system setting uses a 0-255 scale: 40 * 255 / 100 is 102 in integer arithmetic. The
        // 120000 ms timeout matches the "2 minutes" row.
        assertEquals(40 * 255 / 100, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        // Mode 3 and the customized button are checked only after the editor's result reaches the
        // battery screen.
        shadowOf(main).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(3, prefs().getInt("mode", 0));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mode_customized)).isChecked());

        // Reopened, a brightness chosen alone keeps the stored standby time
        main.findViewById(R.id.rb_mode_customized).performClick();
        editor = start(BT_Advance_Customized_Mode.class, shadowOf(main).getNextStartedActivity());
        // Only brightness is chosen this time; standbyIndex must still read 6 from the first save.
        chooseBrightness(editor, 45);
        editor.findViewById(R.id.btnadvancemodeok).performClick();
        stored = new JSONObject(prefs().getString("adMode_data", "{}"));
        assertEquals(50, stored.getInt("brightnessPercent"));
        assertEquals(6, stored.getInt("standbyIndex"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void editorShowsStoredModeOnXlargeScreenAndCancelKeepsIt() throws Exception {
        // This JSON is compared character for character after the cancel, so the editor must not
        // rewrite it at all.
        String json = "{\"brightnessPercent\":60,\"standbyIndex\":3,\"wifiOn\":true,\"saved\":true}";
        // commit writes synchronously, so the screen sees both values when it opens.
        prefs().edit().putString("adMode_data", json).putInt("mode", 2).commit();
        BatteryMainActivity main = openFromHome();
        main.findViewById(R.id.rb_mode_customized).performClick();
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        BT_Advance_Customized_Mode editor = start(BT_Advance_Customized_Mode.class, editorIntent);
        assertEquals("60 %", text(editor, R.id.txtbrighness));
        // Stored index 3 is shown as "30 seconds".
        assertEquals("30 seconds", text(editor, R.id.txtstandby));
        assertTrue(((CheckBox) editor.findViewById(R.id.imgbtnadvance_wifi)).isChecked());
        // With the xlarge qualifier the mobile data row is expected to be hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.llMobile_data).getVisibility());

        // A cancelled brightness choice changes nothing.
        editor.findViewById(R.id.llbrighnesssetting).performClick();
        Intent brightnessIntent = shadowOf(editor).getNextStartedActivity();
        BT_Brightness_Progress brightness = start(BT_Brightness_Progress.class, brightnessIntent);
        brightness.findViewById(R.id.btn_brightness_cancel).performClick();
        // The picker's own result code goes back with no data, so the brightness label must stay
        // at 60 %.
        shadowOf(editor).receiveResult(brightnessIntent, shadowOf(brightness).getResultCode(), null);
        assertEquals("60 %", text(editor, R.id.txtbrighness));

        editor.findViewById(R.id.btnadvancemodecancel).performClick();
        // Even delivered as RESULT_OK, the editor's cancel must leave mode 2, which the screen
        // shows as the sleep button, and brightness at the 200 baseline.
        shadowOf(main).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(json, prefs().getString("adMode_data", ""));
        assertEquals(2, prefs().getInt("mode", 0));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mode_sleep)).isChecked());
        assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void superPowerSavingModeAppliesItsPreset() throws Exception {
        // Starting in mode 3 means the customized button is checked, so the click below is a real
        // change of mode.
        prefs().edit().putInt("mode", 3).commit();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned on first so the preset can be seen turning it off.
        wifi.setWifiEnabled(true);
        BatteryMainActivity main = openFromHome();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mode_customized)).isChecked());

        main.findViewById(R.id.rb_mode_super_saving).performClick();
        // Unlike the customized button, this one opens no editor.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(25, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        // The window attribute uses a 0-1 scale, so 0.1 sits beside system brightness 25 on the
        // 0-255 scale.
        assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(1, prefs().getInt("mode", 0));
    }

    /** Opens the brightness picker from the editor and returns the bar's progress to it. */
    private void chooseBrightness(BT_Advance_Customized_Mode editor, int progress) {
        // The picker is started and driven like any other screen; its result then reaches the
        // editor through receiveResult.
        editor.findViewById(R.id.llbrighnesssetting).performClick();
        Intent brightnessIntent = shadowOf(editor).getNextStartedActivity();
        BT_Brightness_Progress brightness = start(BT_Brightness_Progress.class, brightnessIntent);
        ((SeekBar) brightness.findViewById(R.id.sb_brightness)).setProgress(progress);
        brightness.findViewById(R.id.btn_brightness_ok).performClick();
        shadowOf(editor).receiveResult(brightnessIntent, Activity.RESULT_OK,
                shadowOf(brightness).getResultIntent());
    }

    /** Power connected, as the system tells the running service, and the screen it opens. */
    private ScreenActivity connectPower(ServiceController<BatteryService> service) {
        // Emptied first, so the activity read after the broadcast can only be one it caused.
        started(Object.class);
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // The receiver answers with a service intent carrying show_locker; that intent is then
        // handed to the running service controller, which is what opens the charging screen.
        Intent locker = shadowOf(context).getNextStartedService();
        assertTrue(locker.getBooleanExtra("show_locker", false));
        service.withIntent(locker).startCommand(0, 2);
        Intent screen = shadowOf(context).getNextStartedActivity();
        // null means the service opened nothing, which the smart-charge test uses as "no charging
        // screen".
        return screen == null ? null : start(ScreenActivity.class, screen);
    }

    private void slide(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        // One horizontal stroke at y 300 starting from x 10: four moves 10 ms apart, each a
        // quarter of the distance further, then the release at t + 50. With distance 100 the moves
        // reach 35, 60, 85 and 110.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    10 + distance * i / 4, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10 + distance, 300, 0));
        // Gives work posted by the release, such as the layout settling back, 300 ms of clock time
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void powerConnectedOpensChargingScreenAndSlidingClosesIt() throws Exception {
        // Without smart_charge no charging screen opens, as the next test checks.
        prefs().edit().putBoolean("smart_charge", true).commit();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4000 MB total and 1000 MB available; the 75% expected below matches the 3000 MB in use.
        memory.totalMem = 4000L << 20;
        memory.availMem = 1000L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes the total, free and available block counts; external storage is
        // reported as mounted so it is counted.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 20);
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);

        ScreenActivity screen = connectPower(runService());
        assertEquals("75%", text(screen, R.id.tv_ram));
        assertEquals("30%", text(screen, R.id.tv_storge));
        assertEquals("80%", text(screen, R.id.tv_electricity));

        View layout = screen.findViewById(R.id.sildingFinishLayout);
        // A slide over 0.6 of the width is expected to finish the screen; 0.2 of it, in the next
        // test, is not.
        slide(layout, layout.getWidth() * 0.6f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chargingScreenNeedsSmartChargeAndAFarSlide() throws Exception {
        ServiceController<BatteryService> service = runService();
        // smart_charge is still unset, so power connecting opens nothing.
        assertNull(connectPower(service));

        // The same running service is reused after the preference is turned on.
        prefs().edit().putBoolean("smart_charge", true).commit();
        ScreenActivity screen = connectPower(service);
        View layout = screen.findViewById(R.id.sildingFinishLayout);
        slide(layout, layout.getWidth() * 0.2f);
        assertFalse(screen.isFinishing());
        // After the short slide the layout is expected back at translation 0 once the 300 ms have
        // passed.
        assertEquals(0f, layout.getTranslationX(), 0.01f);
    }

    @Test
    public void lowBatteryWarnsOncePerDischarge() throws Exception {
        // A threshold of 20 is written straight to the preferences, without the settings screen.
        prefs().edit().putInt("warn_when_low", 20).commit();
        runService();
        // Drops the activities started while opening the home and battery screens.
        started(Object.class);
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Intent warning = shadowOf(context).getNextStartedActivity();
        WarnDialogActivity dialog = start(WarnDialogActivity.class, warning);
        assertTrue(text(dialog, R.id.tv_warn_message).contains("15%"));

        // Later drops during the same discharge must not warn again.
        battery(14, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(13, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(0, started(WarnDialogActivity.class));
    }

    /** The settings, as the battery screen opens them. */
    private BatterySettingActivity openSettings(BatteryMainActivity main) {
        main.findViewById(R.id.tv_battery_settings).performClick();
        return start(BatterySettingActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Chooses a low-battery entry in the settings, leaves them and returns the summary shown on reopening. */
    private String chooseWarning(String entry) {
        BatteryMainActivity main = openFromHome();
        // The test treats position 1 of the settings list as the low-battery preference, whose
        // click opens a list dialog.
        openSettings(main).getListView().performItemClick(null, 1, 1);
        idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int index = 0;
        // Entries are matched by their shown label, so callers pass "10 %" or "Off" rather than
        // stored values.
        while (!entry.equals(entries.getItemAtPosition(index).toString())) {
            index++;
        }
        entries.performItemClick(null, index, index);
        idle();
        // A second settings screen is opened so the summary read is the stored choice, not the one
        // just clicked.
        ListPreference warn = (ListPreference) openSettings(main).findPreference("warn_when_low");
        // Clears the starts of these screens so they never count as warnings later.
        started(Object.class);
        return warn.getSummary().toString();
    }

    @Test
    public void warningNeedsThresholdAndDischargeAndReturnsAfterACharge() throws Exception {
        runService();
        started(Object.class);
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Before any choice no warning comes even at 15%; the message names the off value as -1.
        assertEquals("off at -1", 0, started(WarnDialogActivity.class));

        assertEquals("10 %", chooseWarning("10 %"));
        // 11% is still above a threshold of 10, so nothing warns.
        battery(11, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("above 10", 0, started(WarnDialogActivity.class));
        assertEquals("20 %", chooseWarning("20 %"));
        // Charging at 15% and discharging at 21% both stay silent; 20% exactly warns, so the
        // threshold itself counts as low.
        battery(15, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(21, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("not while charging nor above it", 0, started(WarnDialogActivity.class));
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(1, started(WarnDialogActivity.class));

        // A charge in between allows one more warning, here at 19%.
        battery(30, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("again after a charge", 1, started(WarnDialogActivity.class));

        assertEquals("Off", chooseWarning("Off"));
        // With "Off" chosen, even a drop to 5% after a charge stays silent.
        battery(30, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("off again", 0, started(WarnDialogActivity.class));
    }
}
