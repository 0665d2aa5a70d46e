/*
 * Robolectric tests for the app-lock password: the startup wizard reached from the main screen's
 * tiles, the lock screen the password guards, the change and reset screens, and the pattern and
 * PIN rules. Screens are built from the intents the app starts, so each test follows a real chain
 * of starts. Patterns are drawn on LockPatternView and PINs entered on PasswordKeypadView, and the
 * results are read back from LockManager, shared preferences and the prompt texts. Pager-based
 * wizards are read through onPage, which first runs the pager's scroll to its end.
 */
package com.selveza.antivitus.guuplus.app.lock;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.activity.MainActivity;
import com.selveza.antivitus.guuplus.app.lock.activity.AppListActivity;
import com.selveza.antivitus.guuplus.app.lock.activity.ChangePasswordActivity;
import com.selveza.antivitus.guuplus.app.lock.activity.LockScreenActivity;
import com.selveza.antivitus.guuplus.app.lock.activity.ResetPasswordActivity;
import com.selveza.antivitus.guuplus.app.lock.activity.StartUpWizardActivity;
import com.selveza.antivitus.guuplus.app.lock.activity.ThreeStepWizardActivity;
import com.selveza.antivitus.guuplus.app.lock.fragment.LockFragment;
import com.selveza.antivitus.guuplus.app.lock.view.LockPatternView;
import com.selveza.antivitus.guuplus.photo.lock.activity.PhotoVaultActivity;
import com.selveza.antivitus.guuplus.view.PasswordKeypadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.LockManager;

import java.time.Duration;
import java.util.List;

