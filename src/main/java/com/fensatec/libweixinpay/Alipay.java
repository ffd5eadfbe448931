package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderMgr;

import java.util.Map;

import billing.PayTask;

/**
 * Alipay payment of the order under way: the server creates the order, PayTask pays it and a
 * paid answer is checked with the server.
 */
public class Alipay {
    private static String Tag = "Alipay";
    private static final Alipay instance = new Alipay();

    public static Alipay getInstance() {
        return instance;
    }

    public void order() {
        // PayTask blocks, so it runs on the bg thread the order answer arrives on.
        FNOrderMgr.createOrder("alipay", data -> {
            Map<String, String> result = new PayTask(FNContext.getInstance().getGameActivity()).payV2(data.optString("order_info"), true);
            Log.d(Tag, "pay result:" + result);
            String status = result.get("resultStatus");
            if ("9000".equals(status)) {
                FNOrderMgr.queryOrder();
            } else if ("6001".equals(status)) {
                FNOrderMgr.Cancel();
            } else {
                FNOrderMgr.Fail(result.get("memo"));
            }
        });
    }
}
