/*
 * Drives the startup loading sequence. start records the first Activity, binds a Handler that maps
 * message codes to a LoadCallback, shows the loading layout and starts loading the config through
 * a LoadTask. Most completion callbacks set a flag on AppConfig and call advance. advance re-runs
 * a chain of checks from the top and returns at the first step still pending. When every check
 * passes it posts message 18, whose handler checks a status code and then either shows an error or
 * starts the worker and launches launchClass.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

public class LoadController {
    public Context context;
    public LoadTask loader;
    public Class<?> launchClass; // 启动Activity

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static LoadController instance; // 本类的单例

    /**
     * The first Activity passed to start; checkRepeatActivity compares later callers against it.
     */
    public static Activity activity; // 记录start加载的Activity

    /**
     * Each of these three flags guards a request so that it is made only once, even though advance
     * runs the same checks many times.
     */
    public boolean patchQueried = false; // 查询补丁包状态;
    public boolean dexDisableRequested = false;
    public boolean sourceUnzipRequested = false;
    /**
     * Incremented at the top of every advance call, including calls that return early.
     */
    public int stepCount = 0; // 识别当前第几次;

    // 通用标记;
    public boolean progressStarted = false; // 是否开始处理进度;
    /**
     * Nothing in this class clears it, so once handleRestart sets it, every later advance stops
     * before message 18.
     */
    public boolean restartPending = false; // 是否需要重启软件;
    /**
     * Static, and replaced by each bindCallback; sendWhat and sendMessage drop messages while it
     * is null.
     */
    public static Handler handler; // 消息通知句柄;

    public static Context getContext(LoadController controller) {
        return controller.context;
    }

    public static LoadController getInstance() {
        if (instance == null) {
            instance = new LoadController();
        }
        return instance;
    }

    /**
     * 统一入口; 依次检查各加载步骤，全部完成后启动应用;
     */
    public void advance() {
        stepCount++;
        if (!AppConfig.initialized) {
            return;
        }
        UpdateUiController.getInstance().startLoadingAnimation();

        // Past this gate the version must be loaded, and either the dll flag or the
        // necessary-resources flag must be set.
        if (!(AppConfig.versionLoaded && (AppConfig.dllRequired || AppConfig.necessaryResLoaded))) {
            return;
        }

        UpdateUiController.getInstance().hideLoadingIcon();

        // Blocks while a retry is counted; onError sets the count to 0 before loading the fallback
        // address.
        if (RetryState.count > 0) {
            return;
        }
        // The checks run in order: source unzip, version and patch, download prompt, launch
        // readiness, app state, restart. A true result or a failed readiness test means a step is
        // still waiting, and a later callback calls advance again.
        if (checkSourceReady()) {
            return;
        }
        if (checkVersionLoad()) {
            return;
        }
        // 检查是否需要提示下载
        if (checkDownloadNeeded()) {
            return;
        }

        if (!isReadyToLaunch()) {
            return;
        }
        if (!AppState.isReady()) {
            return;
        }

        // 检查是否需要重启
        handleRestart();
        if (restartPending) {
            return;
        }

        // The earlier gate lets dllRequired stand in for this flag, but the launch itself still
        // needs the necessary resources.
        if (!AppConfig.necessaryResLoaded) {
            return;
        }
        // Message 18 is handled by the launch branch in bindCallback on the handler's thread.
        LoadController.getInstance().sendWhat(18);
    }

    public void start(Context context, Class<?> launchClass, String configUrl, boolean fallbackEnabled) {
        // A second Activity is sent straight to launchClass and does not rebind the handler or
        // create a new loader.
        if (checkRepeatActivity(context)) {
            return;
        }
        this.context = context;
        this.launchClass = launchClass;

        AppConfig.packageName = context.getPackageName();

        // This has to come before bindViews below, which is given the static handler that this
        // call creates.
        registerCallbacks();

        Bootstrap.init();

        VersionUtils.initPaths(context);

        ((Activity) this.context).setContentView(ResourceIds.getResourceId(context, "loadingwnd", ResourceIds.ResourceType.layout));

        WindowHelper.get().attach(this.context);

        UpdateUiController.getInstance().bindViews(this.context, handler);
        UpdateUiController.getInstance().playLogoAnimation();

        // 设置下默认状态;
        AppConfig.loadState = LoadState.Version_Loading;
        AppConfig.versionName = VersionUtils.getVersionName(context);

        // The loader is created last, after the load state and version name are set.
        createLoader(configUrl, fallbackEnabled);
    }


    public void sendWhat(int what) {
        Handler handler = LoadController.handler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void sendMessage(Message msg) {
        Handler handler = LoadController.handler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * 绑定一个新的handler，把消息分发给回调;
     *
     * @param callback 回调;
     */
    public void bindCallback(final LoadCallback callback) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // run on a thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        callback.onProgress(msg.arg1, msg.arg2, msg.obj);
                        break;
                    case 2:
                        callback.onVersionLoaded();
                        break;
                    case 3:
                        callback.onVersionError();
                        break;
                    case 12:
                        callback.onInit();
                        break;
                    case 14:
                        callback.onNecessaryResLoaded();
                        break;
                    case 15:
                        callback.onNecessaryResFailed();
                        break;
                    case 18:
                        // 所有步骤完成，启动应用
                        int status = ServiceLocator.get(StatusChecker.class).checkStatus();
                        if (status != 200) {
                            UpdateUiController.getInstance().showError(status, status);
                            break;
                        }
                        ServiceLocator.get(SoftUpdater.class).checkAndLoad();
                        AppState.worker.start();
                        ActivityLauncher.launch(getContext(LoadController.this), launchClass);
                        break;
                    case 20:
                        callback.onAndroidAssetReady();
                        break;
                    case 21:
                        callback.onAndroidAssetFailed();
                        break;
                    case 22:
                        callback.onUnzipSuccess();
                        break;
                    case 23:
                        callback.onUnzipFailed();
                        break;
                    case 24:
                        callback.onSoLoaded();
                        break;
                    case 25:
                        callback.onIdle();
                        break;
                    case 26:
                        callback.onDexLoaded();
                        break;
                    case 27:
                        // Code 27 re-runs the check chain directly without going through the
                        // callback.
                        advance();
                        break;
                    case 28:
                        callback.onBaseReady();
                        break;
                    case 29:
                        callback.onExtra(msg.obj);
                        break;
                    case 30:
                        callback.onPatchReady();
                        break;
                    case 100:
                        callback.onError(msg);
                        break;
                    case 110:
                        callback.onDownloadProgress();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 检查是否需要提示下载；
     *
     * @return true - 需要下载， false - 不需要；
     */
    public boolean checkDownloadNeeded() {
        // Acts only once, on the first call where the size is above 0. The test !(size > 0)
        // also rejects NaN.
        float size = loader.downloadSize;
        if (progressStarted || !(size > 0)) {
            return false;
        } else {
            // The flag is set before the decision, so later calls return false even after the tip
            // has been shown.
            progressStarted = true;
            boolean wifiConnected = isWifiConnected();
            // The size is raised to at least 0.01: 0.004 is stored as 0.01, while rawDownloadSize
            // keeps 0.004.
            if (size > 0.01f) {
            } else {
                size = 0.01f;
            }
            AppConfig.downloadSize = size;
            AppConfig.rawDownloadSize = loader.downloadSize;

            // Above the threshold, dllRequired is set, and the method returns true only when the
            // tip is shown: either the config asks for it or Wi-Fi is off. On Wi-Fi with the tip
            // turned off, it returns false and advance continues.
            if (size > AppConfig.threshold) {
                AppConfig.dllRequired = true;
                if (loader.config.openAndroidUpdateTip || !wifiConnected) {
                    UpdateUiController.getInstance().showDllUpdateTip(size);
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean checkSourceReady() {
        // While the loader reports source pending, each pass asks it to unzip again and stops the
        // chain.
        if (loader.hasSourcePending()) {
            loader.unzipSource();
            return true;
        } else {
            return false;
        }
    }

    public boolean checkVersionLoad() {
        // While a version is pending this returns true at every step. The first pass queries the
        // patch; later passes wait for patchReady, then disable dex once, then wait for the
        // necessary resources, then request them.
        if (loader.hasVersionPending()) {
            // 查询补丁
            if (!patchQueried) {
                patchQueried = true;
                if (ServiceLocator.get(HotPatchManager.class).isPatchReady()) {
                    // patchReady is cleared when a patch is enabled, so the next pass waits at the
                    // check below until onPatchReady sets it again.
                    AppConfig.patchReady = false;
                    ServiceLocator.get(HotPatchManager.class).setPatchEnabled(true);
                    return true;
                }
            }
            if (!AppConfig.patchReady) {
                return true;
            }

            if (!dexDisableRequested) {
                dexDisableRequested = true;
                ServiceLocator.get(DexManager.class).setDexEnabled(false);
                return true;
            }

            if (!AppConfig.necessaryResLoaded) {
                return true;
            }
            loader.loadNecessaryRes();
            return true;
        } else {
            return false;
        }
    }


    /**
     * 检查以上任务是否都完成；
     *
     * @return true - 都完成， false - 不全完成；
     */
    public final boolean isReadyToLaunch() {
        if (!AppConfig.initialized) {
            return false;
        }
        // With no loader or config, or with updates turned off, readiness depends only on
        // initialization.
        if (loader != null && loader.config != null) {
            UpdateConfig config = loader.config;
            if (config.openAndroidUpdate) {
                if (!config.apkAssest) {
                    // The source unzip is requested once; sourceReady is then set by
                    // onUnzipSuccess.
                    if (!sourceUnzipRequested) {
                        sourceUnzipRequested = true;
                        ServiceLocator.get(SoftUpdater.class).unzipSourceApk(loader.config.enabledFlag);
                    }
                    if (!AppConfig.sourceReady) {
                        return false;
                    }
                }
                // These loaders are called again on every pass that gets this far. Each pass stops
                // at the first missing flag: soReady comes from onSoLoaded and androidAssetReady
                // from onAndroidAssetReady.
                AppState.loadHotLib(loader.config);
                if (!AppConfig.soReady) {
                    return false;
                }
                AppState.loadRes(loader.config);
                if (!AppConfig.androidAssetReady) {
                    return false;
                }
                // Nothing waits for loadAssets, so the check reports ready right after calling it.
                AppState.loadAssets(loader.config);
            }
        }
        return true;
    }

    /**
     * 检查是否连接到WIFI;
     *
     * @return - true - 是，false表示没连接上；
     */
    public boolean isWifiConnected() {
        // Returns false when there is no context, no connectivity service or no Wi-Fi network
        // info, and when any exception is thrown.
        if (context == null) {
            return false;
        } else {
            boolean wifi = false;
            try {
                android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    android.net.NetworkInfo net = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (net != null) {
                        wifi = net.isConnected();
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return wifi;
        }
    }

    public void stopTask() {
        if (ServiceLocator.get(ResourceManager.class) != null) {
            ServiceLocator.get(ResourceManager.class).release();
        }
    }

    /**
     * 检查是否是重复打开; 重复打开时直接启动目标Activity;
     */
    public boolean checkRepeatActivity(Context context) {
        // The same Activity calling again passes the check. A different one triggers a launch with
        // the stored context and the stored launch class, and start then returns.
        if (activity != null && !activity.equals(context)) {
            Logger.info("repeatOpenActivity \u91cd\u590d");
            ActivityLauncher.launch(this.context, launchClass);
            return true;
        } else {
            activity = (Activity) context;
        }
        return false;
    }


    public final void handleRestart() {
        // The pending flag is consumed here in every case, but only restart mode 1 shows the tip
        // and blocks the chain.
        if (AppConfig.pendingRestart == true) {
            AppConfig.pendingRestart = false;
            if (AppConfig.restartMode == 1) {
                UpdateUiController.getInstance().showRestartTip(true);
                restartPending = true;
            }
        }
    }


    public void createLoader(String configUrl, boolean fallbackEnabled) {
        loader = new LoadTask(context);
        // The load path is built from the config address and the fallback switch.
        loader.load(VersionUtils.buildLoadPath(configUrl, fallbackEnabled));
    }


    public void registerCallbacks() {
        bindCallback(new LoadCallback() {

            @Override
            public void onProgress(int current, int total, Object desc) {
                // Integer percentage: current 30 of total 120 gives 3000 / 120 = 25; current 1 of
                // total 3 truncates to 0.
                UpdateUiController.getInstance().setProgress(current * 100 / total, desc.toString());
            }

            @Override
            public void onBaseReady() {
                AppConfig.baseReady = true;
                advance();
            }

            @Override
            public void onVersionLoaded() {
                AppConfig.loadState = LoadState.Version_Load_Success;
                AppConfig.versionLoaded = true;
                ServiceLocator.get(HotPatchManager.class).init(getContext(LoadController.this));
                ServiceLocator.get(ResourceManager.class).loadResources(getContext(LoadController.this));
                ServiceLocator.get(DexManager.class).loadDex(getContext(LoadController.this));
                // Dex is turned off right after loading it. This callback does not call advance.
                ServiceLocator.get(DexManager.class).setDexEnabled(false);
            }

            @Override
            public void onVersionError() {
                Logger.trace("Version_Loaded_Error ");
            }

            @Override
            public void onPatchReady() {
                AppConfig.patchReady = true;
                advance();
            }

            @Override
            public void onError(Message msg) {

                Logger.info("\u6355\u83b7\u5230\u5f02\u5e38\uff0c\u9519\u8bef\u7801\uff1a" + msg.arg1);
                if (AppConfig.retryEnabled && AppConfig.loadState == LoadState.Versoin_Download_Failed) {// 如果启用重试并且下载配置文件失败，尝试重新下载
                    Logger.info("\u914d\u7f6e\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25\uff0c\u91cd\u65b0\u4e0b\u8f7d");
                    // Only the primary address falls back. A failure on any other address, including
                    // the fallback, shows the error.
                    if (loader.configUrl.equals(AppConfig.primaryUrl)) {
                        // The error code is reduced modulo 1001000 before it is recorded; for
                        // example, 1001404 is recorded as 404.
                        Logger.recordFailure(loader.configUrl, msg.arg1 % 1001000);
                        RetryState.count = 0;
                        loader.load(AppConfig.fallbackUrl);
                    } else {
                        UpdateUiController.getInstance().showError(msg.arg1, msg.obj);
                    }
                } else {
                    UpdateUiController.getInstance().showError(msg.arg1, msg.obj);
                }
            }

            @Override
            public void onUnzipFailed() {
                // No advance follows, so the chain stays stopped at the source step.
                AppConfig.loadState = LoadState.sourceAPK_Unzip_Failed;
            }

            @Override
            public void onInit() {
                AppConfig.initialized = true;
                UpdateUiController.getInstance().showSplash();
                advance();
                // The flags are reset after advance has run with initialized set.
                VersionUtils.resetFlags();
            }

            @Override
            public void onUnzipSuccess() {
                AppConfig.loadState = LoadState.sourceAPK_Unzip_Success;
                AppConfig.sourceReady = true;
                advance();
            }

            @Override
            public void onDownloadProgress() {
                AppConfig.progressReported = true;
                // The same clamping as in checkDownloadNeeded: a size of 0.004 or less is stored
                // as 0.01. This path sets dllRequired but never shows the tip.
                float size = loader.downloadSize;
                if (size > 0.01f) {
                } else {
                    size = 0.01f;
                }
                AppConfig.downloadSize = size;
                AppConfig.rawDownloadSize = loader.downloadSize;
                if (size > AppConfig.threshold) {
                    AppConfig.dllRequired = true;
                }
                advance();
            }

            @Override
            public void onSoLoaded() {
                AppConfig.soReady = true;
                AppConfig.loadState = LoadState.so_Load_Success;
                advance();
            }

            @Override
            public void onAndroidAssetReady() {
                AppConfig.loadState = LoadState.androidAssest_Success;
                AppConfig.androidAssetReady = true;
                advance();
            }

            @Override
            public void onAndroidAssetFailed() {
                // The load state is set without calling advance, so the asset step in
                // isReadyToLaunch keeps waiting.
                AppConfig.loadState = LoadState.androidAssest_failed;
            }

            @Override
            public void onDexLoaded() {
                AppConfig.loadState = LoadState.dex_Load_Success;
                AppConfig.dexReady = true;
                advance();
            }

            @Override
            public void onNecessaryResLoaded() {
                AppConfig.loadState = LoadState.NecessaryRes_Load_Success;
                AppConfig.necessaryResLoaded = true;
                advance();
            }

            @Override
            public void onNecessaryResFailed() {
                AppConfig.loadState = LoadState.NecessaryRes_Load_Failed;
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onExtra(Object obj) {

            }
        });
    }

}
