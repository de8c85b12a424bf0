/*
 * Retry entry that reruns LoadTask.loadNecessaryRes and skips its once-only requestNecessaryRes
 * guard.
 */
package com.xy.common.xysdk;

/**
 * 重试必要资源，即 LoadTask.loadNecessaryRes
 */
public class NecessaryResUpdater {
    public void loadNecessaryRes() {
        LoadController.getInstance().loader.loadNecessaryRes();
    }
}
