/*
 * A property read from a receiver object, exposing get, invoke and an accessor.
 */
package com.xy.common.xysdk;

/**
 * 带一个接收者的属性。
 */
public interface SingleArgProperty extends ReflectedCallable {
    Accessor accessor();

    Object get(Object receiver);

    Object invoke(Object receiver);

    interface Accessor {
    }
}
