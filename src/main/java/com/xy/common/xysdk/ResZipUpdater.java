/*
 * Applies the resource patch on a background thread, using the config held by LoadTask.
 */
package com.xy.common.xysdk;

/**
 * 资源补丁：下载补丁包并解压到 assets 目录，记下补丁版本；完成发消息 30
 */
public class ResZipUpdater {
    public void unzipResZip() {
        new Thread() {
            @Override
            public void run() {
                LoadTask loader = LoadController.getInstance().loader;
                UpdateConfig config = loader.config;
                // failWhat 0 means a failure reports only error message 100. The codes map write,
                // unzip, network and other errors to 4002 through 4005.
                if (!VersionLoader.fetchAndUnzip(config.patchAssestUrl, VersionUtils.dir("assets"), "正在更新资源",
                        new int[]{4002, 4003, 4004, 4005}, LoadError.unzip_reszip_failed, 0)) {
                    return;
                }
                // Version state changes only after a successful unzip, so a failed patch is tried
                // again. Clearing versionPending tells LoadTask the patch is applied.
                AppState.instance.localConfig.version = config.patchAssestVersion;
                VersionUtils.saveLocalVersion("patchVersion", config.patchAssestVersion);
                VersionUtils.updated = true;
                loader.versionPending = false;
                LoadController.getInstance().sendWhat(30);
            }
        }.start();
    }
}
