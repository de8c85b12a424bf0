/*
 * Lazy cache: the target is computed on the first getTarget call and reused afterwards, but a null
 * result is computed again on every call.
 */
package com.xy.common.xysdk;

/**
 * 属性引用：目标在第一次使用时由 computeTarget 求出并缓存。
 */
public abstract class PropertyRef implements ReflectedCallable {
    private ReflectedCallable target;

    public Object getTarget() {
        if (target == null) {
            target = computeTarget();
        }
        return target;
    }

    public abstract ReflectedCallable computeTarget();
}
