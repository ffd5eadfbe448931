package com.fensatec.conf;

import org.json.JSONObject;

/**
 * Game settings from the SDK server: the real-name (fcm) state, taken from the account query, the
 * login answer and the real-name check, and the ids of the customer-service and forum
 * mini-programs and the QQ group address, taken from the account query.
 */
public class GameConf {
    public static boolean needRealName = false;
    public static boolean isRealNamed = false;
    public static boolean canLogin = true;
    /**
     * 1 forces real-name entry: the form cannot be closed.
     */
    public static int fcmStich = 0;
    public static int minorLevel = 0;
    /**
     * Seconds of play left today; -1 when there is no limit.
     */
    public static int remainTime = -1;
    public static String CsGhId = "";
    public static String ForumGhId = "";
    public static String qqGroupUrl = "";

    /**
     * Takes the real-name keys present in data; absent keys keep their values.
     */
    public static void initFcmCnf(JSONObject data) {
        if (data == null) {
            return;
        }
        needRealName = data.optBoolean("need_real_name", needRealName);
        isRealNamed = data.optBoolean("is_real_named", isRealNamed);
        canLogin = data.optBoolean("can_login", canLogin);
        fcmStich = data.optInt("fcm_switch", fcmStich);
        minorLevel = data.optInt("minor_level", minorLevel);
        remainTime = data.optInt("remain_time", remainTime);
    }
}
