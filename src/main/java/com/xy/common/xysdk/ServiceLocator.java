/*
 * Lazily creates one instance per class through its no-argument constructor and caches it; the
 * lock keeps concurrent callers from creating duplicates.
 */
package com.xy.common.xysdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载流程各服务的单例，首次取用时创建
 */
public class ServiceLocator {
    public static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                // A class without an accessible no-argument constructor fails here: the error is
                // logged, null is returned and nothing is cached, so the next call tries again.
                service = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Logger.error("创建服务失败：" + type.getName(), e);
                return null;
            }
            services.put(type, service);
        }
        return type.cast(service);
    }
}
