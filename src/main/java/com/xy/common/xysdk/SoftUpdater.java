/*
 * Runs two update steps on background threads: downloading the hot-update APK into hotapk, and
 * unzipping the installed APK into source. Each step reports through LoadController messages.
 * checkAndLoad separately builds a class loader over the hotapk directory.
 */
package com.xy.common.xysdk;

/**
 * 热更新 APK（Android 部分的代码和资源）以及原始安装包的解压
 */
public class SoftUpdater {
    public ClassLoader classLoader; // 热更新 APK 的代码

    /**
     * 启动游戏前装入热更新 APK 的代码
     */
    public void checkAndLoad() {
        // Replaces any earlier loader with one that DexManager builds from the hotapk directory.
        classLoader = DexManager.createLoader(LoadController.getInstance().context, VersionUtils.dir("hotapk"));
    }

    /**
     * 热更新 APK 比本地新时下载解压；完成发消息 20，失败 21
     */
    public void startUpdate() {
        new Thread() {
            @Override
            public void run() {
                UpdateConfig config = LoadController.getInstance().loader.config;
                if (VersionLoader.updatePart(config, config.hotApkVersion, "hotApkVersion", config.hotApkUrl, "hotapk", "正在下载更新包",
                        new int[]{4002, 4003, 4004, 4005}, LoadError.androidAssest_failed, 21)) {
                    LoadController.getInstance().sendWhat(20);
                }
            }
        }.start();
    }

    /**
     * Uses the installed APK path recorded by LoadTask's VersionLoader.
     */
    public void unzipSourceApk(boolean overwrite) {
        unzipSourceApk(LoadController.getInstance().loader.versionInfo.sourceApkPath, overwrite);
    }

    public void unzipSourceApk(String path) {
        // This overload always overwrites existing files.
        unzipSourceApk(path, true);
    }

    /**
     * 把原始安装包解压到 source 目录（每个版本一次）；完成发消息 22，失败 23
     */
    public void unzipSourceApk(final String path, final boolean overwrite) {
        // When sourceReady is set, returns at once and sends no message 22.
        if (AppConfig.sourceReady) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // After a successful unzip the stored marker equals the installed versionName, so
                // each app version unzips once; a marker of 1.2.0 with versionName 1.2.1 triggers
                // an unzip.
                if (!AppConfig.versionName.equals(VersionUtils.getLocalVersion("sourceVersion", ""))) {
                    if (!VersionLoader.unzip(path, VersionUtils.dir("source"), "正在解压资源", overwrite, 2001,
                            LoadError.sourceAPK_Unzip_Failed, 23)) {
                        return;
                    }
                    // The marker is written only after success, so a failed unzip is redone next
                    // time.
                    VersionUtils.saveLocalVersion("sourceVersion", AppConfig.versionName);
                }
                // Also sent when the unzip was skipped as already done.
                LoadController.getInstance().sendWhat(22);
            }
        }.start();
    }
}
