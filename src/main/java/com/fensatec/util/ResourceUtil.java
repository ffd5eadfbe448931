package com.fensatec.util;

import android.content.Context;

/**
 * Finds a resource of the app's package by type and name; 0 when there is none.
 */
public class ResourceUtil {
    public static int getResourcesIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
