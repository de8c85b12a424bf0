/*
 * Update-check outcome, delivered once; a true flag means a forced update is in progress.
 */
package com.xy.common.xysdk.Interface;

/**
 * 更新检查的结果，在主线程回调：updating 为 true 表示正在强制更新。
 */
public interface XYUpdateCallback {
    void onUpdateStatus(boolean updating);
}
