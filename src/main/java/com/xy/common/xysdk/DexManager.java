/*
 * Loads a code update. A background thread calls VersionLoader.updatePart to download and unpack
 * the dex package into the "dex" directory. createLoader then builds a class loader over every
 * dex, jar or apk file there. On success the thread posts message 26 and asks the load task to
 * report the pending download size. If updatePart returns false, nothing is posted from here.
 */
package com.xy.common.xysdk;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 代码更新：比本地新时下载解压 dex 包，再用 DexClassLoader 装入；完成发消息 26，加载任务接着报告待下载大小
 */
public class DexManager {
    public boolean dexEnabled = true;
    public ClassLoader classLoader;

    public void setDexEnabled(boolean enabled) {
        dexEnabled = enabled;
    }

    public void loadDex(final Context context) {
        new Thread() {
            @Override
            public void run() {
                UpdateConfig config = LoadController.getInstance().loader.config;
                if (!VersionLoader.updatePart(config, config.dexVersion, "dexVersion", config.dexUrl, "dex", "正在下载代码更新",
                        new int[]{5002, 5003, 5005, 5006}, LoadError.dex_Load_Failed, 0)) {
                    return;
                }
                // Message 26 is posted even when createLoader returns null, for example when the
                // directory holds no .dex, .jar or .apk file.
                classLoader = createLoader(context, VersionUtils.dir("dex"));
                LoadController.getInstance().sendWhat(26);
                LoadController.getInstance().loader.reportDownloadSize();
            }
        }.start();
    }

    /**
     * 用目录里的 dex/jar/apk 建类加载器；没有文件或装不了时返回 null
     */
    public static ClassLoader createLoader(Context context, File dir) {
        StringBuilder path = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".dex") || name.endsWith(".jar") || name.endsWith(".apk")) {
                    // Paths are joined with File.pathSeparator, for example "/d/a.dex:/d/b.jar" on
                    // Android, the list format that DexClassLoader expects.
                    path.append(path.length() > 0 ? File.pathSeparator : "").append(file.getAbsolutePath());
                }
            }
        }
        if (path.length() == 0) {
            return null;
        }
        try {
            // Optimised code goes into the code cache directory; the app's own loader is the
            // parent, so classes it already has are resolved there first.
            return new DexClassLoader(path.toString(), context.getCodeCacheDir().getAbsolutePath(), null, context.getClassLoader());
        } catch (Throwable e) {
            // 本机装不了 dex（如在电脑上运行时）只记录
            Logger.warn("加载dex失败：" + e);
            return null;
        }
    }
}
