/*
 * Runs the new-package download on its own thread through VersionLoader.fetch. It posts message 18
 * only when fetch reports success, so a failed download never reaches the install check.
 */
package com.xy.common.xysdk;

import android.content.Context;

import java.io.File;

/**
 * 新安装包：下载 new.apk，下载完再走消息 18 的检查，由 StatusChecker 校验并安装
 */
public class ApkInstaller {
    /**
     * Uses the same directory as DownloadTask's forced-update package under the fixed name
     * new.apk, so the checker can find the file without any shared state.
     */
    public static File apkFile(Context context) {
        return new File(DownloadTask.apkDir(context), "new.apk");
    }

    public void install() {
        new Thread() {
            @Override
            public void run() {
                UpdateConfig config = LoadController.getInstance().loader.config;
                // The progress text, the int array and the LoadError are passed to fetch
                // unchanged; their meaning is defined there.
                if (VersionLoader.fetch(config.newApkUrl, apkFile(LoadController.getInstance().context), "正在下载新版本",
                        new int[]{7001, 7002, 7001, 7001}, LoadError.apkInstallFailed, 0)) {
                    LoadController.getInstance().sendWhat(18);
                }
            }
        }.start();
    }
}
