/*
 * Launches whatever activity the manifest marks as launcher, waits in real time for its splash to
 * start main_display and finish, then builds main_display from that same intent and draws its
 * decor view into a PNG file. The wait has to poll because nothing the test does advances the
 * splash's timer.
 */
package com.gardenia.smartgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gardenia.smartgps.main.main_application;
import com.gardenia.smartgps.main.main_display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The start: launches the manifest's launcher activity as Android would, lets the 3-second
 * splash pass and writes the screen it reaches to target/main_screen.png.
 * Run alone with: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensTheMainScreen() throws Exception {
        main_application app = Host.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved by name from the launch intent, so the test follows the manifest
        // rather than a fixed activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Taken before the splash is built, so the elapsed time covers the whole splash.
        long shown = System.currentTimeMillis();
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // The splash's Timer runs in real time on its own thread.
        Intent next = null;
        // Stops once the next activity has started and the splash is finishing, or after 10 s; the
        // 3 s lower bound is checked afterwards.
        while (System.currentTimeMillis() - shown < 10000 && (next == null || !splash.isFinishing())) {
            Thread.sleep(50);
            // getNextStartedActivity removes the intent it returns, so the first non-null one is
            // kept.
            next = next != null ? next : shadowOf(app).getNextStartedActivity();
        }
        assertTrue(System.currentTimeMillis() - shown >= 3000);
        assertEquals(main_display.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so any extras it sent reach main_display.
        Activity main = Robolectric.buildActivity(main_display.class, next).setup().get();
        Host.run(1000);
        View screen = main.getWindow().getDecorView();
        assertTrue(screen.getWidth() > 0 && screen.getHeight() > 0);
        // createBitmap throws on a zero width or height, hence the size check above; NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target", "main_screen.png");
        // try-with-resources closes the stream before the file length is read.
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
