/*
 * Keeps the hot-update state on disk. initPaths must run first: it creates files/xyupdate, opens
 * the private "xy_update_versions" preferences, and seeds AppState's local config with the stored
 * patchVersion and the installed APK path. dir, getLocalVersion, saveLocalVersion and isNewer all
 * read rootDir or prefs, so calling them earlier dereferences a null static. compare orders dotted
 * version strings segment by segment, and isNewer uses it to decide whether a server version beats
 * the one saved under a key. buildLoadPath sets the primary and backup config URLs, and reset
 * clears partial downloads before a retry.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

/**
 * 版本与路径工具：热更新目录、本地已装各部分的版本号、版本号比较
 */
public class VersionUtils {
    public static File rootDir; // files/xyupdate
    public static SharedPreferences prefs; // 本地已装的版本号
    public static boolean updated = false; // 本次装入了新的更新包

    public static void initPaths(Context context) {
        rootDir = new File(context.getFilesDir(), "xyupdate");
        rootDir.mkdirs();
        prefs = context.getSharedPreferences("xy_update_versions", Context.MODE_PRIVATE);
        // Until a patch version has been saved under "patchVersion", the installed app's
        // versionName serves as the local version; getVersionName turns a missing name into "".
        AppState.instance.localConfig.version = getLocalVersion("patchVersion", getVersionName(context));
        AppState.instance.localConfig.sourceApkPath = context.getApplicationInfo().sourceDir;
    }

    public static File dir(String name) {
        File dir = new File(rootDir, name);
        // mkdirs runs on every call so callers can write into the returned folder at once; it does
        // nothing when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    public static String getLocalVersion(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void saveLocalVersion(String key, String version) {
        prefs.edit().putString(key, version).apply();
    }

    /**
     * 服务器给出的版本比本地已装的新
     */
    public static boolean isNewer(String serverVersion, String key) {
        // An empty server version is never newer. A key with nothing saved reads as "", which
        // compare treats as all zeros, so a server version such as "1.0.1" counts as newer.
        return !TextUtils.isEmpty(serverVersion) && compare(getLocalVersion(key, ""), serverVersion) < 0;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 配置地址；fallbackEnabled 时下载失败可改用不同的备用地址
     */
    public static String buildLoadPath(String configUrl, boolean fallbackEnabled) {
        AppConfig.primaryUrl = configUrl;
        AppConfig.fallbackUrl = AppConfig.backupConfigUrl;
        // Retry goes on only when the caller allows it, a backup URL is set, and that backup
        // differs from configUrl; if backup equals primary, retryEnabled stays false.
        AppConfig.retryEnabled = fallbackEnabled && !TextUtils.isEmpty(AppConfig.backupConfigUrl)
                && !AppConfig.backupConfigUrl.equals(configUrl);
        return configUrl;
    }

    /**
     * 初始化后调用：Logo 动画每个进程只播一次
     */
    public static void resetFlags() {
        AppConfig.showLogo = false;
    }

    /**
     * 重试前删除未完成的下载
     */
    public static void reset() {
        if (rootDir != null) {
            FileUtils.deleteFile(dir("download"), true);
        }
    }

    /**
     * 比较点分版本号：a<b 返回 -1，相等 0，a>b 1；缺少的段和空段按 0
     */
    public static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing or empty segments count as "0", so "1.2" equals "1.2.0" and "1..3" equals
            // "1.0.3".
            String p = i < x.length && !x[i].isEmpty() ? x[i] : "0";
            String q = i < y.length && !y[i].isEmpty() ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                // String.compareTo can return any magnitude, so the sign is folded to exactly -1
                // or 1.
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
