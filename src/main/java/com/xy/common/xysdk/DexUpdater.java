/*
 * Retry entry point that runs DexManager.loadDex again with the load controller's context.
 */
package com.xy.common.xysdk;

/**
 * 重试代码更新，即 DexManager.loadDex
 */
public class DexUpdater {
    public void loadDex() {
        ServiceLocator.get(DexManager.class).loadDex(LoadController.getInstance().context);
    }
}
