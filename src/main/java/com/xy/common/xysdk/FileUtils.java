/*
 * Storage helpers: free space in whole megabytes, and a recursive delete that can keep the top
 * directory.
 */
package com.xy.common.xysdk;

import android.content.Context;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * 应用存储剩余空间，单位 MB
     */
    public static long getAvailableSpace(Context context) {
        // Integer division truncates, so for example 1,572,864 usable bytes gives 1.
        return context.getFilesDir().getUsableSpace() / (1024 * 1024);
    }

    /**
     * 删除文件；目录连同其内容一起删除，keepDir 为 true 时只清空目录
     */
    public static void deleteFile(File file, boolean keepDir) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always deleted completely; only the top-level directory can be
                // kept.
                deleteFile(child, false);
            }
        }
        // keepDir has no effect for a plain file, which is always deleted.
        if (!keepDir || !file.isDirectory()) {
            file.delete();
        }
    }
}
