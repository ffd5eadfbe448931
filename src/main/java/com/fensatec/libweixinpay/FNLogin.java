/*
 * Turns a login type into its first step and routes the result to a FNLoginHandler. WeChat sends
 * an auth request. QQ installs a listener that turns its answer into a server login. The phone
 * type opens its own screen. The QQ listener is static state shared with onActivityResult, so the
 * host must forward its activity results.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import signin.QqSignIn;

/**
 * The login chooser and the WeChat, QQ and phone logins. WeChat answers through
 * WXBaseEntryActivity, QQ through onActivityResult.
 */
public class FNLogin {
    private static String Tag = "FNLogin";

    /**
     * These values are sent to the server as login_type; FNMissions adds the SMS number only for
     * 4.
     */
    public static final int LOGIN_WX = 1;
    public static final int LOGIN_QQ = 2;
    public static final int LOGIN_TEL = 4;

    private static QqSignIn.Listener qqListener;

    public static void showLoginDailog() {
        startScreen(FNLoginActivity.class);
    }

    static void startScreen(Class<? extends Activity> screen) {
        Context context = FNContext.getInstance().getGameActivity();
        Intent intent = new Intent();
        // Without an activity there is no task to join, so starting from the application context
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context == null) {
            context = FNContext.getInstance().getApplicationContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent.setClass(context, screen));
    }

    /** Starts a login of type; handler (the game's notifier when null) hears its result. */
    public static void Login(int type, FNLoginHandler handler) {
        Log.d(Tag, "Login:" + type);
        final FNLoginHandler loginHandler = handler != null ? handler : new FNLoginHandlerImpl();
        Activity activity = FNContext.getInstance().getGameActivity();
        if (type == LOGIN_WX) {
            WeiXinPlugin.getInstance().init(activity);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "fn_" + System.currentTimeMillis();
            // A failed send fails at once with -1. A sent request is answered in
            // WXBaseEntryActivity, which reports through its own FNLoginHandlerImpl, not through
            // handler.
            if (!WeiXinPlugin.getInstance().sendReq(req)) {
                loginHandler.onLoginResult(-1, "WeChat is not available");
            }
        } else if (type == LOGIN_QQ) {
            // QQ's openid and token become a server login of type 2, so handler hears that login's
            // result rather than QQ's.
            qqListener = new QqSignIn.Listener() {
                @Override
                public void onComplete(String openId, String accessToken) {
                    Map<String, String> ext = new HashMap<>();
                    ext.put("openid", openId);
                    ext.put("access_token", accessToken);
                    FNMissions.addLoginMission(LOGIN_QQ, ext, loginHandler);
                }

                @Override
                public void onFailed(int code, String msg) {
                    loginHandler.onLoginResult(code, msg);
                }
            };
            QqSignIn.login(activity, "all", qqListener);
        } else if (type == LOGIN_TEL) {
            startScreen(FNTelLoginActivity.class);
        }
    }

    public static boolean isQQLoginEnabled() {
        // Off unless the FN_QQ_LOGIN manifest value is exactly "true".
        return "true".equals(FNUtils.getApplicationMetaData("FN_QQ_LOGIN"));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Until a QQ login has started there is no listener, and results are dropped.
        if (qqListener != null) {
            QqSignIn.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }
}
