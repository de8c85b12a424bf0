/*
 * Runs the first phase of loading. A background thread fetches an encrypted config, decrypts it
 * into an UpdateConfig, works out how much user-confirmed download is needed, and then posts
 * message 2 to LoadController. After the code update, the handler calls reportDownloadSize, which
 * posts message 110 and either loads the necessary resources now or leaves them for later. State
 * shared with other classes lives in public fields and AppConfig statics. config is assigned only
 * after sizing, so readers never see a half-prepared config.
 */
package com.xy.common.xysdk;

import android.content.Context;

import com.xy.common.xysdk.util.StringUtils;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * 加载任务：下载加密的版本配置 {"o":密文,"t":密钥}，解析出 UpdateConfig，算出待下载大小；
 * 代码更新之后报告大小并加载必要资源。各步骤通过 LoadController 的消息报告。
 */
public class LoadTask extends VersionLoader {
    public float downloadSize = 0; // 待下载的更新大小（MB）
    public UpdateConfig config;
    public String configUrl = ""; // 当前下载的配置地址
    /**
     * Set by unzipSource so that hasSourcePending reports false afterwards and the source APK is
     * not requested twice.
     */
    public boolean sourceRequested = false;
    public boolean versionPending = false; // 有比本地新的资源补丁待应用
    /**
     * Once-only guard for requestNecessaryRes, so later calls do nothing even if the first attempt
     * failed; the retry path calls loadNecessaryRes directly and bypasses this flag.
     */
    public boolean necessaryRequested = false;

    public LoadTask(Context context) {
        super(context);
    }

    public void load(String url) {
        this.configUrl = url;
        downloadVersion(url);
    }

    @Override
    public void downloadVersion(final String source) {
        AppConfig.versionSource = source;
        AppConfig.loadState = LoadState.Version_Loading;
        new Thread() {
            @Override
            public void run() {
                loadVersion(source);
            }
        }.start();
    }

    public void loadVersion(String url) {
        String body;
        try {
            Response response = open(url);
            if (!response.isSuccessful()) {
                response.close();
                // A non-2xx status becomes 1001000 plus the HTTP code, so 404 gives 1001404;
                // network exceptions give 1003, and parse or decryption errors give 1002.
                versionFailed(1001000 + response.code(), "HTTP " + response.code());
                return;
            }
            body = response.body().string();
        } catch (Exception e) {
            versionFailed(1003, e.getMessage());
            return;
        }
        UpdateConfig config;
        try {
            JSONObject file = new JSONObject(body);
            config = new UpdateConfig(new JSONObject(StringUtils.AESdecrypt(file.getString("o"), file.getString("t"))));
        } catch (Exception e) {
            versionFailed(1002, e.getMessage());
            return;
        }
        config.mergeFrom(config);
        AppConfig.threshold = AppConfig.showUpdateWndSize;
        versionInfo.version = config.patchAssestVersion;
        // Pending only when updates are on and compare returns a negative value, meaning the local
        // patch version is older than the server's.
        versionPending = config.openAndroidUpdate
                && VersionUtils.compare(AppState.instance.localConfig.version, config.patchAssestVersion) < 0;
        // 需用户确认（消息 27）才下载的部分：热更新 so 和热更新 APK
        long size = 0;
        if (config.openAndroidUpdate) {
            if (VersionUtils.isNewer(config.libVersion, "libVersion")) {
                size += sizeOf(config.libSoUrl);
            }
            if (VersionUtils.isNewer(config.hotApkVersion, "hotApkVersion")) {
                size += sizeOf(config.hotApkUrl);
            }
        }
        // Converts bytes to megabytes, so 5,242,880 bytes gives 5.0; sizeOf yields 0 for
        // unreachable files, so they add nothing.
        downloadSize = size / (1024f * 1024f);
        // Stored only now, after sizing, so the handlers of message 2 find a complete config.
        this.config = config;
        // 消息 2 的处理开始代码更新（DexManager.loadDex），完成后调用 reportDownloadSize
        LoadController.getInstance().sendWhat(2);
    }

    /**
     * 代码更新完成后报告待下载大小（消息 110）。超过阈值时更新提示会等用户确认，必要资源随更新一起在最后一步
     * （AppState.loadAssets）加载，以免提示显示后还有消息推进流程；否则现在加载。
     */
    public void reportDownloadSize() {
        LoadController.getInstance().sendWhat(110);
        // In the prompt case the size is raised to at least 0.01, so with a threshold of 0 even an
        // empty 0 MB download counts as above it and the resources are deferred. With updates off,
        // the resources always load now.
        if (!(config.openAndroidUpdate && Math.max(downloadSize, 0.01f) > AppConfig.threshold)) {
            requestNecessaryRes();
        }
    }

    public void requestNecessaryRes() {
        if (!necessaryRequested) {
            necessaryRequested = true;
            loadNecessaryRes();
        }
    }

    public void versionFailed(int code, String detail) {
        AppConfig.loadState = LoadState.Versoin_Download_Failed;
        fail(LoadError.Versoin_Download_Failed, 3, code, detail);
    }

    /**
     * 原始安装包还未解压
     */
    public boolean hasSourcePending() {
        return config != null && config.openAndroidUpdate && !config.isOriginalApkUnzipped && !sourceRequested;
    }

    public void unzipSource() {
        sourceRequested = true;
        // Unzips the installed APK at the path recorded by VersionLoader; the result arrives as
        // message 22 or 23 from SoftUpdater.
        ServiceLocator.get(SoftUpdater.class).unzipSourceApk(versionInfo.sourceApkPath);
    }

    public boolean hasVersionPending() {
        return versionPending;
    }

    /**
     * 必要资源比本地新时下载解压，完成后发消息 14，失败 15
     */
    public void loadNecessaryRes() {
        new Thread() {
            @Override
            public void run() {
                // Reads config once into a local so that a reassignment while the thread runs does
                // not change it midway. A null config counts as nothing to load and still sends
                // 14.
                UpdateConfig c = config;
                // updatePart also returns true when the resources are already current, so message
                // 14 can mean no download was needed. Failures report through fail with message
                // 15.
                if (c == null || updatePart(c, c.specialResVersion, "specialResVersion", c.unityNecessaryReskUrl, "res",
                        "正在下载必要资源", new int[]{6002, 6003, 6004, 6005}, LoadError.NecessaryRes_Load_Failed, 15)) {
                    LoadController.getInstance().sendWhat(14);
                }
            }
        }.start();
    }
}
