/*
 * Returns an id kept in a private preferences file. The first call creates it as the prefix plus a
 * random UUID's 32 hex digits with the dashes removed.
 */
package com.fensatec.util.device_id.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per installation and kept in the app's preferences.
 */
public class GuidHelper {
    private static final String PREFS = "fn_guid";
    private static final String KEY = "guid";
    private static final String PREFIX = "fn_";

    public static String getPrefixedGuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY, null);
        if (guid == null) {
            guid = PREFIX + UUID.randomUUID().toString().replace("-", "");
            // apply saves in the background, but the in-memory preferences already hold the value,
            // so later calls in the same process return the same id.
            prefs.edit().putString(KEY, guid).apply();
        }
        return guid;
    }
}
