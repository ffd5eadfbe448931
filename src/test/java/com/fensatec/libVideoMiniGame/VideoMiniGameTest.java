/*
 * Robolectric tests of the video mini-game flow inside the game screen. A reported role decides
 * whether the floating round view appears, the round view opens the mini-game screen, and that
 * screen lists two games, plays a video through a local proxy and ends with a gift code. Each test
 * restarts the test app, clears the two static RoundView status flags and builds a fresh
 * MainActivity, so static state left by one test does not steer the next. Views are mostly found
 * by their visible text.
 */
package com.fensatec.libVideoMiniGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensatec.libFloatsRoundView.ui.RoundView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import demo.JSBridge;
import demo.MainActivity;
import demo.TestApp;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoMiniGameTest {
    private MainActivity game;
    private ActivityController<VideoMiniGameActivity> screen;

    @Before
    public void start() throws Exception {
        TestApp.start();
        // Both flags are static, so an earlier test may have left them set; they decide which
        // items the round view offers.
        RoundView.status_miniGame = false;
        RoundView.status_redPacket = false;
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reports a role through the script bridge, with the given serverId as its zone. Zone 1 gets a
     * fetch answer that shows the round view; zone 2 gets one with is_show false.
     */
    private void login(String zone) {
        JSBridge.reportUserInfo("{\"sceneValue\":\"0\",\"serverId\":\"" + zone
                + "\",\"userName\":\"u\",\"playerLevel\":\"3\",\"playerName\":\"p\",\"playerId\":\"9\"}");
    }

    /**
     * Searches depth-first for the first TextView whose text equals text exactly, visiting a
     * ViewGroup's children in order. It returns null when no view in the tree matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Only the game activity's content view is searched, so views in dialogs or in the mini-game
     * screen are not found here.
     */
    private View onGame(String text) {
        return find(game.findViewById(android.R.id.content), text);
    }

    /** Logs in to zone 1, opens the round view and its mini game; returns the game screen. */
    private VideoMiniGameActivity openMiniGame() throws Exception {
        login("1");
        TestApp.waitFor(() -> onGame("福利") != null);
        onGame("福利").performClick();
        onGame("小游戏").performClick();
        // The mini-game item starts an activity, so the intent is taken from the shadow and used
        // to build a real VideoMiniGameActivity. The controller is kept in screen so a test can
        // destroy it later.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoMiniGameActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(VideoMiniGameActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Rows become children only once they are laid out, so this waits for the two rows the fetch
     * supplies.
     */
    private static RecyclerView list(VideoMiniGameActivity a) throws Exception {
        RecyclerView list = a.findViewById(R.id.vmg_recycleView);
        TestApp.waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    /**
     * Selects the game at index by clicking its icon, then starts it. Index counts laid-out rows,
     * so only 0 and 1 are valid here.
     */
    private static void pick(VideoMiniGameActivity a, int index) throws Exception {
        list(a).getChildAt(index).findViewById(R.id.vmg_item_icon).performClick();
        a.findViewById(R.id.vmg_start_btn).performClick();
    }

    @Test
    public void roleLoginFetchesGamesAndShowsRoundViewOnlyWhenShown() throws Exception {
        login("2");
        // Waiting on the manager's log line containing is_show false is how the test knows the
        // zone 2 fetch has finished before it checks that no round view appeared.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("VideoMiniGameManager").stream().anyMatch(l -> l.msg.contains("is_show\":false")));
        assertNull(onGame("福利"));
        login("1");
        TestApp.waitFor(() -> onGame("福利") != null);
        TextView label = (TextView) onGame("福利");
        // A CJK glyph is an em wide: the label's text area holds the whole word.
        assertTrue(label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight() >= 2 * label.getTextSize());
        // The zone 1 role fills the shared static list with two games, yet the menu stays
        // collapsed, so the 小游戏 item is not shown until 福利 is clicked.
        assertEquals(2, VideoMiniGameManager.VideoInfoList.size());
        assertNull(onGame("小游戏"));
    }

    @Test
    public void roundViewOffersItemsByStatus() throws Exception {
        assertNotNull(openMiniGame());
        // 收起 collapses the menu. Once status_redPacket is set, reopening it offers the 拆红包 item,
        // and the 福利 label is gone while the menu is open.
        onGame("收起").performClick();
        assertNull(onGame("拆红包"));
        RoundView.status_redPacket = true;
        onGame("福利").performClick();
        assertNotNull(onGame("拆红包"));
        assertNull(onGame("福利"));
    }

    @Test
    public void miniGamePlaysVideoThenGivesGiftCode() throws Exception {
        VideoMiniGameActivity a = openMiniGame();
        ImageView item = list(a).getChildAt(0).findViewById(R.id.vmg_item_icon);
        // The icon loads asynchronously, so the test waits for a drawable before clicking it.
        TestApp.waitFor(() -> item.getDrawable() != null);
        item.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vmg_game_cover).getVisibility());
        a.findViewById(R.id.vmg_start_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vmg_play_video).getVisibility());
        assertEquals("Which egg hatches first?", ((TextView) a.findViewById(R.id.vmg_sel_tips_text)).getText().toString());
        assertEquals("The blue one", ((TextView) a.findViewById(R.id.vmg_play_text_right)).getText().toString());
        VideoView video = a.findViewById(R.id.vmg_video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertTrue(shadow.getVideoPath().startsWith("http://127.0.0.1:"));
        // Robolectric does not prepare a VideoView by itself, so the test fires the prepared
        // listener by hand, picks the left answer, checks that the video plays, and then fires
        // completion to reach the result.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        a.findViewById(R.id.vmg_play_text_left).performClick();
        assertTrue(video.isPlaying());
        shadow.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(View.VISIBLE, a.findViewById(R.id.vmg_game_result).getVisibility());
        assertEquals("EGG-1001", ((TextView) a.findViewById(R.id.vmg_result_code)).getText().toString());
        ViewGroup gifts = a.findViewById(R.id.vmg_result_gifts);
        // Gift slots beyond this game's gifts are hidden: the second slot shows and the third is
        // gone.
        assertEquals(View.VISIBLE, gifts.getChildAt(1).getVisibility());
        assertEquals(View.GONE, gifts.getChildAt(2).getVisibility());
        find(a.findViewById(R.id.vmg_game_result), "复制").performClick();
        TestApp.waitFor(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EGG-1001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The back key is ignored on the result page; 确定 finishes the screen. After that the game
        // shows 福利 again with the menu collapsed.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        find(a.findViewById(R.id.vmg_game_result), "确定").performClick();
        assertTrue(a.isFinishing());
        assertNotNull(onGame("福利"));
        assertNull(onGame("小游戏"));
    }

    @Test
    public void gameWithoutVideoGoesStraightToResultWithOneSlotPerGift() throws Exception {
        VideoMiniGameActivity a = openMiniGame();
        // The second game has no video, so picking an answer leads straight to the result, and all
        // three gift slots are visible.
        pick(a, 1);
        a.findViewById(R.id.vmg_play_text_left).performClick();
        assertEquals("EGG-2002", ((TextView) a.findViewById(R.id.vmg_result_code)).getText().toString());
        ViewGroup gifts = a.findViewById(R.id.vmg_result_gifts);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, gifts.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void refreshKeepsOneItemPerGameAndSelectionStaysInBounds() throws Exception {
        VideoMiniGameActivity a = openMiniGame();
        SwipeRefreshLayout swipe = a.findViewById(R.id.vmg_swipe);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly. It must leave one row per game and stop the spinner.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
        // With two games, only 0 and 1 are kept: 1 is stored, while 2 and -1 are refused and leave
        // 1 in place.
        VideoMiniGameManager.saveSelVideoIndex(1);
        VideoMiniGameManager.saveSelVideoIndex(2);
        VideoMiniGameManager.saveSelVideoIndex(-1);
        assertEquals(1, VideoMiniGameManager.selVideoIndex);
    }

    @Test
    public void destroyedScreenLetsGoOfItselfAndItsProxy() throws Exception {
        // The proxy's port is taken from a URL it builds. After destroy, the static instance is
        // cleared and connecting to that port is refused.
        int port = Uri.parse(openMiniGame().proxy.getProxyUrl("http://host/none.mp4")).getPort();
        screen.destroy();
        assertNull(VideoMiniGameActivity.instance);
        assertThrows(java.net.ConnectException.class, () -> new java.net.Socket("127.0.0.1", port).close());
    }

    @Test
    public void initWithHandlerHearsAFailedFetch() throws Exception {
        // Points the server URL meta-data at port 1 on localhost, so the fetch fails and the
        // handler is called.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("FN_SERVER_URL", "http://127.0.0.1:1");
        // A one-element array lets the lambda record the result; the text starts with "false"
        // because ok is concatenated first.
        String[] heard = {null};
        VideoMiniGameManager.init(1, (ok, text) -> heard[0] = ok + text);
        TestApp.waitFor(() -> heard[0] != null);
        assertTrue(heard[0].startsWith("false"));
    }
}
