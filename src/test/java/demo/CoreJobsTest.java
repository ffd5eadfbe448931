/*
 * Checks how the SDK passes the game's calls and the activity lifecycle on to analysis providers
 * and SdkServer. Each test starts the app with a Recorder, which adds one line to calls per
 * callback, and sets up MainActivity. It then drives JSBridge, the controller or the main looper.
 * Finally it waits for the expected lines in calls, in the GameEngine or LayaPlatformCallback
 * logs, or in SdkServer.events.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fnserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoreJobsTest {
    /**
     * All Recorders and tests share this list, and start clears it so each test sees only its own
     * calls. It is synchronized so that additions from any thread and the copies taken in
     * assertions stay consistent.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** Records what reaches a module provider. */
    static class Recorder extends BaseAnalysisProvider {
        Recorder() {
            super(FNContext.getInstance());
        }

        @Override
        public void onPlayerLogin(String type, String uid, int level, int zone, int role, boolean isGs) {
            calls.add("login level=" + level + " zone=" + zone + " role=" + role);
        }

        @Override
        public void onCreateRole(String roleName, int roleLevel, String serverId) {
            calls.add("createRole " + roleName + " " + roleLevel + " " + serverId);
        }

        @Override
        public void onPlayerLevelUp(int level) {
            // This line reads the role level stored when the callback runs. The test expects
            // stored=5 for a level-up to 6, so providers are told before FNUserinfo is updated.
            calls.add("levelUp " + level + " stored=" + FNUserinfo.getRoleinfo().Level);
        }

        @Override
        public void onLogEvent(int eventId, JSONObject data) {
            calls.add("event " + eventId);
        }

        @Override
        public void onReportOnlineTime(int seconds) {
            calls.add("online " + seconds);
        }

        @Override
        public void onLifecycleActivityCreate() { calls.add("create"); }

        @Override
        public void onLifecycleActivityStart() { calls.add("start"); }

        @Override
        public void onLifecycleActivityResume() { calls.add("resume"); }

        @Override
        public void onLifecycleActivityPause() { calls.add("pause"); }

        @Override
        public void onLifecycleActivityStop() { calls.add("stop"); }

        @Override
        public void onLifecycleActivityRestart() { calls.add("restart"); }

        @Override
        public void onLifecycleLaunchActivityDestroy() { calls.add("destroy"); }

        @Override
        public void onLifecycleActivityResult(int requestCode, int responseCode, Intent intent) {
            calls.add("result " + requestCode + " " + responseCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permissions " + requestCode);
        }
    }

    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        calls.clear();
        // Recorder must be added before setup on the next line, or it would miss the create, start
        // and resume calls that lifecycleReachesEngineAndProviders expects.
        TestApp.start(context -> new Recorder());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Copies the events under their lock and matches only an event that has both the given name
     * and the given value for key.
     */
    private static boolean serverGot(String event, String key, String value) {
        synchronized (SdkServer.events) {
            return new ArrayList<>(SdkServer.events).stream().anyMatch(e -> event.equals(e.get("event")) && value.equals(e.get(key)));
        }
    }

    /**
     * Builds the JSON that reportUserInfo takes, with every value as a string. For example,
     * user(2, 6) gives sceneValue "2" and playerLevel "6", with serverId always "3" and playerId
     * "77".
     */
    private static String user(int scene, int level) {
        return "{\"sceneValue\":\"" + scene + "\",\"serverId\":\"3\",\"userName\":\"u1\",\"playerLevel\":\"" + level
                + "\",\"playerName\":\"Hero\",\"playerId\":\"77\"}";
    }

    @Test
    public void getAgentSendsTheAgentStringToTheGame() throws Exception {
        JSBridge.getAgent();
        // The agent comes back as a log line tagged LayaPlatformCallback that carries the agent
        // JSON.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("LayaPlatformCallback").stream()
                .anyMatch(l -> l.msg.equals("LP_onAuthorizeCallback:{\"agent\":\"boomegg_agent_001\"}")));
    }

    @Test
    public void reportUserInfoPicksTheReportByScene() throws Exception {
        // Scene 0 is a login: serverId 3 becomes the zone and playerId 77 the role. The role id is
        // stored and sent to the server as role_login with zone_id 3. Scene 1 then creates the
        // role and scene 2 levels up.
        JSBridge.reportUserInfo(user(0, 5));
        TestApp.waitFor(() -> calls.contains("login level=5 zone=3 role=77"));
        assertEquals("77", FNUserinfo.getRoleinfo().getRoleId());
        TestApp.waitFor(() -> serverGot("role_login", "zone_id", "3"));

        JSBridge.reportUserInfo(user(1, 5));
        TestApp.waitFor(() -> calls.contains("createRole Hero 5 3"));

        JSBridge.reportUserInfo(user(2, 6));
        TestApp.waitFor(() -> calls.contains("levelUp 6 stored=5"));
        assertEquals(6, FNUserinfo.getRoleinfo().Level);

        // Scene 7 maps to no report, so after the looper has run the call count must be unchanged.
        int before = calls.size();
        JSBridge.reportUserInfo(user(7, 9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, calls.size());
    }

    @Test
    public void reportPointReachesProvidersAndServer() throws Exception {
        // The string "12" reaches providers as event id 12 and the server as a point event with
        // event_id "12".
        JSBridge.reportPoint("{\"eventName\":\"12\"}");
        TestApp.waitFor(() -> calls.contains("event 12"));
        TestApp.waitFor(() -> serverGot("point", "event_id", "12"));
    }

    @Test
    public void lifecycleReachesEngineAndProviders() throws Exception {
        // Setup in start drove exactly create, start and resume, in that order.
        assertEquals(Arrays.asList("create", "start", "resume"), new ArrayList<>(calls));
        controller.get().onActivityResult(7, 1, null);
        controller.get().onRequestPermissionsResult(8, new String[0], new int[0]);
        // The result and permission callbacks are called directly, so their codes 7/1 and 8 reach
        // providers. The transitions then run a second pass through the lifecycle.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertTrue(calls.containsAll(Arrays.asList("result 7 1", "permissions 8", "pause", "stop", "restart", "destroy")));
        List<String> engine = new ArrayList<>();
        ShadowLog.getLogsForTag("GameEngine").forEach(l -> engine.add(l.msg));
        assertTrue(engine.containsAll(Arrays.asList("onPause", "onResume", "onDestroy")));
    }

    @Test
    public void onlineTimeIsReportedEveryThreeMinutes() throws Exception {
        // Online time is reported at the 180 s mark: 179 s of fake looper time produce nothing,
        // and one more second gives online 180, also sent to the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(!calls.contains("online 180"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calls.contains("online 180"));
        TestApp.waitFor(() -> serverGot("online_time", "seconds", "180"));
    }

    @Test
    public void resourceChangePayloadUsesTheGoodsKeys() throws Exception {
        // The constructor arguments map in order to scene, product_type, product_id, change_type,
        // product_cnt_before, product_cnt, product_cnt_after and reason, and toJson adds
        // event_type goods. Comparing whole strings also pins the key order.
        JSONObject json = new FNResourceChange("shop", "gem", "g1", "buy", 10, 5, 15, "pay").toJson();
        assertEquals("{\"scene\":\"shop\",\"product_type\":\"gem\",\"product_id\":\"g1\",\"change_type\":\"buy\","
                + "\"product_cnt_before\":10,\"product_cnt\":5,\"product_cnt_after\":15,\"reason\":\"pay\","
                + "\"event_type\":\"goods\"}", json.toString());
    }
}
