/*
 * Wraps Collections.singletonList, which returns an immutable one-element list, and checks that
 * the result is not null.
 */
package com.xy.common.xysdk;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SingletonListKt {
    @NotNull
    public static final <T> List<T> singletonList(T element) {
        List list = Collections.singletonList(element);
        NullChecks.checkExpressionNotNull(list, "java.util.Collections.singletonList(element)");
        return list;
    }
}
