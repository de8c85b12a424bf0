/*
 * Boolean flag in SharedPreferencesUtil that defaults to true, so a fresh install needs the
 * activation report until false is stored.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * 首次运行的激活上报标记：上报结束后清除
 */
public class InitFlagStore {
    public static final String KEY_NEEDS_ACTIVE_REPORT = "needsActiveReport";

    public static boolean needsActiveReport(Context context) {
        return (Boolean) SharedPreferencesUtil.getParam(context, KEY_NEEDS_ACTIVE_REPORT, true);
    }

    public static void setNeedsActiveReport(Context context, boolean needs) {
        SharedPreferencesUtil.setParam(context, KEY_NEEDS_ACTIVE_REPORT, needs);
    }
}
