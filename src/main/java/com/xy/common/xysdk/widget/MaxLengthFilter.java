/*
 * Truncates input beyond maxLength through the platform LengthFilter. The mode value is only
 * stored and never read here.
 */
package com.xy.common.xysdk.widget;

import android.text.InputFilter;

/**
 * 限制输入的最大长度，超出的部分被截掉
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {
    /** 计数方式，调用方都传0：按字符计数 */
    public int mode;

    public MaxLengthFilter(int maxLength, int mode) {
        super(maxLength);
        this.mode = mode;
    }
}
