package com.fensatec.libbase;

import com.fensatec.missions.FNMissions;

import java.util.Map;

/**
 * Reports a real-name screen event (page, action and result code) to the SDK server.
 */
public class FcmReport {
    public static void report(final String page, final String action, final int code) {
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/fcm/report", 1) {
            @Override
            public void onPrepareParam(Map<String, String> params) {
                params.put("page", page);
                params.put("action", action);
                params.put("code", "" + code);
            }
        });
    }
}
