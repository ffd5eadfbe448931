package deviceidservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

/**
 * STAND-IN for the device's advertising-id service, a part of the device that is not here. It
 * answers like the real service does on a supporting device: RESULT_DELAY at once, then the ids
 * on the caller's thread, made from the device's ANDROID_ID.
 */
public class DeviceIdService {
    public static final int RESULT_DELAY = 1008614;

    public interface Listener {
        void onIds(String oaid, String vaid, String aaid);
    }

    public static int requestIds(Context context, final Listener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String seed = androidId == null ? "" : androidId;
        final String oaid = UUID.nameUUIDFromBytes(("oaid" + seed).getBytes()).toString();
        final String vaid = UUID.nameUUIDFromBytes(("vaid" + seed + context.getPackageName()).getBytes()).toString();
        final String aaid = UUID.nameUUIDFromBytes(("aaid" + seed + context.getPackageName()).getBytes()).toString();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> listener.onIds(oaid, vaid, aaid));
        return RESULT_DELAY;
    }
}
