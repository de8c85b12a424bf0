/*
 * Forwards to ServiceLocator, so both return the same cached instances.
 */
package com.xy.common.xysdk;

/**
 * 重试时取各更新器，与 ServiceLocator 是同一份单例
 */
public class UpdaterRegistry {
    public static <T> T get(Class<T> type) {
        return ServiceLocator.get(type);
    }
}
