/*
 * Starts the app under Robolectric and checks one launch from end to end. MainActivity becomes the
 * SDK's game activity, and the SDK gets a guid starting with fn_ and an oaid. SdkServer receives
 * the configured CsGhId. The engine view is the first child of the content and sits under a
 * showing splash dialog. JSBridge.hideSplash then closes the splash and leads to a
 * loading_complete event at the server.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import android.view.ViewGroup;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;

import fnserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    @Before
    public void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void startInitialisesSdkAndShowsEngineUnderSplash() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, FNContext.getInstance().getGameActivity());
        assertFalse(FNContext.isReadPrivacy);
        assertTrue(FNContext.guid.startsWith("fn_"));
        // The id may only arrive after queued work has run, so waitFor idles the main looper and
        // polls for up to 10 s instead of asserting once.
        TestApp.waitFor(() -> SdkServer.csGhId.equals(GameConf.CsGhId));
        assertNotNull(FNContext.oaid);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("game: https://static.game.example/app/index.html", ((TextView) content.getChildAt(0)).getText().toString());
        JSBridge.hideSplash();
        TestApp.waitFor(() -> !MainActivity.mSplashDialog.isShowing());
        // The events list is copied before streaming, so the scan does not iterate a list that may
        // grow while it reads.
        TestApp.waitFor(() -> new ArrayList<>(SdkServer.events).stream().anyMatch(e -> "loading_complete".equals(e.get("event"))));
    }
}
