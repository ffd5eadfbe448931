/*
 * Decides whether the calling process is the app's main one. It finds its own pid among the
 * running processes and compares that process's name with the package name.
 */
package com.fensatec.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Tells the app's main process (named as the package) from its other processes.
 */
public class ProcessUtil {
    public static boolean isMain(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list is not available, or the own pid is not in it, the process counts
        // as main.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
