package com.fensatec.pay;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.notifier.FnPaymentNotifier;

/**
 * Ends the order under way and tells the game through its payment notifier, on the UI thread.
 */
public class FNOrderMgr {
    private static String Tag = "FNOrderMgr";

    public static FnPaymentNotifier notifier;

    public static void Cancel() {
        Log.d(Tag, "Cancel");
        FNContext.getInstance().getUiThreadHandler().post(() -> {
            if (notifier != null) {
                notifier.onCancel();
            }
        });
    }
}
