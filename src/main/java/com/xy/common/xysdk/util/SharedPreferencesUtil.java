/*
 * Single entry point to the SDK preference file: every key here goes to PrefsHelper with the fixed
 * FILE_NAME, so SpUtil, PreferenceUtils and PermissionTracker all share one key namespace.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import com.xy.common.xysdk.PrefsHelper;

/**
 * SDK 的通用键值存储，值按类型保存（String、Integer、Boolean、Float、Long）
 */
public class SharedPreferencesUtil {
    public static final String FILE_NAME = "xysdk_share_data";

    public static void setParam(Context context, String key, Object value) {
        PrefsHelper.set(context, FILE_NAME, key, value);
    }

    /** 返回与默认值同类型的已存值 */
    public static Object getParam(Context context, String key, Object defaultValue) {
        return PrefsHelper.get(context, FILE_NAME, key, defaultValue);
    }
}
