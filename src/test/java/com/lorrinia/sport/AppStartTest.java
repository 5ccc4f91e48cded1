/*
 * Drives the app's start under Robolectric on a fixed 360x640 mdpi screen with native graphics, so
 * the saved screenshots hold real pixels. The first test checks the splash's timing window by
 * advancing the main looper's clock: nothing is started at 1.5 s, and by 2.1 s MainActivity is
 * started and the splash is finishing. The second test checks that leaving the splash with Back
 * cancels the delayed start.
 */
package com.lorrinia.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorrinia.sport.activity.MainActivity;
import com.lorrinia.sport.activity.SCBeginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the launcher's splash opens MainActivity after its delay; both
 * screens are drawn to target/screenshots/start-splash.png and start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

    @Test
    public void splashOpensHomeAfterItsDelay() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lorrinia.sport");
        ActivityController<SCBeginActivity> splash =
                Robolectric.buildActivity(SCBeginActivity.class, launch).setup();
        // Confirms that the manifest's launcher is the splash, so the test starts what a device
        // would start.
        assertEquals(SCBeginActivity.class.getName(), launcherName());
        // Runs work posted during setup before the splash is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        draw(splash.get(), "start-splash.png");

        // At 1500 ms the delayed start must not have fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        // 600 ms more makes 2100 ms in total, so the start must fall between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Home is built from the exact intent the splash sent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(home, "start-home.png");
    }

    @Test
    public void backOnTheSplashDoesNotOpenHomeLater() {
        ActivityController<SCBeginActivity> splash = Robolectric.buildActivity(SCBeginActivity.class).setup();
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        // Destroyed before the clock moves 3 s, so any start still pending would show up as a
        // started activity.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** The activity the manifest names as the launcher. */
    private static String launcherName() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lorrinia.sport");
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
    }

    private static void draw(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's size from the layout pass that setup() ran.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, so the files land under the test run's working directory.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
