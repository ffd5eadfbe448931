package com.fensatec.missions;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.conf.GameConf;
import com.fensatec.libbase.AntiAddiction;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;

/**
 * Finishes a login for the game: a success that still needs real-name entry is held until the
 * real-name form is done or closed (FNContext.isLoginCbHolded); otherwise the game's login
 * notifier hears the result on the UI thread. A login answer of a player real-named earlier gets
 * the same ban dialog or play-time countdown as the confirm screen gives.
 */
public class FNLoginHandlerImpl implements FNLoginHandler {
    private static String Tag = "FNLoginHandlerImpl";

    @Override
    public void onLoginResult(final int ret, final String msg) {
        Log.d(Tag, "onLoginResult:" + ret + "," + msg);
        FNContext.getInstance().getUiThreadHandler().post(() -> {
            if (ret == 0 && FNContext.isNeedShowRealName()) {
                FNContext.isLoginCbHolded = true;
                AntiAddiction.showFcmDailog("", "");
                return;
            }
            JSONObject answer = ret == 0 ? FNMissions.dataOf(true, msg) : null;
            if (answer != null && answer.optBoolean("is_real_named")) {
                if (!GameConf.canLogin) {
                    AntiAddiction.showFcmBanDialog();
                } else {
                    AntiAddiction.startCountTimer();
                }
            }
            notifyGame(ret, msg);
        });
    }

    /** Lets a held login reach the game, once; for a real-name form closed unfilled. */
    public static void releaseHeld() {
        if (FNContext.isLoginCbHolded) {
            FNContext.isLoginCbHolded = false;
            notifyGame(0, "");
        }
    }

    private static void notifyGame(int ret, String msg) {
        if (FNSdk.loginNotifier == null) {
            return;
        }
        if (ret == 0) {
            FNSdk.loginNotifier.onSuccess(new FNLoginUserinfo(FNUserinfo.getInstance().FnUid, FNUserinfo.getInstance().Token));
        } else {
            FNSdk.loginNotifier.onFailed("" + ret, msg);
        }
    }
}
