/*
 * Coordinates the late loading steps and the handoff from the shell Application to the real one.
 * The loader calls loadHotLib and loadRes every round, and the static request flags make each
 * start only once per load until Bootstrap.init clears them. loadAssets runs last and turns a
 * finished update into a pending restart. attachRealApplication must run before
 * initRealApplication, which does nothing while either application is missing.
 */
package com.xy.common.xysdk;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.lang.reflect.Method;

/**
 * 应用状态：热更新各步骤的触发、启动门槛，以及壳 Application 挂接真实 Application
 */
public class AppState {
    public static AppState instance = new AppState();
    /**
     * HotPatchManager.init reads its version for logging.
     */
    public VersionLoader.VersionInfo localConfig = new VersionLoader.VersionInfo(); // 本地已装的资源补丁版本

    public static Thread worker; // 游戏启动时开始
    public static boolean soRequested = false;
    public static boolean resRequested = false;

    public static Application wrapperApplication;
    public static Application realApplication;

    /**
     * 代码更新（dex）处理完才能启动游戏
     */
    public static boolean isReady() {
        return AppConfig.dexReady;
    }

    /**
     * 热更新 so，完成后发消息 24；每轮都会调用，只触发一次
     */
    public static void loadHotLib(UpdateConfig config) {
        // The flag is set before the call, so later rounds skip it even while loadSo is still
        // working.
        if (!soRequested) {
            soRequested = true;
            UpdaterRegistry.get(SoUpdater.class).loadSo();
        }
    }

    /**
     * 热更新 APK 及其资源，完成后发消息 20，失败 21；只触发一次
     */
    public static void loadRes(UpdateConfig config) {
        if (!resRequested) {
            resRequested = true;
            ServiceLocator.get(SoftUpdater.class).startUpdate();
        }
    }

    /**
     * 最后一步：必要资源（需确认的更新时推迟到这里），按更新后的目录重建资源索引；本次装了更新时按配置提示重启
     */
    public static void loadAssets(UpdateConfig config) {
        LoadController.getInstance().loader.requestNecessaryRes();
        ServiceLocator.get(ResourceManager.class).loadResources(LoadController.getInstance().context);
        // The updated flag is consumed and cleared here, so the restart is requested once per
        // update; for example, restartAfterUpdate 1 gives restartMode 1, which means a restart is
        // required.
        if (VersionUtils.updated) {
            VersionUtils.updated = false;
            AppConfig.pendingRestart = true;
            AppConfig.restartMode = AppConfig.restartAfterUpdate;
        }
    }

    /**
     * 创建名为 className 的真实 Application，并把壳的 base context 挂给它
     */
    public static void attachRealApplication(Application app, String className) {
        wrapperApplication = app;
        try {
            // The class is loaded through the shell's class loader and must have a no-argument
            // constructor that the constructor lookup can reach.
            realApplication = (Application) app.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
            // attachBaseContext is protected in ContextWrapper, so it is reached by reflection
            // with setAccessible.
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(realApplication, app.getBaseContext());
        } catch (Exception e) {
            Logger.error("创建真实Application失败：" + className, e);
            // After any failure getRealApplication returns null and initRealApplication does
            // nothing.
            realApplication = null;
        }
    }

    public static Application getRealApplication() {
        return realApplication;
    }

    /**
     * 系统只回调壳 Application，把配置变化和内存回调转给真实 Application
     */
    public static void initRealApplication() {
        if (realApplication == null || wrapperApplication == null) {
            return;
        }
        // Only configuration and memory callbacks are forwarded here; the system delivers them to
        // the shell that registered this listener.
        wrapperApplication.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                realApplication.onTrimMemory(level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                realApplication.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
                realApplication.onLowMemory();
            }
        });
    }
}
