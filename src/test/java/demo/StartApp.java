package demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The README's start command: starts the app under Robolectric (demo.MainApplication, then
 * demo.MainActivity) with the SDK server stand-in, prints the app's log, lets the game report that
 * it has loaded and runs the app for a few seconds. Not a test: Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        TestApp.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("== the game reports it has loaded (JSBridge.hideSplash) ==");
        JSBridge.hideSplash();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
