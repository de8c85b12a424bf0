/*
 * Clears the auto-retry counter so that LoadController.advance is not held back when the user
 * retries.
 */
package com.xy.common.xysdk;

/**
 * 错误窗口点重试前的准备
 */
public class RetryHelper {
    public static void prepare() {
        RetryState.count = 0;
    }
}
