/*
 * Extracts a zip archive into targetDir on its own thread, either from a file path (unzipFile) or
 * from an InputStream (unzipStream); run picks the mode by whether input is set. Both modes treat
 * each entry the same way: they skip blank names and directories, strip prefix, and reject paths
 * that resolve outside targetDir. They then skip excluded names, create parent folders, apply the
 * overwrite rule and copy the bytes in chunks while reporting progress. totalSize and doneSize are
 * shared progress state: totalSize is shrunk by skipped entries, and doneSize grows by estimated
 * compressed bytes. After every stream is closed, the callback receives success or onError
 * according to status, so fields must be set before start.
 */
package com.xy.common.xysdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 解压zip文件压缩包
 *
 */
public class Unzipper extends Thread{
    /**
     * 前缀
     */
    public String prefix;
    /**
     * 总大小
     */
    public long totalSize;
    /**
     * 完成的大小
     */
    public long doneSize;
    /**
     * 是否覆盖：默认覆盖已经存在的同名文件
     */
    public boolean overwrite = true;
    /**
     * Archive path read by unzipFile; run only uses it when input is null.
     */
    public String zipPath;
    public String targetDir;
    /**
     * Optional; every use is null-checked. It receives progress, then success or onError, or
     * onEmptyInput when unzipStream has no stream.
     */
    public UnzipCallback callback;
    /**
     * When non-null, run extracts from this stream instead of zipPath; both extraction methods
     * close it in their finally blocks.
     */
    public InputStream input;
    /**
     * 排除压缩包里不想解压的文件，可以精确到某一个文件名
     */
    public List<String> excludeNames = null;
    /**
     * 解压状态
     */
    public int status = UnzipStatus.SUCCESS;

    /**
     * Stream mode: zipPath stays null and run chooses unzipStream.
     */
    public Unzipper(InputStream input, String targetDir, UnzipCallback callback) {
        this.input = input;
        this.targetDir = targetDir;
        this.callback = callback;
    }

