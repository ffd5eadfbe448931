package com.fensatec;

import android.app.Application;

/**
 * Entry point the host application calls from its onCreate.
 */
public class FNApplication {
    public static void onApplicationCreate(Application application) {
        FNContext.getInstance().onLifecycleApplicationCreate(application);
    }
}
