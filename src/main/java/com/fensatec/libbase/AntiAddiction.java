package com.fensatec.libbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Real-name (anti-addiction) check: the entry form, its verification by the SDK server, the ban
 * dialog and the countdown of a minor's play time.
 */
public class AntiAddiction {
    private static String Tag = "AntiAddiction";

    public static boolean isBanShow = false;
    private static AlertDialog banDialog;
    private static Runnable countTimer;

    public interface VerifyCallback {
        void verifyResult(JSONObject resultObj);
    }

    /**
     * Sends data to the server's real-name check; callback gets the answer on the UI thread, or
     * a non-zero ret with a msg when the server cannot be reached.
     */
    public void query(final JSONObject data, final VerifyCallback callback) {
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/fcm/verify", 1) {
            @Override
            public void onPrepareParam(Map<String, String> params) {
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, data.optString(key));
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                JSONObject result;
                try {
                    result = isSuccess ? new JSONObject(responseText) : null;
                } catch (JSONException e) {
                    result = null;
                }
                if (result == null) {
                    result = new JSONObject();
                    try {
                        result.put("ret", -1).put("msg", "Network error: " + responseText);
                    } catch (JSONException ignored) {
                    }
                }
                final JSONObject answer = result;
                FNContext.getInstance().getUiThreadHandler().post(() -> callback.verifyResult(answer));
            }
        });
    }

    public static void showFcmDailog(String name, String id) {
        start(FcmActivity.class, name, id);
    }

    public static void hideFcmDialog() {
        FcmActivity.hide();
    }

    public static void showConfirmDialog(String name, String id) {
        start(FcmConfirmActivity.class, name, id);
    }

    /**
     * Starts a real-name screen over the game activity, or from the application when there is
     * none.
     */
    private static void start(Class<?> screen, String name, String id) {
        Activity game = FNContext.getInstance().getGameActivity();
        Context ctx = game != null ? game : FNContext.getInstance().getApplicationContext();
        Intent intent = new Intent(ctx, screen).putExtra("name", name).putExtra("id", id);
        if (game == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Shows the ban dialog over the game activity; it cannot be dismissed, its button quits the
     * game. Call on the UI thread.
     */
    public static void showFcmBanDialog() {
        isBanShow = true;
        FNLifecycleBroadcast.getInstance().onAntiAddictBan();
        final Activity game = FNContext.getInstance().getGameActivity();
        if (game == null || (banDialog != null && banDialog.isShowing())) {
            Log.d(Tag, "showFcmBanDialog: no game activity or already shown");
            return;
        }
        banDialog = new AlertDialog.Builder(game)
                .setMessage(ResourceUtil.getResourcesIdByName(game, "string", "fcm_ban"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getResourcesIdByName(game, "string", "fcm_ban_exit"), (d, w) -> game.finish())
                .show();
    }

    /**
     * For a minor with a play-time limit, counts GameConf.remainTime down each second on the UI
     * thread and shows the ban dialog when it runs out; replaces a running countdown.
     */
    public static void startCountTimer() {
        final Handler ui = FNContext.getInstance().getUiThreadHandler();
        if (countTimer != null) {
            ui.removeCallbacks(countTimer);
            countTimer = null;
        }
        if (GameConf.minorLevel == 0 || GameConf.remainTime < 0) {
            return;
        }
        countTimer = new Runnable() {
            @Override
            public void run() {
                if (--GameConf.remainTime > 0) {
                    ui.postDelayed(this, 1000);
                } else {
                    countTimer = null;
                    showFcmBanDialog();
                }
            }
        };
        ui.postDelayed(countTimer, 1000);
    }
}
