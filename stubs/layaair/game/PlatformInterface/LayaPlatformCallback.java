package layaair.game.PlatformInterface;

import android.util.Log;

/**
 * STAND-IN for the engine's callbacks into the game script: each call is logged, as the script
 * would receive it.
 */
public class LayaPlatformCallback {
    private static final String TAG = "LayaPlatformCallback";
    private static final LayaPlatformCallback instance = new LayaPlatformCallback();

    public static LayaPlatformCallback GetInstance() {
        return instance;
    }

    public void LP_onAuthorizeCallback(String json) {
        Log.d(TAG, "LP_onAuthorizeCallback:" + json);
    }

    public void LP_LoginCallback(String json) {
        Log.d(TAG, "LP_LoginCallback:" + json);
    }
}
