package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderMgr;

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
            String orderInfo = data.optString("order_info");
            boolean paid = new PayTask(FNContext.getInstance().getGameActivity()).pay(orderInfo);
            Log.d(Tag, "paid:" + paid);
            if (paid) {
                FNOrderMgr.queryOrder();
            } else {
                FNOrderMgr.Fail("unpaid: " + orderInfo);
            }
        });
    }
}
