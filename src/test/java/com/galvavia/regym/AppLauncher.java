/*
 * Starts the app without a device. main records the output path in a system property, runs the
 * nested Run class through JUnit, prints each failure's stack trace and exits with 0 only when
 * everything passed. Run builds ScrollingActivity through its full start-up and lets pending
 * main-thread work finish. It then draws the window's decor view into a bitmap and saves that as a
 * PNG.
 */
package com.galvavia.regym;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher activity, ScrollingActivity, under Robolectric (the app's host here)
 * and writes a screenshot of its screen to the PNG file named by the first argument.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // JUnit creates Run itself, so the path reaches it through this JVM-wide property. With no
        // argument the path falls back to screen.png in the working directory.
        System.setProperty("regym.screen", args.length > 0 ? args[0] : "screen.png");
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void run() throws Exception {
            // Android starts the app's content providers with the app; Robolectric when asked.
            Robolectric.setupContentProvider(PicassoProvider.class);
            ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
            // Twenty rounds of a 50 ms sleep followed by a main-looper idle, about one second in
            // all, give work done on other threads time to post its results before drawing.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String out = System.getProperty("regym.screen");
            try (FileOutputStream o = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("screenshot: " + out);
        }
    }
}
