/*
 * Holds one lazily created WeChat API for the process. init registers it with the manifest's app
 * id, and getApi and sendReq call init first, so any entry point works without an explicit init.
 * order asks the server for a prepay order and turns its data into a PayReq. LaunchMiniProgram
 * opens a released mini program and shows a toast when the request cannot be sent.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat API registered with the FN_WX_APP_ID setting: login requests, WeChat pay of the
 * order under way and mini-program launches.
 */
public class WeiXinPlugin {
    private static String Tag = "WeiXinPlugin";
    private static final WeiXinPlugin instance = new WeiXinPlugin();

    private IWXAPI api;

    public static WeiXinPlugin getInstance() {
        return instance;
    }

    /** Registers once; the API keeps the application context, so activity may be null. */
    public synchronized void init(Activity activity) {
        // Both the bg thread (order's callback) and the UI thread (WXBaseEntryActivity) reach
        // here, hence synchronized; once the API exists, later calls return at once.
        if (api != null) {
            return;
        }
        String appId = FNUtils.getApplicationMetaData("FN_WX_APP_ID");
        api = WXAPIFactory.createWXAPI(FNContext.getInstance().getApplicationContext(), appId, true);
        Log.d(Tag, "registerApp:" + api.registerApp(appId));
    }

    IWXAPI getApi() {
        init(null);
        return api;
    }

    boolean sendReq(BaseReq req) {
        boolean sent = getApi().sendReq(req);
        Log.d(Tag, "sendReq " + req.getClass().getSimpleName() + ":" + sent);
        return sent;
    }

    /** Creates the order on the server, then asks WeChat to pay it (answer: WXBaseEntryActivity). */
    public void order(final String tradeType) {
        // The server's pay type is tradeType with a "wx_" prefix. The callback runs on the bg
        // thread and only for a ret 0 answer.
        FNOrderMgr.createOrder("wx_" + tradeType, data -> {
            PayReq req = new PayReq();
            // optString gives an empty string for any key the server left out, so the request is
            // still built.
            req.appId = FNUtils.getApplicationMetaData("FN_WX_APP_ID");
            req.partnerId = data.optString("partnerid");
            req.prepayId = data.optString("prepayid");
            req.nonceStr = data.optString("noncestr");
            req.timeStamp = data.optString("timestamp");
            req.packageValue = data.optString("package");
            req.sign = data.optString("sign");
            // When the send fails no WeChat answer will come, so the order is failed here.
            if (!sendReq(req)) {
                FNOrderMgr.Fail("WeChat is not available");
            }
        });
    }

    public static void LaunchMiniProgram(String ghId, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = ghId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        if (!getInstance().sendReq(req)) {
            Log.e(Tag, "LaunchMiniProgram failed:" + ghId);
            ToastUtil.toast("未安装微信");
        }
    }
}
