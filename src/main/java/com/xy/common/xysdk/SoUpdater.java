/*
 * On a background thread, updates the native library folder if needed and then loads every .so
 * file in it.
 */
package com.xy.common.xysdk;

import java.io.File;

/**
 * 热更新 so：比本地新时下载解压到 lib 目录，再逐个 System.load；完成发消息 24
 */
public class SoUpdater {
    public void loadSo() {
        new Thread() {
            @Override
            public void run() {
                UpdateConfig config = LoadController.getInstance().loader.config;
                // updatePart also returns true when the libraries are already current, so
                // libraries downloaded on earlier runs are still loaded below. On failure, fail
                // has already reported and no step message is sent.
                if (!VersionLoader.updatePart(config, config.libVersion, "libVersion", config.libSoUrl, "lib", "正在下载运行库",
                        new int[]{3002, 3003, 3005, 3006}, LoadError.so_Load_Failed, 0)) {
                    return;
                }
                File[] files = VersionUtils.dir("lib").listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".so")) {
                            try {
                                // System.load needs an absolute path, hence getAbsolutePath.
                                System.load(file.getAbsolutePath());
                            } catch (UnsatisfiedLinkError e) {
                                // 本机架构装不了的库（如在电脑上运行时）只记录
                                Logger.warn("加载so失败：" + file.getName() + " " + e.getMessage());
                            }
                        }
                    }
                }
                // Sent after the loop even if some libraries failed to load.
                LoadController.getInstance().sendWhat(24);
            }
        }.start();
    }
}
