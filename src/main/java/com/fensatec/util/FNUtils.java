/*
 * Reads and writes small UTF-8 text files under the app's internal files directory, and reads
 * application meta-data from the manifest through the shared FNContext's application context. I/O
 * errors are logged and then turned into the default value or a skipped write, so these calls do
 * not throw them.
 */
package com.fensatec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.fensatec.FNContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small files in the app's private storage, and the manifest's application meta-data.
 */
public class FNUtils {
    private static String Tag = "FNUtils";

    /**
     * Holds "true" once the player has agreed to the privacy terms.
     */
    public static final String LOCAL_CACHE_FILE_NAME = "fn_privacy_cache";

    /**
     * The text comes back with surrounding whitespace trimmed, so a stored "true" followed by a
     * newline still reads as "true". A missing file or a failed read gives defaultValue.
     */
    public static String readFileFromLocal(String fileName, String defaultValue, Context context) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return defaultValue;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Log.e(Tag, "read " + fileName + " failed", e);
            return defaultValue;
        }
    }

    public static void writeFileToLocal(String fileName, String content, Context context) {
        // Opening the stream this way truncates any earlier content, so each call replaces the
        // whole file. Try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(Tag, "write " + fileName + " failed", e);
        }
    }

    /**
     * The application's meta-data value for key as text, or "" when it is not set.
     */
    public static String getApplicationMetaData(String key) {
        Context context = FNContext.getInstance().getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all. A non-string value,
            // such as a number or a boolean, is turned into text by String.valueOf.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
