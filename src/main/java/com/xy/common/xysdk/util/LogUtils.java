/*
 * Adds logInfo as a named alias for Logger.info.
 */
package com.xy.common.xysdk.util;

import com.xy.common.xysdk.Logger;

/**
 * SDK 日志，与加载流程共用 Logger（d、debug、info、log 由 Logger 提供）。
 */
public class LogUtils extends Logger {

    public static void logInfo(String msg) {
        info(msg);
    }
}
