/*
 * Builds an in-memory map from relative path to file by walking four update directories in order.
 */
package com.xy.common.xysdk;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地资源索引：相对路径 -> 文件。后面的目录覆盖前面的：原始包、必要资源、热更新 APK、资源补丁
 */
public class ResourceManager {
    public final Map<String, File> files = new HashMap<>();

    public void loadResources(Context context) {
        files.clear();
        // Order matters: a later directory's file replaces an earlier one with the same path, so
        // "ui/a.png" present in both source and assets maps to the assets copy.
        for (String name : new String[]{"source", "res", "hotapk", "assets"}) {
            index(VersionUtils.dir(name), "");
        }
        Logger.info("资源文件数：" + files.size());
    }

    public void index(File dir, String prefix) {
        File[] children = dir.listFiles();
        // listFiles returns null for a missing or unreadable directory, and that directory is
        // skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Nested names are joined with "/", so res/x/y.bin is stored as "x/y.bin".
                index(child, prefix + child.getName() + "/");
            } else {
                files.put(prefix + child.getName(), child);
            }
        }
    }

    public void release() {
        files.clear();
    }
}