    /**
     * File mode: input stays null and run chooses unzipFile.
     */
    public Unzipper(String zipPath, String targetDir, UnzipCallback callback) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.callback = callback;
    }

    /**
     * 需要计算解压进度
     *
     * @param compressedSize
     */
    public final void updateProgress(long compressedSize) {
        // doneSize is clamped to totalSize so the reported progress never passes the total, e.g.
        // 900 done plus 200 with a total of 1000 gives 1000.
        this.doneSize += compressedSize;
        if (this.doneSize >= totalSize) {
            this.doneSize = totalSize;
        }
        if (callback != null) {
            callback.onProgress((int) this.doneSize, (int) totalSize);
        }
    }

    /**
     * Only the file's last path component is compared exactly, so an excluded name applies in
     * every folder; a null list extracts everything.
     */
    public boolean shouldExtract(File f) {
        if (excludeNames == null) {
            return true;
        } else {
            for (int i = 0; i < excludeNames.size(); i++) {
                if (f.getName().equals(excludeNames.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setExcludeNames(List<String> excludeNames) {
        this.excludeNames = excludeNames;
    }

    /**
     * Canonical paths resolve '..' segments and links, so an entry such as '../x' lands outside
     * the base and is refused. The trailing separator keeps a sibling like 'out2' from matching
     * base 'out' as a prefix.
     */
    private boolean isInsideTargetDir(File file) throws IOException {
        String base = new File(targetDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 解压zip文件
     */
    public void unzipFile() {
        ZipFile zipFile = null;
        InputStream inputStream = null;
        FileOutputStream out = null;
        IOException throwable = null;
        BufferedOutputStream bufferedOut = null;
        try {
            // Progress is measured in archive bytes: the total starts as the file's size on disk.
            totalSize = new File(zipPath).length();
            zipFile = new ZipFile(zipPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                zipEntryName.contains("networkMsgConfig");
                // 跳过空名称和目录
                if (zipEntryName == null || zipEntryName.trim().equals("") || entry.isDirectory()) {
                    continue;
                }
                // Strips a leading path from matching names, e.g. prefix 'assets/' turns
                // 'assets/a/b.txt' into 'a/b.txt'; other names are kept whole.
                if (prefix != null && zipEntryName.startsWith(prefix)) {
                    zipEntryName = zipEntryName.substring(prefix.length());
                }
                int sizeCompressed = (int) entry.getCompressedSize();
                File realFile = new File(targetDir + File.separator + zipEntryName);
                // The containment check runs after prefix stripping, so it tests the path that
                // would actually be written.
                if (!isInsideTargetDir(realFile)) {
                    Logger.warn("跳过目标目录之外的压缩项：" + zipEntryName);
                    // Skipped entries leave totalSize, so progress can still reach the total.
                    totalSize -= sizeCompressed;
                    continue;
                }
                if (!shouldExtract(realFile)) {
                    // 注意这里totalSize统计的是整个压缩包的解压前的所有文件总大小string，没有包含排除项的大小
                    totalSize -= sizeCompressed;
                    continue;
                }
                // Ratio of uncompressed to compressed size, e.g. 4000 bytes stored in 1000 gives
                // 4.0; dividing each written chunk by it turns output bytes back into archive
                // bytes for updateProgress.
                double rate = entry.getSize() * 1.0 / sizeCompressed;
                File parentFile = realFile.getParentFile();

                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // With overwrite off, an existing file is kept and its compressed size still
                // counts as done; with it on, the file is deleted and recreated.
                if (realFile.exists()) {
                    if (!overwrite) {
                        updateProgress(sizeCompressed);
                        continue;
                    } else {
                        FileUtils.deleteFile(realFile, false);
                    }
                }
                realFile.createNewFile();

                // The buffer holds 2048 bytes but each read asks for at most 1024.
                byte[] buffer = new byte[2 * 1024];
                int readLength = 0;
                out = new FileOutputStream(realFile);
                bufferedOut = new BufferedOutputStream(out);
                inputStream = zipFile.getInputStream(entry);
                while ((readLength = inputStream.read(buffer, 0, 1 * 1024)) != -1) {
                    bufferedOut.write(buffer, 0, readLength);
                    updateProgress((int) (readLength / rate));
                }
                // Closing per entry frees the handles before the next entry; the finally block
                // closes the last opened streams again if an entry fails partway.
                bufferedOut.close();
                out.close();
                inputStream.close();
            }
            // Reports completion as 1 of 1, independent of how totalSize and doneSize ended up.
            if (callback != null) {
                callback.onProgress(1, 1);
            }
            status = UnzipStatus.SUCCESS;
        } catch (IOException e) {
            // Any IOException stops the whole extraction; files already written stay, and the
            // exception is kept for onError after cleanup.
            throwable = e;
            status = UnzipStatus.ERROR;
            Logger.error("解压进程异常:" + e.getMessage());
        } finally {
            if (bufferedOut != null) {
                try {
                    bufferedOut.close();
                } catch (IOException e) {
                    Logger.warn("关闭输出流缓冲区buffer异常：" + e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.warn("关闭输出流异常：" + e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.warn("关闭压缩输入流异常：" + e);
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Logger.warn("关闭压缩文件异常：" + e);
                }
            }
            // The stream field is closed even in file mode.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Logger.warn("关闭输入流异常：" + e);
            }
        }

        // Callbacks run only after every stream is closed, and status was set by the try or catch
        // above.
        if (callback != null) {
            if (status == UnzipStatus.SUCCESS) {
                callback.success();
            }
            if (status == UnzipStatus.ERROR) {
                callback.onError(throwable);
            }
        }
    }

    /**
     * 解压输入流
     */
    public void unzipStream() {
        // With no stream, onEmptyInput is called instead of success or onError.
        if (input == null) {
            Logger.warn("unzip输入流为空");
            if (callback != null) {
                callback.onEmptyInput();
            }
            return;
        }
        ZipInputStream inputZip = new ZipInputStream(input);
        IOException throwable = null;
        ZipEntry zipEntry;
        String zipEntryName = "";
        try {
            // available() gives the bytes readable without blocking and serves as the progress
            // total; if it throws, the total falls back to 1.
            totalSize = input.available();
        } catch (IOException e) {
            totalSize = 1;
            Logger.error("获取输入流大小失败", e);
        }
        FileOutputStream out = null;
        BufferedOutputStream bufferedOut = null;
        try {
            // getNextEntry positions inputZip at the entry's data, so the read loop below copies
            // only that entry.
            while ((zipEntry = inputZip.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();
                zipEntryName.contains("networkMsgConfig");
                if (zipEntryName == null || zipEntryName.trim().equals("") || zipEntry.isDirectory()) {
                    continue;
                }
                //处理要解压的文件名前缀
                if (prefix != null && zipEntryName.startsWith(prefix)) {
                    zipEntryName = zipEntryName.substring(prefix.length());
                }
                int sizeCompressed = (int) zipEntry.getCompressedSize();
                File realFile = new File(targetDir + File.separator + zipEntryName);
                if (!isInsideTargetDir(realFile)) {
                    Logger.warn("跳过目标目录之外的压缩项：" + zipEntryName);
                    totalSize -= sizeCompressed;
                    continue;
                }
                if (!shouldExtract(realFile)) {
                    // 注意这里totalSize统计的是整个压缩包的解压前的所有文件总大小string，没有包含排除项的大小
                    totalSize -= sizeCompressed;
                    continue;
                }
                double rate = zipEntry.getSize() * 1.0 / sizeCompressed;
                File parentFile = realFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (realFile.exists()) {
                    if (!overwrite) {
                        updateProgress(sizeCompressed);
                        continue;
                    } else {
                        FileUtils.deleteFile(realFile, false);
                    }
                }
                realFile.createNewFile();
                byte[] buffer = new byte[2 * 1024];
                int readLength = 0;
                out = new FileOutputStream(realFile);
                bufferedOut = new BufferedOutputStream(out);
                // A read of -1 here marks the end of the current entry, not of the whole archive.
                while ((readLength = inputZip.read(buffer, 0, 1024 * 1)) != -1) {
                    bufferedOut.write(buffer, 0, readLength);
                    updateProgress((int) (readLength / rate));
                }
                // Only the output streams close per entry; inputZip must stay open for the next
                // getNextEntry.
                bufferedOut.close();
                out.close();
            }
            if (callback != null) {
                callback.onProgress(1, 1);
            }
            status = UnzipStatus.SUCCESS;
        } catch (IOException e) {
            throwable = e;
            status = UnzipStatus.ERROR;
            Logger.error("解压进程异常:" + e.getMessage());
        } finally {
            if (bufferedOut != null) {
                try {
                    bufferedOut.close();
                } catch (IOException e) {
                    Logger.warn("关闭输出流缓冲区buffer异常：" + e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.warn("关闭输出流异常：" + e);
                }
            }
            // Closing inputZip and input separately means input is closed even if inputZip.close()
            // throws.
            try {
                inputZip.close();
            } catch (IOException e) {
                Logger.warn("关闭压缩输入流异常：" + e);
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Logger.warn("关闭输入流异常：" + e);
            }
        }

        if (callback != null) {
            if (status == UnzipStatus.SUCCESS) {
                callback.success();
            }
            if (status == UnzipStatus.ERROR) {
                callback.onError(throwable);
            }
        }

    }

    /**
     * Runs on the new thread after start(); a non-null input always takes precedence over zipPath.
     */
    @Override
    public void run() {
        if (input == null) {
            unzipFile();
        } else {
            unzipStream();
        }
    }
}
