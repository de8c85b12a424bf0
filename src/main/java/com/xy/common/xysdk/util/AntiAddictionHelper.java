/*
 * Supplies the package name and version name sent with requests, turning a failed version lookup
 * into an empty string.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * 防沉迷与配置请求所带的包名和包版本
 */
public class AntiAddictionHelper {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 包的版本名，取不到时为空串 */
    public static String getPackageVersion(Context context) {
        try {
            return DeviceUtils.getVersionName(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
