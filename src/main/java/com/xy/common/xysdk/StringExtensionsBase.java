package com.xy.common.xysdk;

/**
 * 字符串扩展工具的基类。
 */
public class StringExtensionsBase {
}
