/*
 * Shows a short toast with the application context. A call from a thread that is not the main
 * looper's is posted to the UI handler and re-enters toast there.
 */
package com.fensatec.util;

import android.os.Looper;
import android.widget.Toast;

import com.fensatec.FNContext;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtil {
    public static void toast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(FNContext.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            FNContext.getInstance().getUiThreadHandler().post(() -> toast(msg));
        }
    }
}
