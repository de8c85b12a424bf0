package com.xy.common.xysdk;

/**
 * 区间工具的基类。
 */
public class RangeBase {
}
