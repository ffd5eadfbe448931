/*
 * Robolectric tests of the real-name and play-time rules: the form and confirm screens, what the
 * server's answers do to GameConf, and the countdown and ban dialog for minors. setUp resets the
 * switch to -1 and clears the ban flag. It then builds the game activity and waits until the
 * startup query has written a new switch value. Finally it clears the reports the test server
 * recorded, so each test checks only its own.
 */
package com.fensatec.libbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fensatec.conf.GameConf;
import com.fensatec.libweixinpay.FNLogin;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import demo.JSBridge;
import demo.MainActivity;
import demo.TestApp;
import fnserver.RealNameRoutes;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AntiAddictionTest {
    /**
     * An 18-character id ending in uppercase X that IdCardUtil accepts. The form test also types
     * it in lowercase.
     */
    static final String X_ID = "11010519491231002X";

    @Before
    public void setUp() throws Exception {
        // -1 marks the switch as not yet loaded, and the wait below relies on the startup fetch
        // replacing it.
        GameConf.fcmStich = -1;
        AntiAddiction.isBanShow = false;
        TestApp.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> GameConf.fcmStich != -1);
        RealNameRoutes.reports.clear();
    }

    /** A valid 18-digit id of someone born years ago today, plus days. */
    static String idBorn(int years, int days) {
        // Moves today's date back by years and forward by days. For example, idBorn(18, 1) is
        // someone whose eighteenth birthday is tomorrow.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        // %tY, %<tm and %<td reuse the single Calendar argument for year, two-digit month and
        // two-digit day. That gives 17 digits: the six-digit prefix, eight date digits and 002.
        String s17 = String.format("110105%tY%<tm%<td002", c);
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit is weighted by 2^(17-i) mod 11, so the first weighs 131072 mod 11 = 7 and
            // the last weighs 2. The check character is the table entry at index sum mod 11.
            sum += (s17.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return s17 + "10X98765432".charAt(sum % 11);
    }

    /**
     * Returns the next activity the application was asked to start, or null when there is none.
     * Each call removes that intent from Robolectric's queue.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Looks up ids and strings by resource name; a wrong name makes the lookup itself fail the
     * test.
     */
    static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResourceUtil.getResourcesIdByName(a, "id", id))).getText().toString();
    }

    static String str(String name) {
        return RuntimeEnvironment.getApplication().getString(ResourceUtil.getResourcesIdByName(RuntimeEnvironment.getApplication(), "string", name));
    }

    /**
     * Opens the confirm screen directly, skipping the form and its local checks.
     */
    static FcmConfirmActivity confirm(String name, String id) {
        AntiAddiction.showConfirmDialog(name, id);
        return Robolectric.buildActivity(FcmConfirmActivity.class, next()).setup().get();
    }

    @Test
    public void adultFillsFormConfirmsAndIsRealNamed() throws Exception {
        AntiAddiction.showFcmDailog("张三", idBorn(30, 0));
        FcmActivity form = Robolectric.buildActivity(FcmActivity.class, next()).setup().get();
        assertEquals("张三", text(form, "fcm_name"));
        // Submitting the prefilled adult entry finishes the form and starts the confirm screen,
        // which labels the person as an adult.
        form.onSubmit(null);
        assertTrue(form.isFinishing());
        FcmConfirmActivity confirm = Robolectric.buildActivity(FcmConfirmActivity.class, next()).setup().get();
        assertEquals(str("fcm_confirm_adult"), text(confirm, "fcm_con_type"));
        // Once the adult confirms, the state is real-named, remainTime is -1 and no ban dialog is
        // shown.
        confirm.onConfirm(null);
        TestApp.waitFor(confirm::isFinishing);
        assertEquals(str("fcm_suc"), ShadowToast.getTextOfLatestToast());
        assertTrue(GameConf.isRealNamed);
        assertEquals(-1, GameConf.remainTime);
        assertFalse(AntiAddiction.isBanShow);
        // The account query now reports the device as real-named.
        GameConf.isRealNamed = false;
        // Clearing the flag first means only the query's answer can set it back to true.
        FNMissions.addQueryAccountInfoMission(null);
        TestApp.waitFor(() -> GameConf.isRealNamed);
    }

    @Test
    public void minorPlaysUntilTimeRunsOutThenIsBanned() throws Exception {
        FcmConfirmActivity confirm = confirm("李四", idBorn(12, 0));
        assertEquals(str("fcm_confirm_minor"), text(confirm, "fcm_con_type"));
        confirm.onConfirm(null);
        // A 12-year-old gets 3600 seconds of remaining time.
        TestApp.waitFor(() -> confirm.isFinishing() && GameConf.remainTime == 3600);
        // The main looper's clock is advanced by hand. After 3599 seconds there is no ban yet; the
        // last second brings the ban dialog, so the countdown ends exactly at zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3599));
        assertFalse(AntiAddiction.isBanShow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AntiAddiction.isBanShow);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void minorWhoMayNotLogInGetsBanDialog() throws Exception {
        // A five-year-old is stopped at once: confirming shows the ban dialog and clears canLogin.
        confirm("王五", idBorn(5, 0)).onConfirm(null);
        TestApp.waitFor(() -> AntiAddiction.isBanShow);
        assertFalse(GameConf.canLogin);
    }

    @Test
    public void laterLoginOfRealNamedMinorGetsBanOrCountdownAndAdultNeither() throws Exception {
        String[] ids = {idBorn(30, 0), idBorn(12, 0), idBorn(5, 0)};
        JSBridge.login("{}");
        for (int i = 0; i < ids.length; i++) {
            final int logins = i + 1;
            boolean[] named = {false};
            // Each round real-names the account with the next id and logs in by WeChat with code
            // c0, c1 or c2. It then waits for the (i+1)-th login callback, because callbacks pile
            // up in the log.
            new AntiAddiction().query(new JSONObject().put("name", "张三").put("id", ids[i]), r -> named[0] = true);
            TestApp.waitFor(() -> named[0]);
            FNMissions.addLoginMission(FNLogin.LOGIN_WX, Collections.singletonMap("code", "c" + i), new FNLoginHandlerImpl());
            TestApp.waitFor(() -> ShadowLog.getLogsForTag("LayaPlatformCallback").stream().filter(l -> l.msg.contains("LP_LoginCallback")).count() == logins);
            // Right after login only the five-year-old is banned. An hour later the 12-year-old's
            // time has run out too, while the adult is still not banned. The flag is reset so the
            // next round starts clear.
            assertEquals(i == 2, AntiAddiction.isBanShow);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
            assertEquals(i > 0, AntiAddiction.isBanShow);
            AntiAddiction.isBanShow = false;
        }
    }

    @Test
    public void serverRejectionShowsItsMessageAndScreenStays() throws Exception {
        // Skipping the form sends the three-digit id to the server. The server's own message
        // appears as a toast and the confirm screen stays open.
        FcmConfirmActivity confirm = confirm("赵六", "123");
        confirm.onConfirm(null);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Name or id number not recognised", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void formChecksNameThenLengthThenChecksumAndFillAgainPrefills() throws Exception {
        AntiAddiction.showFcmDailog(null, null);
        FcmActivity form = Robolectric.buildActivity(FcmActivity.class, next()).setup().get();
        TextView name = form.findViewById(ResourceUtil.getResourcesIdByName(form, "id", "fcm_name"));
        TextView id = form.findViewById(ResourceUtil.getResourcesIdByName(form, "id", "fcm_id"));
        // Each row holds a name, an id, the expected error string and the code the server should
        // record. A one-character name fails first (1), then a 16-digit id fails on length (2),
        // then an 18-digit id with a wrong check character (3).
        String[][] bad = {{"张", X_ID, "fcm_name_error", "1"}, {"张三", "1101051949123100", "fcm_id_error", "2"},
                {"张三", "110105194912310021", "fcm_id_error", "3"}};
        for (String[] b : bad) {
            name.setText(b[0]);
            id.setText(b[1]);
            form.onSubmit(null);
            // A copy of the reports is streamed, so the check never iterates the live list while
            // it may still change.
            TestApp.waitFor(() -> new ArrayList<>(RealNameRoutes.reports).stream().anyMatch(r -> b[3].equals(r.get("code"))));
            assertEquals(str(b[2]), ShadowToast.getTextOfLatestToast());
            // A rejected entry starts no confirm screen.
            assertNull(next());
        }
        // A lowercase x is accepted and shown uppercase on the confirm screen. Choosing to fill
        // again reopens the form prefilled with that id.
        id.setText(X_ID.toLowerCase());
        form.onSubmit(null);
        FcmConfirmActivity confirm = Robolectric.buildActivity(FcmConfirmActivity.class, next()).setup().get();
        assertEquals(X_ID, text(confirm, "fcm_con_id"));
        confirm.onFillAgain(null);
        FcmActivity again = Robolectric.buildActivity(FcmActivity.class, next()).setup().get();
        assertEquals(X_ID, text(again, "fcm_id"));
    }

    @Test
    public void formClosesOnlyWhenNotForced() throws Exception {
        AntiAddiction.showFcmDailog(null, null);
        FcmActivity form = Robolectric.buildActivity(FcmActivity.class, next()).setup().get();
        // With the switch at 1 and real name required, closing is refused. Once real name is no
        // longer required, the same close finishes the form.
        GameConf.fcmStich = 1;
        GameConf.needRealName = true;
        form.onClose(null);
        assertFalse(form.isFinishing());
        GameConf.needRealName = false;
        form.onClose(null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void idRules() {
        assertTrue(IdCardUtil.isValidCard(X_ID));
        assertFalse(IdCardUtil.isValidCard("110105194912310021"));
        // A birth date of tomorrow is invalid.
        assertFalse(IdCardUtil.isValidCard(idBorn(0, 1)));
        // The 15-digit form of the same id is accepted and gives the same age as the 18-digit one.
        assertTrue(IdCardUtil.isValidCard("110105491231002"));
        assertFalse(IdCardUtil.isValidCard("110105490230002"));
        assertEquals(IdCardUtil.getAgeByCard("110105491231002"), IdCardUtil.getAgeByCard(X_ID));
        // Age goes up on the birthday itself: someone born 18 years ago today is 18, and someone
        // whose birthday is tomorrow is still 17.
        assertEquals(18, IdCardUtil.getAgeByCard(idBorn(18, 0)));
        assertEquals(17, IdCardUtil.getAgeByCard(idBorn(18, 1)));
    }
}
