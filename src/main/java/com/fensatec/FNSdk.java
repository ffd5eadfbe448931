package com.fensatec;

import android.util.Log;

import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;

/**
 * The game's entry points into the SDK. Login and pay keep the game's notifier and hand the
 * command to the module providers; role and event reports go through FNContext.
 */
public class FNSdk {
    private static String Tag = "FNSdk";

    /**
     * The game's login notifier, called when a login started by Login finishes.
     */
    public static FNLoginNotifier loginNotifier;

    public static void Login(FNLoginNotifier notifier) {
        Log.d(Tag, "Login");
        loginNotifier = notifier;
        FNLifecycleBroadcast.getInstance().doLogin(0);
    }

    public static void Pay(FNOrderInfo orderInfo, FnPaymentNotifier notifier) {
        Log.d(Tag, "Pay:" + orderInfo.ProductId + "," + orderInfo.Amount);
        FNOrderResult.getInstance().reset(orderInfo);
        FNOrderMgr.notifier = notifier;
        FNLifecycleBroadcast.getInstance().doPay(0);
    }

    public static void onLogin(FNRoleinfo roleinfo) {
        FNContext.getInstance().onLogin(roleinfo);
    }

    public static void onCreateRole(FNRoleinfo roleinfo) {
        FNContext.getInstance().onCreateRole(roleinfo.Name, roleinfo.Level, "" + roleinfo.ZoneId);
    }

    public static void onLevelUp(int level) {
        FNContext.getInstance().onPlayerLevelUp(level);
    }

    public static void onLogEvent(int eventId) {
        Log.d(Tag, "onLogEvent:" + eventId);
        FNLifecycleBroadcast.getInstance().onLogEvent(eventId, null);
        FNContext.getInstance().getAnalysis().onLogEvent(eventId);
    }

    public static void toCs(int checkPoint) {
        FNLifecycleBroadcast.getInstance().toCs(checkPoint);
    }

    public static void toForum() {
        FNLifecycleBroadcast.getInstance().toForum();
    }
}
