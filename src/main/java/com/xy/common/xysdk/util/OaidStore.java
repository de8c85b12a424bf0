/*
 * Persists the OAID under one preferences key; get returns the empty string until save has been
 * called.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * 保存取得的 OAID，没有时为空串
 */
public class OaidStore {
    public static final String KEY_OAID = "oaid";

    public static String get(Context context) {
        return (String) SharedPreferencesUtil.getParam(context, KEY_OAID, "");
    }

    public static void save(Context context, String oaid) {
        SharedPreferencesUtil.setParam(context, KEY_OAID, oaid);
    }
}
