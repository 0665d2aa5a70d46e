/*
 * Robolectric tests that start the app from the manifest's launch intent, as a launcher would, and
 * then use the home screen. One test lays the window out at a fixed 720x1280, renders it to a PNG
 * file, and checks that the clean button starts CleanMemoryActivity. The other two press back on
 * the home screen to raise the rating dialog and check what each answer stores and starts. Native
 * graphics mode makes the drawn bitmap hold real rendered pixels.
 */
package com.selveza.antivitus.guuplus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.clean.memory.activity.CleanMemoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.gallery.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the Application from the manifest, then the launcher activity
 * that the manifest names. {@link #launcherShowsHomeScreen()} is also the README's start command:
 * it writes a picture of the screen to the path in the "screenshot" property
 * (target/home-screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from the manifest rather than named, so the test
        // follows whichever activity the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives create, start, postCreate, resume and visible, leaving the activity on
        // screen as after a real launch.
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        Activity activity = startLauncher();
        assertTrue(activity instanceof MainActivity);

        View decor = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        // Measuring and laying out the decor view at exactly 720x1280 fixes the picture size
        // whatever device Robolectric emulates.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/home-screen.png"));
        // The path is made absolute so that a bare file name still has a parent directory to
        // create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);

        activity.findViewById(R.id.rl_clean).performClick();
        // The click is checked through the intent the shadow records, since Robolectric does not
        // start the next activity on its own.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rateDialogDislikeClosesHomeAndIsNotAskedAgain() throws Exception {
        MainActivity activity = (MainActivity) startLauncher();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dislike).performClick();
        // Both answers set the five-star flag. The second launch below checks the effect: back
        // then finishes the activity without any dialog.
        assertTrue(PrefsHelper.getHasVoteFiveStar(activity));
        assertTrue(activity.isFinishing());

        MainActivity second = (MainActivity) startLauncher();
        // Reset after the second launch, so that getLatestDialog can only report a dialog raised
        // by the back press that follows.
        ShadowDialog.reset();
        second.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(second.isFinishing());
    }

    @Test
    public void rateDialogLikeOpensStorePage() throws Exception {
        MainActivity activity = (MainActivity) startLauncher();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_like).performClick();
        assertTrue(PrefsHelper.getHasVoteFiveStar(activity));
        assertFalse(activity.isFinishing());
        // The store intent is read from the application's shadow rather than the activity's.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // This checks only that the store URI contains the package name, not its scheme or host.
        assertTrue(store.getDataString().contains(activity.getPackageName()));
    }
}
