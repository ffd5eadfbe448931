package signin;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for the QQ login SDK, which is not served. There is no QQ to sign in with: a login
 * answers not signed in, and a login's activity result answers cancelled (-2).
 */
public class QqSignIn {
    public static final int REQUEST_LOGIN = 2001;

    public interface Listener {
        void onComplete(String openId, String accessToken);

        void onFailed(int code, String msg);
    }

    public static void login(Activity activity, String scope, Listener listener) {
        listener.onFailed(-1, "QQ not signed in (" + scope + ")");
    }

    /** True when the result belongs to a QQ login. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, Listener listener) {
        if (requestCode == REQUEST_LOGIN) {
            listener.onFailed(-2, "QQ login cancelled");
        }
        return requestCode == REQUEST_LOGIN;
    }
}
