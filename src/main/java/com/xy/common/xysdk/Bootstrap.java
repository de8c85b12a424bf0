/*
 * Prepares a fresh load. It records a shortened CPU ABI and clears every per-load flag and counter
 * spread across AppConfig, RetryState, LoadingStatus, AppState and VersionUtils. It then creates,
 * but does not start, the worker thread that empties the download directory.
 */
package com.xy.common.xysdk;

import android.os.Build;

/**
 * 每次开始加载时的初始化：CPU 架构、复位各步骤状态、准备启动后的清理线程
 */
public class Bootstrap {
    public static void init() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        // For example, "arm64-v8a" becomes "arm64", "x86_64" becomes "x86", "armeabi-v7a" is kept
        // as is, and an empty ABI list gives "".
        AppConfig.cpuAbi = abi.startsWith("arm64") ? "arm64" : abi.startsWith("x86") ? "x86" : abi;

        AppConfig.initialized = false;
        AppConfig.versionLoaded = false;
        AppConfig.dllRequired = false;
        AppConfig.necessaryResLoaded = false;
        AppConfig.patchReady = true;
        AppConfig.sourceReady = false;
        AppConfig.soReady = false;
        AppConfig.androidAssetReady = false;
        AppConfig.dexReady = false;
        AppConfig.baseReady = false;
        AppConfig.progressReported = false;
        AppConfig.pendingRestart = false;
        AppConfig.loadError = null;
        RetryState.count = 0;
        LoadingStatus.activeCount = 0;
        AppState.soRequested = false;
        AppState.resRequested = false;
        VersionUtils.updated = false;

        // 游戏启动后删除下载留下的压缩包
        AppState.worker = new Thread() {
            @Override
            public void run() {
                FileUtils.deleteFile(VersionUtils.dir("download"), true);
            }
        };
    }
}
