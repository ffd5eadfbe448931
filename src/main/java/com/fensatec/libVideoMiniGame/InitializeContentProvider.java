/*
 * When the content provider is created at process start-up, registers a factory that builds a
 * VideoMiniGameProvider bound to the FNContext singleton. The return value comes from the base
 * class.
 */
package com.fensatec.libVideoMiniGame;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = "InitializeContentProvider";

    @Override
    public boolean onCreate() {
        Log.d(TAG, "VideoMiniGame onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(context -> new VideoMiniGameProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
