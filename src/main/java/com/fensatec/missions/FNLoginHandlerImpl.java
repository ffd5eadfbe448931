package com.fensatec.missions;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.libbase.AntiAddiction;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.user.FNUserinfo;

/**
 * Finishes a login for the game: a success that still needs real-name entry is held until the
 * real-name form is done (FNContext.isLoginCbHolded); otherwise the game's login notifier hears
 * the result on the UI thread.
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
            if (FNSdk.loginNotifier == null) {
                return;
            }
            if (ret == 0) {
                FNSdk.loginNotifier.onSuccess(new FNLoginUserinfo(FNUserinfo.getInstance().FnUid, FNUserinfo.getInstance().Token));
            } else {
                FNSdk.loginNotifier.onFailed("" + ret, msg);
            }
        });
    }
}
