/*
 * Drives the order held in FNOrderResult through the server. createOrder sends its fields and
 * stores the returned order id before the pay method's callback runs. queryOrder sends that id
 * back and settles on the answer. Success, Fail and Cancel each post the outcome to the UI thread,
 * where notifier is checked. The order's info must be set, by FNOrderResult.reset, before
 * createOrder, because the request reads from it.
 */
package com.fensatec.pay;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FnPaymentNotifier;

import org.json.JSONObject;

import java.util.Map;

/**
 * Creates, checks and ends the order under way on the server and tells the game through its
 * payment notifier, on the UI thread.
 */
public class FNOrderMgr {
    private static String Tag = "FNOrderMgr";

    /**
     * Read on the UI thread when each outcome runs; if it is null then, that outcome is dropped.
     */
    public static FnPaymentNotifier notifier;

    public static void Cancel() {
        Log.d(Tag, "Cancel");
        FNContext.getInstance().getUiThreadHandler().post(() -> {
            if (notifier != null) {
                notifier.onCancel();
            }
        });
    }

    public interface OrderHandler {
        void onOrder(JSONObject data);
    }

    /**
     * Creates the order under way on the server; handler gets the answer's data on the bg thread,
     * any other answer fails the order.
     */
    public static void createOrder(final String payType, final OrderHandler handler) {
        // The singleton is captured now but read in onPrepareParam on the bg thread, so the fields
        // sent are their values at that moment.
        final FNOrderResult order = FNOrderResult.getInstance();
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/order/create", 1) {
            @Override
            public void onPrepareParam(Map<String, String> params) {
                params.put("pay_type", payType);
                params.put("product_id", order.info.ProductId);
                params.put("product_name", order.info.ProductName);
                // Price is sent as whole cents, e.g. 600 sends "600".
                params.put("amount", "" + order.Price);
                params.put("cp_order_id", order.CpOrderID);
                params.put("params", order.Params);
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                JSONObject data = FNMissions.dataOf(isSuccess, responseText);
                if (data != null) {
                    // The order id is stored before handler runs, so a later queryOrder sends it.
                    order.OrderID = data.optString("order_id");
                    handler.onOrder(data);
                } else {
                    // handler is not called for a failed create; the game hears onFailed instead.
                    Fail("create order failed: " + responseText);
                }
            }
        });
    }

    /** Asks the server whether the order under way is paid: paid settles it, otherwise it fails. */
    public static void queryOrder() {
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/order/query", 1) {
            @Override
            public void onPrepareParam(Map<String, String> params) {
                // Sends the id that createOrder stored for the order under way.
                params.put("order_id", FNOrderResult.getInstance().OrderID);
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                JSONObject data = FNMissions.dataOf(isSuccess, responseText);
                // A missing "paid" reads as false, so an answer without it fails the order like an
                // unpaid one.
                if (data != null && data.optBoolean("paid")) {
                    // TimeStamp and Mac are set before Success posts, so the game can read them in
                    // onSuccess.
                    FNOrderResult.getInstance().TimeStamp = data.optLong("timestamp");
                    FNOrderResult.getInstance().Mac = data.optString("mac");
                    Success();
                } else {
                    Fail("unpaid: " + responseText);
                }
            }
        });
    }

    public static void Success() {
        Log.d(Tag, "Success");
        FNContext.getInstance().getUiThreadHandler().post(() -> {
            if (notifier != null) {
                notifier.onSuccess(FNOrderResult.getInstance());
            }
        });
    }

    public static void Fail(final String msg) {
        Log.d(Tag, "Fail:" + msg);
        FNContext.getInstance().getUiThreadHandler().post(() -> {
            if (notifier != null) {
                notifier.onFailed(FNOrderResult.getInstance(), msg);
            }
        });
    }
}
