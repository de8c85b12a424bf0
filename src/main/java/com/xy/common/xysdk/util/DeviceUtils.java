/*
 * Device and app queries plus an exit confirmation. Version lookups read the app's own
 * PackageInfo, and orientation and screen size come from the current Configuration.
 * isCompactScreen, isTablet and isPad only delegate to other checks. exit posts showExitDialog
 * onto the UI thread so it can be called from any thread, and the dialog passes the user's choice
 * to XYExitCallback.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.xy.common.xysdk.ui.XYExitCallback;

/**
 * 应用版本、屏幕方向与大小，以及退出游戏的确认框
 */
public class DeviceUtils {

    /**
     * NameNotFoundException reaches the caller; AntiAddictionHelper turns it into an empty string.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** 取不到时为 0 */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // versionCode is the deprecated int field, which is why the warning is suppressed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 当前为横屏 */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** 横屏时高度受限，与 isLandscape 同一判断 */
    public static boolean isCompactScreen(Context context) {
        return isLandscape(context);
    }

    /** 大屏设备（屏幕尺寸类别 large 及以上） */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size-class bits; large and xlarge both pass because they compare
        // above normal.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return isLargeScreen(context);
    }

    public static boolean isPad(Context context) {
        return isLargeScreen(context);
    }

    /** 退出确认框：确定 -> onExitSuccess，取消 -> onExitCancel */
    public static void showExitDialog(Activity activity, final XYExitCallback callback) {
        // Not cancelable, so back press or an outside touch cannot close it without one of the two
        // callbacks running.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onExitSuccess();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void exit(final Activity activity, final XYExitCallback callback) {
        // AlertDialog has to be built on the UI thread, so calls from other threads are routed
        // through here.
        activity.runOnUiThread(() -> showExitDialog(activity, callback));
    }
}
