/*
 * Generic one-argument function from P to R.
 */
package com.xy.common.xysdk;

/**
 * 单参数函数
 */
public interface SingleArgFunction<P, R> {
    R invoke(P p);
}
