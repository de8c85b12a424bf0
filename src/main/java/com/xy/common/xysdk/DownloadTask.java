/*
 * start() runs download() on a new thread. download() deletes any earlier file and streams the GET
 * response into a fixed file. It posts progress through a main-looper handler only when the whole
 * percent changes. The free-space check happens before writing and the MD5 check after. Completion
 * or failure reaches the listener on the main thread. The listener is set directly after
 * construction and is checked for null on each post. install() later works from the same fixed
 * file, so it needs no state from the download.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Response;

/**
 * 强更安装包的下载与安装：下载到 apkDownloads/xyupdate.apk，在主线程报告进度（百分比和 MB），
 * 检查剩余空间（StringUtils.availROMSize，不足时结果码 1，并给出所需 MB）和 MD5（不符时结果码 2），再以 ACTION_VIEW 安装
 */
public class DownloadTask {
    public Context context;
    public String url;
    public String title;
    public String description;
    public String md5;
    public DownloadTask2.DownloadListener listener;
    /**
     * The handler is bound to the main looper, so every listener callback runs on the UI thread,
     * whatever thread is downloading.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public DownloadTask(Context context, String url, String title, String description, String md5) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.md5 = md5;
    }

    public static File apkDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir("apkDownloads");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apkDownloads");
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * 固定的文件名，恢复后新建的实例也能找到已下载的包
     */
    public File getFile() {
        return new File(apkDir(context), "xyupdate.apk");
    }

    public void start() {
        new Thread() {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    public void download() {
        File file = getFile();
        // Deleting first means that a failed or rejected download never leaves an old package that
        // install() could pick up.
        file.delete();
        Response response = null;
        OutputStream out = null;
        try {
            response = Soul.loopGet(url).execute();
            if (!response.isSuccessful()) {
                LogUtils.debug("下载失败 HTTP " + response.code());
                failed(2, 0);
                return;
            }
            final long total = response.body().contentLength();
            // For example, 25,000,000 bytes is 23.84 MB and rounds up to 24. An unknown length of
            // -1 gives 0, and the check below skips it because total is not positive.
            int needed = (int) Math.ceil(total / (1024.0 * 1024.0));
            // The download also fails when the needed size equals the reported free size; code 1
            // carries the needed MB.
            if (total > 0 && needed >= StringUtils.availROMSize()) {
                failed(1, needed);
                return;
            }
            out = new FileOutputStream(file);
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // For example, 5,242,880 of 20,971,520 bytes gives 25. With an unknown total the
                // value stays 0, so only the first chunk posts progress.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posting only on a change of whole percent keeps it to about 101 messages,
                // whatever the file size.
                if (percent != last) {
                    last = percent;
                    // The current size is formatted per post because done keeps changing after the
                    // runnable is queued.
                    final String curr = mb(done);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(percent, curr, mb(total));
                            }
                        }
                    });
                }
            }
            // The stream is closed before hashing so every written byte is on disk; the second
            // close in finally has no further effect.
            out.close();
            // An empty md5 skips the check, and letter case is ignored in the comparison.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(ApkUpdater.computeMd5(file))) {
                LogUtils.debug("安装包MD5不符，已删除");
                file.delete();
                failed(2, 0);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.debug("下载失败 " + e);
            failed(2, 0);
        } finally {
            if (response != null) {
                response.close();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static String mb(long bytes) {
        // For example, 1,572,864 bytes gives "1.50"; a negative total such as -1 gives "0.00";
        // Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.2f", Math.max(bytes, 0) / (1024.0 * 1024.0));
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void failed(final int resultCode, final int requiredSpace) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(resultCode, requiredSpace);
                }
            }
        });
    }

    public void install() {
        File file = getFile();
        // Nothing is installed if the package is missing, for example when install is called
        // before a download has finished.
        if (!file.exists()) {
            LogUtils.debug("安装包不存在：" + file);
            return;
        }
        installApk(context, file);
    }

    /**
     * API 24 起经 FileProvider（<包名>.fileprovider）给出 content Uri，之前用 file Uri
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException if the file is outside the paths the
            // provider is configured to share.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
