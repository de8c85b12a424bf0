/*
 * Reads channel identifiers from the application's manifest meta-data and stores them in
 * StringUtils fields that are still empty. Each getter goes through getMetaData, which falls back
 * to a default when the bundle or the key is absent.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 读取清单 meta-data 中的渠道信息：XY_APPID（应用 id）、XY_AID（渠道 id，默认 "0"）、
 * XY_CHANNEL_LOCK（锁定的投放渠道 TT/KS/GDT，默认空）
 */
public class AppInfoUtil {
    public static final String META_APPID = "XY_APPID";
    public static final String META_AID = "XY_AID";
    public static final String META_CHANNEL_LOCK = "XY_CHANNEL_LOCK";

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, META_APPID, "");
    }

    public static String getAid(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, META_AID, "0");
    }

    public static String getChannelLock(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, META_CHANNEL_LOCK, "");
    }

    /** 应用初始化时没有读到的值，在游戏 Activity 创建时补读 */
    public static void init(Activity activity) {
        try {
            // Only empty fields are filled, so values set earlier are never overwritten; a lookup
            // failure skips the fields that follow it.
            if (TextUtils.isEmpty(StringUtils.appid)) {
                StringUtils.appid = getAppId(activity);
            }
            if (TextUtils.isEmpty(StringUtils.aid)) {
                StringUtils.aid = getAid(activity);
            }
            if (TextUtils.isEmpty(StringUtils.channelLock)) {
                StringUtils.channelLock = getChannelLock(activity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 数字形式的 meta-data 也按字符串返回 */
    private static String getMetaData(Context context, String key, String def) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // A missing key gives the default: "" for the app id and the channel lock, "0" for aid.
        if (metaData == null || metaData.get(key) == null) {
            return def;
        }
        // Bundle.get returns the boxed value, so an integer entry such as 123 comes back as "123".
        return String.valueOf(metaData.get(key));
    }
}
