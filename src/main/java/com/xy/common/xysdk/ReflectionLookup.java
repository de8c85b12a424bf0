/*
 * Returns the given property typed as SingleArgProperty, with no lookup and no copy.
 */
package com.xy.common.xysdk;

/**
 * 属性引用的查找入口。
 */
public class ReflectionLookup {
    public static SingleArgProperty resolveProperty(AbstractCallableBase property) {
        return property;
    }
}
