/*
 * Thin wrapper over android.util.Log under one tag. Every level is skipped when enabled is false,
 * and recordFailure also keeps the last failing tag and code in static fields.
 */
package com.xy.common.xysdk;

import android.util.Log;

/**
 * 加载流程日志，enabled 为 false 时不输出。
 */
public class Logger {
    public static final String TAG = "XYLoader";
    public static boolean enabled = true;
    /** 最近一次失败的来源和错误码 */
    public static String failedTag;
    public static int failedCode;

    public static void info(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void trace(String msg) {
        if (enabled) Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        if (enabled) Log.e(TAG, msg, e);
    }

    /**
     * The fields are set even when logging is disabled; only the log line is suppressed.
     */
    public static void recordFailure(String tag, int code) {
        failedTag = tag;
        failedCode = code;
        error("加载失败：" + tag + " code=" + code);
    }
}
