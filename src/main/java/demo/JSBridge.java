package demo;

import android.util.Log;

import com.fensatec.FNContext;

import org.json.JSONException;

/**
 * The calls the game script makes into the app. Each one runs on the UI thread of the game
 * activity that registered itself in mMainActivity.
 */
public class JSBridge {
    private static String Tag = "JSBridge";

    public static MainActivity mMainActivity;

    private interface ScriptCall {
        void run() throws JSONException;
    }

    private static void onUiThread(final String name, final ScriptCall call) {
        Log.d(Tag, name);
        mMainActivity.runOnUiThread(() -> {
            try {
                call.run();
            } catch (JSONException | NumberFormatException e) {
                Log.e(Tag, name + " bad arguments: " + e);
            }
        });
    }

    /**
     * The game has loaded: the splash goes and the SDK hears that loading is complete.
     */
    public static void hideSplash() {
        onUiThread("hideSplash", () -> {
            MainActivity.mSplashDialog.dismissSplash();
            FNContext.getInstance().onLoadingComplete();
        });
    }

    public static void getAgent() {
        onUiThread("getAgent", () -> mMainActivity.getAgent());
    }

    public static void login(final String jsonStr) {
        onUiThread("login", () -> mMainActivity.login(jsonStr));
    }

    public static void pay(final String jsonStr) {
        onUiThread("pay", () -> mMainActivity.pay(jsonStr));
    }

    public static void reportUserInfo(final String jsonStr) {
        onUiThread("reportUserInfo", () -> mMainActivity.reportUserInfo(jsonStr));
    }

    public static void reportPoint(final String jsonStr) {
        onUiThread("reportPoint", () -> mMainActivity.reportPoint(jsonStr));
    }
}