import static com.selveza.antivitus.guuplus.app.lock.LockViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Setting, checking, changing and resetting the app-lock password. */
@RunWith(RobolectricTestRunner.class)
public class AppLockPasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LockManager lockManager = LockManager.getInstance(app);

    /**
     * Builds a fresh MainActivity for each call and clicks its app-lock tile; the started intent
     * is then checked to target the given screen.
     */
    private Intent clickAppLockTile(Class<?> opens) {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rl_app_lock).performClick();
        return started(opens);
    }

    /**
     * setup() runs the activity through create, start and resume, so it is on screen when
     * returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A lock screen for a package other than this app.
     */
    private LockScreenActivity lockScreen() {
        return open(LockScreenActivity.class,
                new Intent(app, LockScreenActivity.class).putExtra("locked package name", "com.example.mail"));
    }

    /**
     * The keyboard-type extra is keyed by a string resource; type 0 shows the PIN keypad in these
     * tests.
     */
    private Intent changeScreen(int keyboardType) {
        return new Intent(app, ChangePasswordActivity.class)
                .putExtra(app.getString(R.string.applock_keyboard_type), keyboardType);
    }

    private void assertPrompt(Activity activity, int text) {
        // Compares resource text with what the prompt now shows, so a prompt only briefly shown
        // before reset is missed if the looper ran first.
        assertEquals(app.getString(text), ((TextView) activity.findViewById(R.id.password_prompt)).getText().toString());
    }

    @Test
    public void wizardFromTileTakesPatternTwiceAndEmailThenOpensAppList() {
        StartUpWizardActivity wizard = open(StartUpWizardActivity.class, clickAppLockTile(StartUpWizardActivity.class));
        LockPatternView pattern = find(wizard, LockPatternView.class);
        draw(pattern, "1235");
        draw(pattern, "1235");

        EditText email = find(wizard, EditText.class);
        email.setText("me.example.com");
        wizard.findViewById(R.id.wizard_finish).performClick();
        // Refused input leaves the lock off and starts no screen.
        assertNotNull(email.getError());
        assertFalse(lockManager.isLockEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        email.setText("me@example.com");
        wizard.findViewById(R.id.wizard_finish).performClick();
        assertEquals("1235", lockManager.getGesturePassword());
        assertEquals("me@example.com",
                PreferenceManager.getDefaultSharedPreferences(app).getString("security_email", null));
        // Pattern and e-mail are both saved before the app list is started.
        started(AppListActivity.class);
    }

    @Test
    public void wizardFromPhotoTileOpensPhotoVault() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rl_private_image).performClick();
        StartUpWizardActivity wizard = open(StartUpWizardActivity.class, started(StartUpWizardActivity.class));
        LockPatternView pattern = find(wizard, LockPatternView.class);
        draw(pattern, "1235");
        draw(pattern, "1235");
        find(wizard, EditText.class).setText("me@example.com");
        wizard.findViewById(R.id.wizard_finish).performClick();
        open(PhotoVaultActivity.class, started(PhotoVaultActivity.class));
        // After the wizard, PhotoVaultActivity must start no further lock screen.
        assertNull("the vault opens without asking again", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tileAsksForPatternFirstWrongShakesRightOpensList() {
        lockManager.saveGesturePassword("1235");
        ((AntiVirusApplication) app).setLockRequired(true);
        ActivityController<AppListActivity> list =
                Robolectric.buildActivity(AppListActivity.class, clickAppLockTile(AppListActivity.class)).setup();
        LockScreenActivity lock = open(LockScreenActivity.class, started(LockScreenActivity.class));

        LockPatternView pattern = find(lock, LockPatternView.class);
        draw(pattern, "1478");
        // A wrong pattern sets an animation on the view and leaves the lock screen open.
        assertNotNull("shakes", pattern.getAnimation());
        assertFalse(lock.isFinishing());
        idle();
        draw(pattern, "1235");
        assertTrue(lock.isFinishing());
        idle();
        list.pause().resume();
        // Pausing and resuming the list after a pass must not ask for the password again.
        assertNull("the list is not locked again", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pinSetOnChangeScreenUnlocksWithKeypadChosenFromMenu() {
        lockManager.saveGesturePassword("1235");
        // Keyboard type 0 opens the PIN keypad; the PIN is set and confirmed while the gesture
        // password "1235" stays saved.
        ChangePasswordActivity change = open(ChangePasswordActivity.class, changeScreen(0));
        PasswordKeypadView keypad = find(change, PasswordKeypadView.class);
        enter(keypad, "2468");
        enter(keypad, "2468");
        assertTrue(change.isFinishing());

        LockScreenActivity lock = lockScreen();
        // The lock screen shows a pattern first; this menu item switches it to the keypad.
        shadowOf(lock).clickMenuItem(R.id.action_change);
        PasswordKeypadView lockKeypad = find(lock, PasswordKeypadView.class);
        assertEquals("white digits on the dark lock screen", app.getResources().getColor(R.color.applock_white),
                ((TextView) lockKeypad.findViewWithTag("1")).getCurrentTextColor());
        enter(lockKeypad, "2468");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPasswordWithStoredEmailSetsNewPatternOtherEmailRefused() {
        lockManager.saveGesturePassword("1235");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("security_email", "me@example.com").commit();
        // The forgot-password menu item on the lock screen starts the reset wizard.
        shadowOf(lockScreen()).clickMenuItem(R.id.action_forget_password);
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, started(ResetPasswordActivity.class));
        ViewPager pager = (ViewPager) reset.findViewById(R.id.wizard_pager);
        EditText email = find(reset, EditText.class);

        email.setText("other@example.com");
        reset.findViewById(R.id.security_next).performClick();
        idle();
        // A different address shows a dialog and keeps the pager on the e-mail page.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(0, pager.getCurrentItem());

        email.setText("me@example.com");
        reset.findViewById(R.id.security_next).performClick();
        // The right address moves on; the new pattern is drawn on page 1 and confirmed on page 2.
        draw(onPage(pager, 1, LockPatternView.class), "1236");
        draw(onPage(pager, 2, LockPatternView.class), "1236");
        assertTrue(reset.isFinishing());

        LockScreenActivity lock = lockScreen();
        draw(find(lock, LockPatternView.class), "1236");
        // The new pattern unlocks a fresh lock screen, so it was saved as the gesture password.
        assertTrue(lock.isFinishing());
    }

    /** The view of the type on the page the pager has settled on (a sideways stroke must not swipe it). */
    private static <T extends View> T onPage(ViewPager pager, int page, Class<T> type) {
        // Runs one second of main-looper tasks, letting the pager's posted page change and
        // animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames, so the pager's scroll is run to its end here, as drawing does.
        pager.computeScroll();
        pager.computeScroll();
        assertEquals(page, pager.getCurrentItem());
        // The view is looked up in the fragment the adapter returns for that page, so a null view
        // fails here with the page named.
        T view = find(((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView(), type);
        assertNotNull(type.getSimpleName() + " on page " + page, view);
        return view;
    }

    /** Turned on the e-mail page: the new-pattern page on screen is the one that answers. */
    @Test
    public void resetWizardTurnedAnswersOnPageShown() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("security_email", "me@example.com").commit();
        ActivityController<ResetPasswordActivity> reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        // Recreated before the e-mail is entered, so the pager and its fragments are those of the
        // new activity.
        reset.recreate();
        find(reset.get(), EditText.class).setText("me@example.com");
        reset.get().findViewById(R.id.security_next).performClick();
        ViewPager pager = (ViewPager) reset.get().findViewById(R.id.wizard_pager);
        draw(onPage(pager, 1, LockPatternView.class), "12");
        assertEquals(app.getString(R.string.applock_error_at_least_4),
                ((TextView) onPage(pager, 1, View.class).findViewById(R.id.password_prompt)).getText().toString());
    }

    /** Turned while the new-pattern page shows its lock: no lock is left off screen, and the pages still work. */
    @Test
    public void resetWizardTurnedOnLockPageKeepsItsLocks() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("security_email", "me@example.com").commit();
        ActivityController<ResetPasswordActivity> reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        find(reset.get(), EditText.class).setText("me@example.com");
        reset.get().findViewById(R.id.security_next).performClick();
        onPage((ViewPager) reset.get().findViewById(R.id.wizard_pager), 1, LockPatternView.class);
        // Recreated after page 1 has settled, then the new pager is settled on the same page.
        reset.recreate();
        ViewPager pager = (ViewPager) reset.get().findViewById(R.id.wizard_pager);
        onPage(pager, 1, LockPatternView.class);
        // Every LockFragment in the rebuilt fragment tree must have a view that is shown.
        assertLocksShown(reset.get().getSupportFragmentManager().getFragments());

        // Back to the e-mail page lets the confirm page go; going on makes it again.
        reset.get().onBackPressed();
        find(reset.get(), EditText.class).setText("me@example.com");
        reset.get().findViewById(R.id.security_next).performClick();
        draw(onPage(pager, 1, LockPatternView.class), "1236");
        draw(onPage(pager, 2, LockPatternView.class), "1236");
        // After going back and on again, page 2 confirms the pattern set on page 1, and it is
        // saved.
        assertEquals("1236", lockManager.getGesturePassword());
    }

    /**
     * Recurses only into fragments that have a view; a LockFragment itself must be shown and is
     * not searched further.
     */
    private static void assertLocksShown(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof LockFragment) {
                assertTrue(fragment + " shown", fragment.getView() != null && fragment.getView().isShown());
            } else if (fragment.getView() != null) {
                assertLocksShown(fragment.getChildFragmentManager().getFragments());
            }
        }
    }

    /** The three-step screen's reset wizard: a new pattern twice, then a new PIN twice. */
    @Test
    public void threeStepResetWizardSavesPatternAndPin() {
        // The wizard type is the reset wizard's integer resource, passed under its string-resource
        // key.
        ThreeStepWizardActivity wizard = open(ThreeStepWizardActivity.class, new Intent(app, ThreeStepWizardActivity.class)
                .putExtra(app.getString(R.string.applock_wizard_type), app.getResources().getInteger(R.integer.applock_reset_password_wizard)));
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.wizard_pager);
        // Pattern set and confirmed on page 0, then the PIN on page 1; the wizard finishes after
        // the PIN.
        draw(onPage(pager, 0, LockPatternView.class), "1236");
        draw(onPage(pager, 0, LockPatternView.class), "1236");
        enter(onPage(pager, 1, PasswordKeypadView.class), "2468");
        enter(onPage(pager, 1, PasswordKeypadView.class), "2468");
        assertTrue(wizard.isFinishing());
        assertEquals("1236", lockManager.getGesturePassword());
        assertEquals("2468", lockManager.getPinPassword());
    }

    /** Pattern length, a cell passed over on the way, and the confirmation in the wizard. */
    @Test
    public void wizardPatternRules() {
        // No intent, so the wizard starts with its default setup.
        StartUpWizardActivity wizard = open(StartUpWizardActivity.class, null);
        LockPatternView pattern = find(wizard, LockPatternView.class);
        // Two points is refused with the at-least-4 error; idle() lets the view be ready for the
        // next stroke.
        draw(pattern, "15");
        assertPrompt(wizard, R.string.applock_error_at_least_4);
        idle();
        // "135" is taken as the first pattern, the cell passed over being counted, so the prompt
        // asks to confirm.
        draw(pattern, "135");
        assertPrompt(wizard, R.string.applock_confirm_pattern);
        // A different pattern fails the confirmation; "1235" then matches the first pattern and
        // the e-mail step appears.
        draw(pattern, "1596");
        assertPrompt(wizard, R.string.applock_try_again);
        idle();
        draw(pattern, "1235");
        assertNotNull("e-mail step", find(wizard, EditText.class));
    }

    /** The delete key, and a mismatching confirmation that keeps the first PIN, on the change screen. */
    @Test
    public void changePinRules() {
        ChangePasswordActivity change = open(ChangePasswordActivity.class, changeScreen(0));
        PasswordKeypadView keypad = find(change, PasswordKeypadView.class);
        // The "9" is removed with the first key of the keypad's last row, so the first PIN is
        // exactly 2468.
        keypad.findViewWithTag("9").performClick();
        lastRow(keypad).getChildAt(0).performClick();
        enter(keypad, "2468");
        assertPrompt(change, R.string.applock_confirm_pin);
        // The mismatching confirmation shows an error and saves nothing.
        enter(keypad, "1357");
        assertPrompt(change, R.string.applock_error_wrong_pin);
        assertNull(lockManager.getPinPassword());
        idle();
        // After idle(), 2468 still confirms, so the first PIN was kept through the error.
        enter(keypad, "2468");
        assertEquals("2468", lockManager.getPinPassword());
    }

    /** Only a pass for this app clears the lock requirement of the screens behind the password. */
    @Test
    public void otherAppsPassKeepsLockRequired() {
        lockManager.saveGesturePassword("1235");
        // The list is built so its screens are in place when the broadcast arrives.
        Robolectric.buildActivity(AppListActivity.class).setup();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.selveza.applock.applicationpassedtest")
                .putExtra("com.selveza.applock.extra.package.name", "com.example.mail"));
        // idle() delivers the local broadcast; a pass for another package must leave the lock
        // required.
        idle();
        assertTrue(((AntiVirusApplication) app).isLockRequired());
    }
}
