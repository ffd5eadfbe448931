package com.fensatec;

import android.os.Handler;
import android.util.Log;

/**
 * Reports the time spent online once every period, to the providers and to the SDK server.
 */
public class FNOnlineTimer {
    private static String Tag = "FNOnlineTimer";
    private static Runnable tick;

    /**
     * Starts the periodic report; a second call replaces the running timer.
     */
    public static void start(final long periodMs) {
        final Handler handler = FNContext.getInstance().getUiThreadHandler();
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
        tick = new Runnable() {
            @Override
            public void run() {
                int seconds = (int) (periodMs / 1000);
                Log.d(Tag, "report online time:" + seconds);
                FNLifecycleBroadcast.getInstance().onReportOnlineTime(seconds);
                FNContext.getInstance().getAnalysis().onReportOnlineTime(seconds);
                handler.postDelayed(this, periodMs);
            }
        };
        handler.postDelayed(tick, periodMs);
    }
}
