/*
 * Opens GameConf.qqGroupUrl through a view intent, doing nothing when the address is empty, and
 * falls back to the application context with a new-task flag when no game activity is available.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.conf.GameConf;

/**
 * Opens the game's QQ group page, whose address comes from the account query.
 */
public class FNQqGroup {
    private static String Tag = "FNQqGroup";

    public static void joinQqGroup() {
        if (TextUtils.isEmpty(GameConf.qqGroupUrl)) {
            return;
        }
        Context context = FNContext.getInstance().getGameActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameConf.qqGroupUrl));
        // Also true when getGameActivity returns null; starting from a non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            context = FNContext.getInstance().getApplicationContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(Tag, "no app for " + GameConf.qqGroupUrl);
        }
    }
}
