/*
 * VersionLoader.open writes this: it is 1 or 2 during retries and 0 after any outcome.
 */
package com.xy.common.xysdk;

/**
 * 正在自动重试的次数；大于 0 时 LoadController.advance() 暂停
 */
public class RetryState {
    public static int count = 0;
}
