/*
 * At provider creation, before the base provider's own setup, registers a factory that builds an
 * FNPayProvider on FNContext's analysis.
 */
package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = "InitializeContentProvider";

    @Override
    public boolean onCreate() {
        Log.d(TAG, "WeiXinPay onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(context -> new FNPayProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
