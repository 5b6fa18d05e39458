/*
 * Runs the app's first two screens under Robolectric against a ReplacementServer on a free
 * loopback port. Splash is built, and the main looper is stepped until Splash starts another
 * activity. That activity is built from the captured intent, its window is laid out at 480×800 and
 * drawn, and the result is saved as a PNG under target. main runs this single test through
 * JUnitCore so it can be started like a program, and it exits with 1 when the test fails.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mx.valdenia.recargacelchiapas.Utils.Global;
import replacement.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start outside the tests: runs it in its host, Robolectric, against the replacement
 * servers of stubs/. Splash shows, its 3-second wait runs, and the Login screen it opens is
 * drawn to target/start-login.png. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner set up the Android environment;
        // calling start() directly would run without it.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and port() then reads the one that was bound.
        ReplacementServer server = ReplacementServer.start(0);
        // Both base URLs are set before Splash is built, so every request the app makes afterwards
        // goes to the local server.
        Global.URL = "http://127.0.0.1:" + server.port() + "/service.asmx/";
        Global.URL_COADSY = "http://127.0.0.1:" + server.port() + "/";
        try {
            Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
            System.out.println("Screen: " + splash.getClass().getSimpleName());
            Intent next = null;
            // This allows up to 100 rounds of 100 ms, about 10 seconds of real time, and each
            // round drains the main looper. If Splash starts nothing in that time, next stays null
            // and the build below throws NullPointerException.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            // The activity class is read from the intent's component, and the intent itself is
            // passed on so the new screen receives its extras.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            View root = screen.getWindow().getDecorView();
            // Nothing attaches the window to a screen here, so the decor view is measured and laid
            // out by hand. The bitmap below matches the same 480×800 size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For the Login screen this gives target/start-login.png, and the target folder must
            // already exist.
            File png = new File("target/start-" + screen.getClass().getSimpleName().toLowerCase() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getPath());
        } finally {
            // The server is stopped in finally, so its listener closes even when a step above
            // throws.
            server.stop();
        }
    }
}
