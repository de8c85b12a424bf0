/*
 * Packs a source directory into a zip archive on its own thread and reports byte progress to a
 * listener. buildApk first sums the sizes of the files to be written with computeSize, then walks
 * the tree again with addToZip. Both passes must skip the same .so files so that bytesDone ends
 * equal to totalSize. The root directory gets no entry of its own, and every other entry is named
 * by its path under the root, joined with '/'.
 */
package com.xy.common.xysdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApkBuilder extends Thread {

    public File sourceDir; // 原文件夹
    public File outputFile; // 目标文件;
    public BuildListener listener; // 回调;
    public boolean stripSo = false; // 是否剔除so文件
    /**
     * Sum of the lengths of the files that will be written; it is the denominator passed to
     * onProgress.
     */
    public long totalSize = 0;
    /**
     * Bytes written so far across all files; it reaches totalSize when the archive is complete.
     */
    public long bytesDone = 0;


    public ApkBuilder(File sourceDir, String toApkFile, BuildListener listener) {
        this.sourceDir = sourceDir;
        this.outputFile = new File(toApkFile);
        this.listener = listener;
    }


    /**
     * 将指定文件或目录写入压缩包；
     */
    public void addToZip(ZipOutputStream zos, File file, String relativePath) throws IOException {
        ZipEntry zipEntry;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // The root call passes an empty path, so the root itself gets no entry and its
            // children carry no leading slash; for example sourceDir/lib/a.so is stored as
            // lib/a.so.
            if (relativePath.length() != 0) {
                zipEntry = new ZipEntry(relativePath + "/");
                zos.putNextEntry(zipEntry);
            }
            String nextPath = relativePath.length() == 0 ? "" : relativePath + "/";
            for (int i = 0; i < files.length; i++) {
                addToZip(zos, files[i], nextPath + files[i].getName());
            }
        } else {
            // 剔除so文件;
            if (stripSo && file.getName().endsWith(".so")) {
                // This must match the filter in computeSize, or totalSize would no longer count
                // the same bytes that are written.
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            try {
                zipEntry = new ZipEntry(relativePath);
                zos.putNextEntry(zipEntry);
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    zos.write(buf, 0, len);
                    bytesDone += len;
                    // Progress fires once per chunk read, so a 2500-byte file gives three calls,
                    // adding 1024, 1024 and 452.
                    listener.onProgress(bytesDone, totalSize);
                }
            } finally {
                fis.close();
            }
        }
    }


    /**
     * 计算源文件总大小；
     */
    public final void computeSize(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                computeSize(files[i]);
            }
        } else {
            if (stripSo && file.getName().endsWith(".so")) {
                return;
            }
            totalSize += file.length();
        }
    }

    public final void buildApk() {
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(outputFile);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            // Both counters are reset before each pass, so building again with the same object
            // starts from zero.
            totalSize = 0;
            computeSize(sourceDir);
            bytesDone = 0;
            addToZip(zos, sourceDir, "");
            // Closing here writes the zip directory through the buffer before success is reported.
            zos.close();
            listener.success();
        } catch (IOException e) {
            Logger.error("\u6784\u5efaAPK\u5f02\u5e38:" + e.getMessage());
            listener.onFailure();
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void run() {
        buildApk();
    }

}
