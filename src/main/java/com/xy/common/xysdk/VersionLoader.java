/*
 * Shared machinery for the update steps. open adds retries to HTTP GETs, fetch streams a response
 * to a file, unzip extracts with progress, and updatePart chains them with version bookkeeping.
 * Progress is posted as message 1, and failures as an optional step message plus message 100,
 * always through LoadController. busy brackets every download and unzip so that
 * LoadingStatus.activeCount reflects work in flight. fail records AppConfig.loadError so retry
 * knows which step to redo.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.os.Message;

import com.ys.soul.Soul;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 版本加载器：下载版本配置；各更新步骤共用的下载、解压、进度和出错上报（都通过 LoadController 的消息）
 */
public abstract class VersionLoader {
    public Context context;
    public VersionInfo versionInfo = new VersionInfo();

    /**
     * 版本信息：资源补丁版本号和原始安装包路径
     */
    public static class VersionInfo {
        public String version = "";
        public String sourceApkPath = "";
    }

    public VersionLoader(Context context) {
        this.context = context;
        // sourceDir is the installed APK's path, which is later unzipped into the source
        // directory.
        versionInfo.sourceApkPath = context.getApplicationInfo().sourceDir;
    }

    /**
     * 从 source 下载版本配置
     */
    public abstract void downloadVersion(String source);

    /**
     * 发起 GET；网络异常时自动重试两次，重试期间 RetryState.count 大于 0
     */
    public static Response open(String url) throws IOException {
        // Attempts 0, 1 and 2 give at most three tries. RetryState.count is 1 and then 2 while
        // retrying, and is reset to 0 on success or on final failure.
        for (int attempt = 0; ; attempt++) {
            try {
                Response response = Soul.loopGet(url).execute();
                RetryState.count = 0;
                return response;
            } catch (Exception e) {
                // Non-IO exceptions are not retried; they are wrapped in IOException so callers
                // catch one type.
                if (attempt >= 2 || !(e instanceof IOException)) {
                    RetryState.count = 0;
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
                RetryState.count = attempt + 1;
                Logger.warn("下载失败，重试：" + url);
            }
        }
    }

    /**
     * 文件大小（字节），取不到时为 0
     */
    public static long sizeOf(String url) {
        try {
            Response response = open(url);
            long size = response.isSuccessful() ? response.body().contentLength() : 0;
            response.close();
            // contentLength is -1 when the length is unknown, and max clamps that to 0.
            return Math.max(size, 0);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Synchronized because download and unzip threads update the counter concurrently.
     */
    public static synchronized void busy(int delta) {
        LoadingStatus.activeCount += delta;
    }

    /**
     * 进度消息 1：arg1 为百分比，arg2 为 100；百分比变化时才发
     */
    public static int report(long done, long total, String desc, int last) {
        // An unknown or zero total sends no progress.
        if (total <= 0) {
            return last;
        }
        // Integer percent, so 512 of 2048 bytes gives 25. Returning it lets the caller pass it
        // back as last, so each percent value is sent once.
        int percent = (int) (done * 100 / total);
        if (percent != last) {
            LoadController.getInstance().sendMessage(Message.obtain(null, 1, percent, 100, desc));
        }
        return percent;
    }

    /**
     * 上报失败：记下 loadError（重试按它选步骤），发失败消息 failWhat（0 表示没有）和错误消息 100
     */
    public static void fail(LoadError error, int failWhat, int code, Object detail) {
        Logger.error("加载失败：" + error + " " + code + " " + detail);
        // Set before the messages go out so that their handlers can read the failed step.
        AppConfig.loadError = error;
        if (failWhat > 0) {
            LoadController.getInstance().sendWhat(failWhat);
        }
        LoadController.getInstance().sendMessage(Message.obtain(null, 100, code, 0, detail));
    }

    /**
     * 下载到 file。codes 依次为写文件失败、解压失败、网络失败、其他错误的错误码
     */
    public static boolean fetch(String url, File file, String desc, int[] codes, LoadError error, int failWhat) {
        // stage indexes codes. It starts at 2 so connection and HTTP failures map to the network
        // code, and it flips to 0 only around file creation and writes, so disk errors map to the
        // write code.
        int stage = 2;
        Response response = null;
        OutputStream out = null;
        busy(1);
        try {
            response = open(url);
            if (!response.isSuccessful()) {
                // A non-2xx status is treated like a network failure and maps to codes[2].
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            long done = 0;
            stage = 0;
            // Creates any missing parent directories; FileOutputStream truncates an existing file.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            stage = 2;
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            int n;
            int last = -1;
            while ((n = in.read(buffer)) != -1) {
                stage = 0;
                out.write(buffer, 0, n);
                stage = 2;
                done += n;
                last = report(done, total, desc, last);
            }
            out.close();
            return true;
        } catch (IOException e) {
            // With codes {4002,4003,4004,4005}, a full disk during a write gives 4002 and a
            // dropped connection gives 4004; codes[1] is left for unzip.
            fail(error, failWhat, codes[stage], e.getMessage());
        } catch (Exception e) {
            // Any other exception, such as a runtime error, gives codes[3].
            fail(error, failWhat, codes[3], e.getMessage());
        } finally {
            // Also runs on success: the busy count is released and the response closed. Closing
            // out a second time has no effect.
            busy(-1);
            if (response != null) {
                response.close();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    /**
     * 解压 zip 到 dir，报告进度
     */
    public static boolean unzip(String zip, File dir, final String desc, boolean overwrite, int code, LoadError error, int failWhat) {
        busy(1);
        // The callback only forwards progress; the outcome is read from unzipper.status after
        // unzipFile returns.
        Unzipper unzipper = new Unzipper(zip, dir.getPath(), new UnzipCallback() {
            int last = -1;

            @Override
            public void onProgress(int done, int total) {
                last = report(done, total, desc, last);
            }

            @Override
            public void success() {
            }

            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onEmptyInput() {
            }
        });
        unzipper.overwrite = overwrite;
        unzipper.unzipFile();
        busy(-1);
        if (unzipper.status != UnzipStatus.SUCCESS) {
            // One code covers any unzip failure, and the detail names the zip path.
            fail(error, failWhat, code, "解压失败：" + zip);
            return false;
        }
        return true;
    }

    public static boolean fetchAndUnzip(String url, File dir, String desc, int[] codes, LoadError error, int failWhat) {
        // The zip is named after the target directory, so assets becomes download/assets.zip.
        File zip = new File(VersionUtils.dir("download"), dir.getName() + ".zip");
        if (!fetch(url, zip, desc, codes, error, failWhat)
                || !unzip(zip.getPath(), dir, "正在解压：" + desc, true, codes[1], error, failWhat)) {
            return false;
        }
        // Deleted only on success; a failed run leaves the zip in the download directory.
        zip.delete();
        return true;
    }

    /**
     * 热更新打开且服务器版本比本地新时，下载并解压到 dirName，记下新版本；已是最新或更新成功返回 true
     */
    public static boolean updatePart(UpdateConfig config, String version, String key, String url, String dirName,
                                     String desc, int[] codes, LoadError error, int failWhat) {
        // A skipped step counts as success, so callers send their done message even when nothing
        // was downloaded.
        if (config == null || !config.openAndroidUpdate || !VersionUtils.isNewer(version, key)) {
            return true;
        }
        if (!fetchAndUnzip(url, VersionUtils.dir(dirName), desc, codes, error, failWhat)) {
            return false;
        }
        // The local version is saved only after a successful unzip, so an interrupted update is
        // tried again on the next run.
        VersionUtils.saveLocalVersion(key, version);
        VersionUtils.updated = true;
        return true;
    }
}
