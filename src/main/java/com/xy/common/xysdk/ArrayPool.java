/*
 * Adapter that lets a pool create arrays of type T and size them by length and by bytes per
 * element.
 */
package com.xy.common.xysdk;

/**
 * 数组池中一种数组类型的适配接口。
 */
public interface ArrayPool<T> {
    int getLength(T array);

    String getName();

    int getElementSize();

    T newArray(int length);
}
