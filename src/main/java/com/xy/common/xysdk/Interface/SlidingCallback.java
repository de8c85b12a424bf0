/*
 * Delivers a finished slider check: elapsed time in milliseconds plus the slider position strings.
 */
package com.xy.common.xysdk.Interface;

/**
 * 滑动验证码的结果：滑动用时（毫秒）与滑块位置。
 */
public interface SlidingCallback {
    void onResult(int slidingTime, String slidingValue, String mValue);
}
