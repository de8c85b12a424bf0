/*
 * Thin key/value store over one SharedPreferences file, so removeValue and clearAll affect only
 * this file.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import com.xy.common.xysdk.PrefsHelper;

/**
 * 网页 JsBridge 使用的键值存储，单独一个文件，clearAll 只清空它
 */
public class DataStoreUtils {
    public static final String FILE_NAME = "xysdk_web_data";

    public static boolean isNetworkAvailable(Context context) {
        return StringUtils.isNetworkAvailable(context);
    }

    public static String getValue(Context context, String key) {
        // A missing key reads as the empty string.
        return (String) PrefsHelper.get(context, FILE_NAME, key, "");
    }

    public static void putValue(Context context, String key, String value) {
        PrefsHelper.set(context, FILE_NAME, key, value);
    }

    public static void removeValue(Context context, String key) {
        // apply updates the in-memory values at once and writes to disk in the background.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void clearAll(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
