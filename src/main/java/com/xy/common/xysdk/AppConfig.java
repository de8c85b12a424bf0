/*
 * Process-wide static flags and settings shared by every loading step. Nothing synchronises them,
 * so steps on background threads read and write the same fields directly. Bootstrap.init resets
 * the step flags, pendingRestart and loadError at the start of each load. It leaves URLs, sizes,
 * thresholds, loadState, restartMode and the version-config values as they were.
 */
package com.xy.common.xysdk;

/**
 * 加载流程的配置与状态，全部为静态字段
 */
public class AppConfig {
    // 各加载步骤是否完成，Bootstrap.init() 在每次开始加载时复位
    public static boolean initialized = false;
    public static boolean versionLoaded = false;
    public static boolean dllRequired = false; // 待下载的更新超过阈值
    public static boolean necessaryResLoaded = false;
    /**
     * Unlike the other step flags, this one starts as true and Bootstrap.init also resets it to
     * true.
     */
    public static boolean patchReady = true; // 没有待应用的资源补丁时为 true
    public static boolean sourceReady = false;
    public static boolean soReady = false;
    public static boolean androidAssetReady = false;
    public static boolean dexReady = false;
    public static boolean baseReady = false;
    public static boolean progressReported = false;

    public static float downloadSize = 0; // 待下载大小（MB），至少 0.01
    public static float rawDownloadSize = 0; // 待下载大小（MB）
    public static float threshold = 10; // 超过该大小（MB）时提示下载

    public static boolean pendingRestart = false;
    /**
     * AppState.loadAssets copies this from restartAfterUpdate only when an update was installed
     * during this load.
     */
    public static int restartMode = 0; // 1 = 更新后必须重启

    public static boolean retryEnabled = false; // 配置下载失败时改用备用地址
    public static String primaryUrl = "";
    public static String fallbackUrl = "";
    public static String versionSource = ""; // 最近一次下载配置的地址

    /**
     * Bootstrap.init does not reset this, so a new load starts from whatever state the previous
     * one left.
     */
    public static LoadState loadState = LoadState.Version_Loading;
    public static LoadError loadError = null;

    public static boolean showLoadingRotate = true;
    public static boolean showLogo = true;

    public static String packageName = "";
    public static String versionName = "";
    public static boolean useLocalVersion = false;
    public static String localVersion = "";

    // 由版本配置填写
    public static int restartAfterUpdate = 0;
    public static int dexLimitLevel = 99999;
    public static int showUpdateWndSize = 10;
    public static int platformId = 0;
    public static int splashSpeed = 0;
    public static int updateSpeed = 0;
    public static boolean openPush = false;

    /**
     * Bootstrap.init fills this from the first supported ABI, shortened to "arm64" or "x86" where
     * it matches.
     */
    public static String cpuAbi = ""; // "x86"、"arm64" 或其他 ABI 名
    public static boolean enableAutoLogin = true;
    public static String configUrl = "";
    public static String backupConfigUrl = "";
}
