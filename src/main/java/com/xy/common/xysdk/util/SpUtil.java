/*
 * Short-named pass-through to SharedPreferencesUtil; keys written here are seen by every other
 * user of the same preference file.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * 与 SharedPreferencesUtil 同一存储
 */
public class SpUtil {
    public static void put(Context context, String key, Object value) {
        SharedPreferencesUtil.setParam(context, key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return SharedPreferencesUtil.getParam(context, key, defaultValue);
    }
}
