package com.xy.common.xysdk;

/**
 * 可反射调用的成员。
 */
public interface ReflectedCallable {
}
