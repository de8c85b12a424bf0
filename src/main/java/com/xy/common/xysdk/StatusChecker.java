/*
 * Decides whether the game may start by comparing the installed versionName with config.newVersion
 * and, when the installed version is behind, checking the downloaded APK.
 */
package com.xy.common.xysdk;

import android.content.Context;

import java.io.File;

/**
 * 启动前检查安装包：配置要求的新版本（newVersion）比当前安装的新时，需要已下载且有效的新安装包。
 * 200 可以启动；7001 新安装包不存在；7002 新安装包无效。两种错误的重试都是下载安装包（ApkInstaller）。
 */
public class StatusChecker {
    public int checkStatus() {
        LoadTask loader = LoadController.getInstance().loader;
        UpdateConfig config = loader == null ? null : loader.config;
        // No config, updates turned off, or an installed version that is not older all allow the
        // start.
        if (config == null || !config.openAndroidUpdate || VersionUtils.compare(AppConfig.versionName, config.newVersion) >= 0) {
            return 200;
        }
        Context context = LoadController.getInstance().context;
        File apk = ApkInstaller.apkFile(context);
        if (!apk.exists()) {
            AppConfig.loadError = LoadError.apkInstallFailed;
            return 7001;
        }
        // getPackageArchiveInfo returns null when the file cannot be parsed as an APK.
        if (context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0) == null) {
            AppConfig.loadError = LoadError.apkInstallFailed;
            return 7002;
        }
        // A valid APK starts installation, and the check still returns 200.
        DownloadTask.installApk(context, apk);
        return 200;
    }
}
