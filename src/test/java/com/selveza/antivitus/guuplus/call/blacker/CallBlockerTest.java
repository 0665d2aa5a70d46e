/*
 * Tests the call blocker as a user reaches it from the home tile: numbers typed into the screen
 * are reduced to digits, kept across screen instances and listed, and a ringing phone-state
 * broadcast for a listed number ends the call. Ended calls are counted by CountingTelecomManager,
 * whose static counter setUp zeroes before each test. call() reports the change in that counter
 * across one broadcast, so each check sees only the call it sent.
 */
package com.selveza.antivitus.guuplus.call.blacker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.activity.MainActivity;
import com.selveza.antivitus.guuplus.call.blacker.activity.CallMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call blocker, opened from the home tile; calls arrive as the phone-state broadcast, which
 * reaches the receiver declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallBlockerTest.CountingTelecomManager.class)
public class CallBlockerTest {

    /** Robolectric's endCall records nothing; this one counts the calls ended. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static, so the test can read it through the class; every test starts it at 0 from setUp.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            // Reports success to the caller, as a real end of call would.
            return true;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CountingTelecomManager.ended = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent intentFromHomeTile() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.rl_private_call).performClick();
        // The tile's click may post work, so the main looper runs before the started intent is
        // read.
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CallMainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Activity open(Intent intent) {
        // Each call builds a fresh instance, so opening the same intent twice shows whether the
        // list survives a new screen.
        return Robolectric.buildActivity(CallMainActivity.class, intent).setup().get();
    }

    private static void add(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.et_call_number)).setText(number);
        screen.findViewById(R.id.btn_call_add).performClick();
        idle();
    }

    private static List<String> shown(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_call_numbers)).getAdapter();
        List<String> items = new ArrayList<>();
        // String.valueOf turns each item into text, so rows compare as plain number strings.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** Sends a phone-state broadcast; returns how many calls were ended by it. */
    private int call(String state, String number) {
        // The counter only grows, so the difference before and after isolates this one broadcast.
        int before = CountingTelecomManager.ended;
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        // Goes to the receiver declared in the manifest; idling lets it run before counting.
        context.sendBroadcast(intent);
        idle();
        return CountingTelecomManager.ended - before;
    }

    private int ring(String number) {
        return call(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    @Test
    public void blockListAddsKeepsEndsCallsAndRemoves() {
        Intent intent = intentFromHomeTile();
        Activity screen = open(intent);

        add(screen, "5551234");
        add(screen, "5559876");
        assertEquals(Arrays.asList("5551234", "5559876"), shown(screen));
        // The field is expected empty after a successful add.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_call_number)).getText().toString());

        ShadowToast.reset();
        // Spaces alone count as an empty number: a toast is shown and the list keeps its two
        // entries.
        add(screen, "   ");
        assertEquals(context.getString(R.string.call_blocker_empty_number),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, shown(screen).size());

        // A second screen from the same intent shows both numbers, so the list is kept outside the
        // first instance.
        Activity again = open(intent);
        assertEquals(Arrays.asList("5551234", "5559876"), shown(again));

        assertEquals(1, ring("5551234"));
        assertEquals(0, ring("5550000"));

        ListView list = (ListView) again.findViewById(R.id.lv_call_numbers);
        // Clicking row 0 asks for confirmation; the positive button removes "5551234".
        list.performItemClick(null, 0, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("5559876"), shown(again));
        assertEquals(0, ring("5551234"));
        assertEquals(1, ring("5559876"));
    }

    @Test
    public void numbersMatchWithoutSeparatorsAndOnlyRingingCallsAreEnded() {
        Activity screen = open(intentFromHomeTile());
        ShadowToast.reset();
        // Only separators and spaces reduce to nothing, so this is rejected like a blank entry.
        add(screen, " - ( ) . ");
        assertEquals(context.getString(R.string.call_blocker_empty_number),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, shown(screen).size());

        add(screen, "(555) 12-34");
        // "(555) 12-34" is stored and shown as the digits "5551234".
        assertEquals(Arrays.asList("5551234"), shown(screen));
        // Incoming numbers are reduced the same way before matching, so "555 12.34" matches;
        // "55512345" does not, nor does an empty or null number.
        assertEquals(1, ring("555 12.34"));
        assertEquals(1, ring("5551234"));
        assertEquals(0, ring("55512345"));
        assertEquals(0, ring(""));
        assertEquals(0, ring(null));
        // Off-hook and idle states never end a call, even for a listed number.
        assertEquals(0, call(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234"));
        assertEquals(0, call(TelephonyManager.EXTRA_STATE_IDLE, "5551234"));

        add(screen, "555-12 34");
        // "555-12 34" has the same digits as the stored entry, so no second row is added.
        assertEquals(1, shown(screen).size());
    }
}
