/*
 * Singleton that checks whether another package is installed and starts its launch activity.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 判断并启动设备上的其它应用
 */
public class AppLauncher {
    private static final AppLauncher instance = new AppLauncher();

    public static AppLauncher getInstance() {
        return instance;
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic package info; NameNotFoundException is what signals the
            // package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 启动该应用的启动页，没有启动页时不做任何事 */
    public void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        // NEW_TASK lets a non-Activity context start the target, and the target opens in its own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
