/*
 * handleIntent passes each intent to the WeChat API, which calls onReq or onResp on this activity;
 * every path ends in finish, so the screen never stays open. A login answer carrying a code
 * becomes a server login of type 1. A pay answer settles, cancels or fails the order under way.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderMgr;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat's answers: a login code becomes a login mission, a pay result ends the order under way.
 */
public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String Tag = "WXBaseEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent the API does not handle gets no callback, so the activity closes here.
        if (!WeiXinPlugin.getInstance().getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(Tag, "onResp type:" + resp.getType() + ",errCode:" + resp.errCode + ",errStr:" + resp.errStr);
        if (resp instanceof SendAuth.Resp) {
            String code = ((SendAuth.Resp) resp).code;
            // A non-OK code fails, and so does an OK answer with an empty code. In that second
            // case errCode 0 would read as success to the handler, so -1 is sent instead.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(code)) {
                Map<String, String> ext = new HashMap<>();
                ext.put("code", code);
                FNMissions.addLoginMission(FNLogin.LOGIN_WX, ext, new FNLoginHandlerImpl());
            } else {
                new FNLoginHandlerImpl().onLoginResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? -1 : resp.errCode, resp.errStr);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // A paid result closes the pay screen before the server check; success or failure
                // still depends on queryOrder's answer.
                FNPayActivity.close();
                FNOrderMgr.queryOrder();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                FNOrderMgr.Cancel();
            } else {
                FNOrderMgr.Fail("WeChat pay failed:" + resp.errCode + "," + resp.errStr);
            }
        }
        finish();
    }
}
