/*
 * Drives the app inside Robolectric from its splash to the first real screen, with native graphics
 * so that the screen draws into a real bitmap. The VideoServer is started before any activity and
 * stopped in the finally block whatever fails. The screen the splash asks for is built by class
 * name from the recorded intent. Its shown texts are then printed depth-first, and its decor view
 * is laid out at 480x800 and saved as a PNG.
 */
package com.lorvilio.dguard_android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilio.dguard_android.activitys.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import videoserver.VideoServer;

/**
 * The host's part of starting the app (README: "Start the app"): launches the manifest's launcher
 * activity with the video-server stand-in running, lets the splash pass, prints the screen then
 * shown with its visible texts and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        VideoServer server = VideoServer.start(8090);
        try {
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // 3000 ms is the time SplashScreenTest expects the splash to need; with less,
            // getNextStartedActivity returns null and the next line fails with
            // NullPointerException.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // Robolectric only records the started intent, so the activity it names is built here
            // by reflection; asSubclass throws if the named class is not an Activity.
            Activity shown = Robolectric.buildActivity(
                    Class.forName(Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName())
                            .asSubclass(Activity.class)).setup().visible().get();
            // Runs what the new screen posted to the main looper while it was set up, so that the
            // texts printed below include it.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + shown.getClass().getName() + " - " + shown.getTitle());
            printTexts(shown.getWindow().getDecorView());
            View root = shown.getWindow().getDecorView();
            // The decor view gets no real window size here, so it is measured and laid out at
            // exactly the bitmap's 480x800 pixels before it is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream throws if the target directory does not exist; the try block closes
            // the stream also when compress fails.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first in child order, indenting each non-empty TextView text (buttons included, as
     * they are TextViews) by two spaces; a view that is not shown ends the walk for its whole
     * subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
