/*
 * Robolectric tests of the login chooser, phone login, WeChat and QQ login, the real-name hold on
 * the login callback, the pay screen, and the customer-service and forum links. The tests drive
 * the SDK through JSBridge and the lifecycle broadcast. They read its outcomes from log lines,
 * toasts and started intents, and read or set the test server's recorded state. setUp turns off
 * the server's real-name demand and waits for the startup account query to be logged. tearDown
 * restores the static server flags and clears isRealNamed so they do not carry over into the next
 * test.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.conf.GameConf;
import com.fensatec.libbase.FcmActivity;
import com.fensatec.libbase.FcmConfirmActivity;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.prinorio.boomegg.wxapi.WXEntryActivity;
import com.prinorio.boomegg.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import demo.JSBridge;
import demo.MainActivity;
import demo.TestApp;
import fnserver.LoginPayRoutes;
import fnserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginPayTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        SdkServer.needRealName = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> count("FNMissions", "/account/query result") > 0);
    }

    @After
    public void tearDown() {
        SdkServer.needRealName = true;
        SdkServer.fcmSwitch = 1;
        GameConf.isRealNamed = false;
    }

    /**
     * Counts the log lines of tag that contain text. Logs pile up during a test, so waits compare
     * against the running total, such as the second login callback.
     */
    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * Takes the next started activity, asserts that its class is cls, and builds it fully with
     * setup. The test fails here if the SDK opened another screen or none.
     */
    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getResourcesIdByName(a, "id", id));
    }

    private String str(String name) {
        return app.getString(ResourceUtil.getResourcesIdByName(app, "string", name));
    }

    /**
     * A login call from the script opens the login chooser.
     */
    private FNLoginActivity chooser() {
        JSBridge.login("{}");
        return open(FNLoginActivity.class);
    }

    /**
     * pay_fee is given in hundredths of the price shown: 50 is displayed as 0.5 and 600 as 6.
     */
    private FNPayActivity payScreen(String fee) throws Exception {
        JSBridge.pay("{\"call_back\":\"cb\",\"custom_order_id\":\"c1\",\"pay_fee\":\"" + fee
                + "\",\"goods_id\":\"g1\",\"item_name\":\"Gems\",\"params\":\"p\",\"pay_type\":\"1\"}");
        return open(FNPayActivity.class);
    }

    /**
     * Waits for the latest toast to equal text, then resets the toast record so the next wait
     * cannot match this one.
     */
    private void waitToast(String text) throws Exception {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void chooserKeepsLoginOffUntilPrivacyAgreed() throws Exception {
        FNLoginActivity a = chooser();
        // The login buttons stay disabled until agree is ticked. Ticking enables them, sets
        // isReadPrivacy and writes "true" to the privacy cache file.
        assertFalse(view(a, "fn_login_wx").isEnabled());
        view(a, "fn_login_agree").performClick();
        assertTrue(view(a, "fn_login_tel").isEnabled());
        assertTrue(FNContext.isReadPrivacy);
        assertEquals("true", FNUtils.readFileFromLocal(FNUtils.LOCAL_CACHE_FILE_NAME, "", app));

        // Opening the privacy link disables the buttons while the page is open. Leaving the page
        // with the back key, or the agreement page with its close button, leaves them enabled.
        view(a, "fn_login_privacy").performClick();
        assertFalse(view(a, "fn_login_wx").isEnabled());
        FNWebActivity web = open(FNWebActivity.class);
        assertEquals(str("fn_privacy_url"), web.getIntent().getStringExtra("url"));
        web.onBackPressed();
        assertTrue(view(a, "fn_login_wx").isEnabled());
        view(a, "fn_login_agreement").performClick();
        view(open(FNWebActivity.class), "fn_web_close").performClick();
        assertTrue(view(a, "fn_login_wx").isEnabled());

        // Clicking agree again disables the buttons. Once isReadPrivacy is set, the
        // account-request broadcast enables them.
        view(a, "fn_login_agree").performClick();
        assertFalse(view(a, "fn_login_wx").isEnabled());
        FNContext.isReadPrivacy = true;
        FNLifecycleBroadcast.getInstance().onAccountRequestFinished();
        assertTrue(view(a, "fn_login_wx").isEnabled());
    }

    @Test
    public void phoneLogin() throws Exception {
        FNContext.isReadPrivacy = true;
        view(chooser(), "fn_login_tel").performClick();
        FNTelLoginActivity a = open(FNTelLoginActivity.class);
        TextView phone = (TextView) view(a, "tel_login_phone"), code = (TextView) view(a, "tel_login_verification_code");
        TextView getCode = (TextView) view(a, "get_code_txt"), login = (TextView) view(a, "tel_login_txt");

        // A number that fails the mobile format gives the invalid toast, leaves the code button
        // clickable and sends no SMS.
        phone.setText("12345");
        getCode.performClick();
        waitToast(str("fn_tel_invalid"));
        assertTrue(getCode.isClickable());
        assertFalse(LoginPayRoutes.smsCodes.containsKey("12345"));

        // A valid number starts a 60-second countdown, and the button stays unclickable meanwhile.
        // The code the server generated is read from its record.
        phone.setText("13800138000");
        getCode.performClick();
        TestApp.waitFor(() -> "60s".equals(getCode.getText().toString()));
        assertFalse(getCode.isClickable());
        String sent = LoginPayRoutes.smsCodes.get("13800138000");

        // Login with an empty code shows no toast, while a three-digit code gives the code-invalid
        // toast.
        login.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        code.setText("123");
        login.performClick();
        waitToast(str("fn_code_invalid"));
        // A six-digit code different from the one sent is chosen by flipping between 000000 and
        // 111111. The server refuses it and the login button is clickable again.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        login.performClick();
        waitToast(str("fn_login_failed"));
        assertTrue(login.isClickable());

        // The right code finishes the screen, sets LoginType to 4 and logs one login callback.
        code.setText(sent);
        login.performClick();
        TestApp.waitFor(() -> count("LayaPlatformCallback", "LP_LoginCallback") == 1);
        assertTrue(a.isFinishing());
        assertEquals(4, FNUserinfo.getInstance().LoginType);
        // The callback line has the form name:json. Splitting at the first colon only keeps any
        // colons inside the JSON intact; accountid and sessionid must equal the stored uid and
        // token.
        String json = ShadowLog.getLogsForTag("LayaPlatformCallback").get(0).msg.split(":", 2)[1];
        JSONObject cb = new JSONObject(json);
        assertEquals(FNUserinfo.getInstance().FnUid, cb.getString("accountid"));
        assertEquals(FNUserinfo.getInstance().Token, cb.getString("sessionid"));
        assertFalse(cb.getString("accountid").isEmpty());
    }

    @Test
    public void phoneScreenBackAndQqGroup() throws Exception {
        // With no QQ group URL the group button is invisible. The back button closes the phone
        // screen and reopens the chooser.
        GameConf.qqGroupUrl = "";
        FNLogin.Login(FNLogin.LOGIN_TEL, null);
        FNTelLoginActivity a = open(FNTelLoginActivity.class);
        assertEquals(View.INVISIBLE, view(a, "fn_add_group").getVisibility());
        view(a, "tel_login_back").performClick();
        assertTrue(a.isFinishing());
        open(FNLoginActivity.class);

        // With a URL set, the button starts an activity whose data is that URL.
        GameConf.qqGroupUrl = "https://qq.example/g";
        FNLogin.Login(FNLogin.LOGIN_TEL, null);
        view(open(FNTelLoginActivity.class), "fn_add_group").performClick();
        assertEquals("https://qq.example/g", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void wechatCodeLoginHeldForRealNameReleasedOnce() throws Exception {
        SdkServer.needRealName = true;
        JSBridge.login("{}");
        shadowOf(app).getNextStartedActivity();
        SendAuth.Resp resp = new SendAuth.Resp();
        // A nonzero errCode of -4 makes the login fail with a toast, and no login request reaches
        // the server.
        resp.errCode = -4;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        TestApp.waitFor(() -> count("MainActivity", "FNLoginNotifier:onFailed") == 1);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("FNMissions", "/login/login"));
        resp.errCode = 0;
        // With errCode 0 and a code, the login goes through, but the server demands real name, so
        // the callback is held and the form opens. Closing the form keeps the callback held.
        resp.code = "wxcode1";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        TestApp.waitFor(() -> FNContext.isLoginCbHolded);
        open(FcmActivity.class).onClose(null);
        assertTrue(FNContext.isLoginCbHolded);
        assertEquals(FNLogin.LOGIN_WX, FNUserinfo.getInstance().LoginType);

        // Once the user is real-named, the first fcm-finished broadcast releases the held callback
        // and the second must not send another. The extra waitFor gives a stray second callback a
        // turn to appear before the final count.
        GameConf.isRealNamed = true;
        FNLifecycleBroadcast.getInstance().onFcmFinished();
        FNLifecycleBroadcast.getInstance().onFcmFinished();
        TestApp.waitFor(() -> count("LayaPlatformCallback", "LP_LoginCallback") == 1);
        TestApp.waitFor(() -> true);
        assertEquals(1, count("LayaPlatformCallback", "LP_LoginCallback"));
    }

    @Test
    public void unforcedRealNameFormClosedOrFinishedGivesOneLoginCallbackEach() throws Exception {
        SdkServer.needRealName = true;
        // fcmSwitch 0 makes real name optional, so closing the form releases the held phone login
        // at once, giving one callback.
        SdkServer.fcmSwitch = 0;
        FNContext.isReadPrivacy = true;
        view(chooser(), "fn_login_tel").performClick();
        FNTelLoginActivity a = open(FNTelLoginActivity.class);
        ((TextView) view(a, "tel_login_phone")).setText("13900139000");
        view(a, "get_code_txt").performClick();
        TestApp.waitFor(() -> LoginPayRoutes.smsCodes.containsKey("13900139000"));
        ((TextView) view(a, "tel_login_verification_code")).setText(LoginPayRoutes.smsCodes.get("13900139000"));
        view(a, "tel_login_txt").performClick();
        TestApp.waitFor(() -> FNContext.isLoginCbHolded);
        open(FcmActivity.class).onClose(null);
        assertEquals(1, count("LayaPlatformCallback", "LP_LoginCallback"));
        // This broadcast after the close adds no callback; the later count of 1 confirms it.
        FNLifecycleBroadcast.getInstance().onFcmFinished();

        // A second login, by WeChat, is held again. Submitting the form does not release it, but
        // confirming does, for exactly two callbacks.
        FNMissions.addLoginMission(FNLogin.LOGIN_WX, Collections.singletonMap("code", "wx2"), new FNLoginHandlerImpl());
        TestApp.waitFor(() -> FNContext.isLoginCbHolded);
        FcmActivity form = open(FcmActivity.class);
        ((TextView) view(form, "fcm_name")).setText("张三");
        ((TextView) view(form, "fcm_id")).setText("11010519491231002X");
        form.onSubmit(null);
        assertEquals(1, count("LayaPlatformCallback", "LP_LoginCallback"));
        open(FcmConfirmActivity.class).onConfirm(null);
        TestApp.waitFor(() -> count("LayaPlatformCallback", "LP_LoginCallback") == 2);
        TestApp.waitFor(() -> true);
        assertEquals(2, count("LayaPlatformCallback", "LP_LoginCallback"));
    }

    @Test
    public void wechatAbsentAndQqNotSignedInFail() throws Exception {
        FNContext.isReadPrivacy = true;
        FNLoginActivity a = chooser();
        // The QQ button is hidden until the FN_QQ_LOGIN meta-data is set to "true", as the second
        // chooser shows. The WeChat click ends in the first failed login.
        assertEquals(View.GONE, view(a, "fn_login_qq").getVisibility());
        view(a, "fn_login_wx").performClick();
        TestApp.waitFor(() -> count("MainActivity", "FNLoginNotifier:onFailed") == 1);

        FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(signin.QqSignIn.REQUEST_LOGIN, 0, null);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("FN_QQ_LOGIN", "true");
        a = chooser();
        assertEquals(View.VISIBLE, view(a, "fn_login_qq").getVisibility());
        // The QQ click fails once on its own, and a later sign-in result with result code 0 and no
        // data adds one more failure.
        view(a, "fn_login_qq").performClick();
        TestApp.waitFor(() -> count("MainActivity", "FNLoginNotifier:onFailed") == 2);
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(signin.QqSignIn.REQUEST_LOGIN, 0, null);
        TestApp.waitFor(() -> count("MainActivity", "FNLoginNotifier:onFailed") == 3);
    }

    @Test
    public void payScreenShowsPriceAndPaymentsEndUnpaid() throws Exception {
        // Each row holds a fee and its shown price: 1234 shows as 12.34, and whole or tenth
        // amounts drop trailing zeros (600 as 6, 50 as 0.5).
        String[][] prices = {{"50", "0.5"}, {"1234", "12.34"}, {"600", "6"}};
        FNPayActivity a = null;
        for (String[] p : prices) {
            a = payScreen(p[0]);
            assertEquals(p[1], ((TextView) view(a, "zhifu_price")).getText().toString());
        }
        // Each payment creates a new server order and ends with the 支付失败 toast. The Alipay order
        // carries the last fee, 600, as its amount, and exactly one unpaid message is logged.
        a.onWeixinPay(null);
        waitToast("支付失败");
        assertTrue(LoginPayRoutes.orders.containsKey(FNOrderResult.getInstance().OrderID));
        String wxOrder = FNOrderResult.getInstance().OrderID;
        a.onAliPay(null);
        waitToast("支付失败");
        assertNotEquals(wxOrder, FNOrderResult.getInstance().OrderID);
        assertEquals("600", LoginPayRoutes.orders.get(FNOrderResult.getInstance().OrderID).get("amount"));
        assertEquals(1, count("MainActivity", "msg:unpaid"));

        // A pay result with default fields gives 支付失败, and errCode -2 gives 支付取消.
        new WXPayEntryActivity().onResp(new PayResp());
        waitToast("支付失败");
        PayResp cancel = new PayResp();
        cancel.errCode = -2;
        new WXPayEntryActivity().onResp(cancel);
        waitToast("支付取消");
    }

    @Test
    public void payScreenCancelsAndPayType5DoesNothing() throws Exception {
        FNPayActivity a = payScreen("600");
        // The close view, onClose and the back key each finish the screen with the 支付取消 toast.
        view(a, "zhifu_close").performClick();
        assertTrue(a.isFinishing());
        waitToast("支付取消");
        payScreen("600").onClose(null);
        waitToast("支付取消");
        payScreen("600").onBackPressed();
        waitToast("支付取消");

        // doPay(5) starts no screen.
        FNLifecycleBroadcast.getInstance().doPay(5);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void csAndForumLaunchMiniProgramOnlyWithIds() throws Exception {
        // With no uid and no forum id, neither link tries to launch a mini-program.
        FNUserinfo.getInstance().FnUid = "";
        FNSdk.toCs(3);
        GameConf.ForumGhId = "";
        FNSdk.toForum();
        assertEquals(0, count("WeiXinPlugin", "LaunchMiniProgram"));

        // With a uid, a role and the forum id set, the customer-service query carries the uid,
        // zone, role id, level, toCs's check point and the role name. Both launches then fail with
        // the 未安装微信 toast.
        FNUserinfo.getInstance().FnUid = "u1";
        FNUserinfo.getInstance().initRole(new FNRoleinfo(2, "", 7, "Hero", false, "9", "", 0));
        GameConf.ForumGhId = SdkServer.forumGhId;
        FNSdk.toCs(3);
        FNSdk.toForum();
        assertEquals(1, count("FNPayProvider", "game_openid=u1&zone_id=2&role_id=9&level=7&check_point=3&name=Hero"));
        assertEquals(1, count("WeiXinPlugin", "LaunchMiniProgram failed:" + SdkServer.csGhId));
        assertEquals(1, count("WeiXinPlugin", "LaunchMiniProgram failed:" + SdkServer.forumGhId));
        waitToast("未安装微信");
    }
}
