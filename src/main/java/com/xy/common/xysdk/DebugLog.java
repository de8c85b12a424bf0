/*
 * Thin wrapper that sends a message to Android's debug log under the caller's tag.
 */
package com.xy.common.xysdk;

import android.util.Log;

/**
 * 带标签的调试日志。
 */
public class DebugLog {

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
