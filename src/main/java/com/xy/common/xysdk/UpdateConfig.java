/*
 * Holds update information parsed from a server JSON object: version strings, download URLs built
 * from a base address, and feature flags. The constructor runs parseVersions first, because every
 * URL built in parseUrls ends with cdnVersion. It then applies the local-version override, builds
 * the URLs, and calls parseSettings, which writes mostly into static AppConfig fields rather than
 * this object. Any key that is missing or empty leaves that field at its default. mergeFrom is
 * called later, once per instance, to choose between the local patch and the dm package.
 */
package com.xy.common.xysdk;

import org.json.JSONException;
import org.json.JSONObject;

/*
版本更新信息类：
构造函数中解析Json对象中的版本更新信息
 */
public class UpdateConfig {
    /**
     * String fields start as "", so URL concatenation never produces the text "null" when a key is
     * missing.
     */
    public String newVersion = "";
    public String resUrl = "";
    public String newApkUrl = "";
    public String apkVersion = "";
    public String hotApkUrl = "";
    public String hotApkVersion = "";
    public int unzipCount = 0;
    public String specialResVersion = "";
    public String cdnVersion = "";
    public boolean isOriginalApkUnzipped = false;
    public boolean openAndroidUpdateTip = true;
    public boolean apkAssest = false;
    public String libVersion = "";
    public String libSoUrl = "";
    public String patchAssestVersion = ""; //服务器配置资源补丁新版本号
    public String patchAssestUrl = ""; //服务器配置资源补丁下载地址
    public String dllVersion = "";
    public String dmVersionUrl = "";
    public String unityNecessaryReskUrl = ""; //必须资源下载地址
    /**
     * Decided in mergeFrom; true keeps the local resource patch, false switches the patch source
     * to dmVersionUrl.
     */
    public boolean useLocalPatch = true;  //是否使用本地版本的资源补丁
    public boolean enabledFlag = true;
    public String dexVersion = "";
    public String dexUrl = "";
    public boolean openAndroidUpdate = true;
    /**
     * These default file names are appended to resUrl when the JSON gives no path of its own.
     */
    public String specialResZipName = "SpecialRes.zip";
    public String assetsZipName = "assets.zip";
    public String dmZipName = "dm.zip";
    public String hotDexZipName = "hotdex.zip";
    public String hotApkZipName = "hotapk.zip";
    public String resourceListName = "ResourceList.txt";
    public String newApkName = "new.apk";

    /**
     * Set on the first mergeFrom call, so later calls return immediately whatever the outcome.
     */
    public boolean merged = false;

    public UpdateConfig() {
    }

    public UpdateConfig(JSONObject jsonObject) throws JSONException {
        // A null object only logs a message and leaves every default in place; no exception is
        // thrown.
        if (jsonObject == null) {
            Logger.log("版本信息传入为空");
            return;
        }
        // Must run before parseUrls, which reads cdnVersion.
        parseVersions(jsonObject);
        if (AppConfig.useLocalVersion) {
            // Applied after parsing the versions, so the local version replaces both
            // patchAssestVersion and libVersion taken from the JSON.
            patchAssestVersion = libVersion = AppConfig.localVersion;
        }
        parseUrls(jsonObject);
        parseSettings(jsonObject);
        parseUnzipCount(jsonObject);
    }

    public void mergeFrom(UpdateConfig src) {
        if (merged) return;
        merged = true;
        // If comparing the local version with patchAssestVersion yields -1, the local patch is
        // used, and patchAssestVersion is raised to dllVersion when dllVersion compares as 1.
        // Otherwise, if the local version compares as -1 with dllVersion, the patch comes from
        // dmVersionUrl with dllVersion as its version. If neither holds, nothing changes except
        // merged.
        if (VersionUtils.compare(AppState.instance.localConfig.version,
                patchAssestVersion) == -1) {
            this.useLocalPatch = true;
            if (VersionUtils.compare(dllVersion,
                    patchAssestVersion) == 1) {
                patchAssestVersion = dllVersion;
            }
        } else if (VersionUtils.compare(AppState.instance.localConfig.version,
                dllVersion) == -1) {
            this.useLocalPatch = false;
            patchAssestVersion = dllVersion;
            patchAssestUrl = dmVersionUrl;
        }
    }

    /**
     * Chosen from AppConfig.cpuAbi by exact, case-sensitive match; any other value, such as
     * "armeabi-v7a", gets "hotLib.zip".
     */
    public final String getHotLibZipName() {
        if (AppConfig.cpuAbi.equals("x86")) {
            return "hotLib_x86.zip";
        } else if (AppConfig.cpuAbi.equals("arm64")) {
            return "hotLib_arm64-v8a.zip";
        } else {
            return "hotLib.zip";
        }
    }

    /**
     * Only present, non-empty keys change a value. A non-numeric restartAfterUpdate or
     * dexLimitLevel makes getInt throw a JSONException out of the constructor, while the same
     * problem for the try-wrapped keys is ignored and the old AppConfig value is kept.
     */
    public final void parseSettings(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("restartAfterUpdate") && !jsonObject.getString("restartAfterUpdate").isEmpty()) {
            AppConfig.restartAfterUpdate = jsonObject.getInt("restartAfterUpdate");
        }
        if (jsonObject.has("dexLimitLevel") && !jsonObject.getString("dexLimitLevel").isEmpty()) {
            AppConfig.dexLimitLevel = jsonObject.getInt("dexLimitLevel");
        } else {
            // Unlike the other settings, a missing dexLimitLevel resets the shared value to 99999
            // on every parse.
            AppConfig.dexLimitLevel = 99999;
        }
        try {
            if (jsonObject.has("showUpdateWndSize") && !jsonObject.getString("showUpdateWndSize").isEmpty()) {
                AppConfig.showUpdateWndSize = jsonObject.getInt("showUpdateWndSize");
            }
        } catch (Exception e) {
        }
        try {
            if (jsonObject.has("PlatformID") && !jsonObject.getString("PlatformID").isEmpty()) {
                AppConfig.platformId = jsonObject.getInt("PlatformID");
            }
        } catch (Exception e) {
        }

        //加载启动页面滚动速度
        try {
            if (jsonObject.has("splashSpeed") && !jsonObject.getString("splashSpeed").isEmpty()) {
                AppConfig.splashSpeed = jsonObject.getInt("splashSpeed");
            }
        } catch (Exception e) {
        }

        //版本更新内容滚动速度
        try {
            if (jsonObject.has("updateSpeed") && !jsonObject.getString("updateSpeed").isEmpty()) {
                AppConfig.updateSpeed = jsonObject.getInt("updateSpeed");
            }
        } catch (Exception e) {
        }

        if (jsonObject.has("isOriginalAPKUnziped")) {
            // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false";
            // anything else throws.
            isOriginalApkUnzipped = jsonObject.getBoolean("isOriginalAPKUnziped");
        }
        if (jsonObject.has("IsOpenAndroidUpdateTip") && !jsonObject.getString("IsOpenAndroidUpdateTip").isEmpty()) {
            // Any non-empty value other than exactly "0" enables the tip; for example, "1" and
            // "no" both give true.
            openAndroidUpdateTip = !jsonObject.getString("IsOpenAndroidUpdateTip").equals("0");
        }
        if (jsonObject.has("isOpenAndroidUpdate") && !jsonObject.getString("isOpenAndroidUpdate").isEmpty()) {
            openAndroidUpdate = !jsonObject.getString("isOpenAndroidUpdate").equals("0");
        }
        if (jsonObject.has("isOpenPush") && !jsonObject.getString("isOpenPush").isEmpty()) {
            AppConfig.openPush = !jsonObject.getString("isOpenPush").equals("0");
        }
        if (jsonObject.has("IL2CPP") && !jsonObject.getString("IL2CPP").isEmpty()) {
            jsonObject.getString("IL2CPP").equals("0");
        }
    }

    /**
     * Throws if "unzipcount" is present but not a number.
     */
    public final void parseUnzipCount(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("unzipcount") && !jsonObject.getString("unzipcount").isEmpty()) {
            unzipCount = jsonObject.getInt("unzipcount");
        }
    }

    public final void parseUrls(JSONObject jsonObject) throws JSONException {
        // resUrl must be read first, because every URL below except newApkUrl starts with it.
        if (jsonObject.has("resUrl") && !jsonObject.getString("resUrl").isEmpty()) {
            resUrl = jsonObject.getString("resUrl");
        }

        if (jsonObject.has("dex_url") && !jsonObject.getString("dex_url").isEmpty()) {
            // Each URL is resUrl + path + cdnVersion; for example, resUrl "res/", no dex_url and
            // cdnVersion "?v=3" give "res/hotdex.zip?v=3".
            dexUrl = resUrl + jsonObject.getString("dex_url") + cdnVersion;
        } else {
            dexUrl = resUrl + hotDexZipName + cdnVersion;
        }

        if (jsonObject.has("libSoUrl") && !jsonObject.getString("libSoUrl").isEmpty()) {
            // The ABI-specific zip name goes after the given path; for example, "libs/" on arm64
            // gives resUrl + "libs/hotLib_arm64-v8a.zip" + cdnVersion.
            libSoUrl = resUrl + jsonObject.getString("libSoUrl") + getHotLibZipName() + cdnVersion;
        } else {
            libSoUrl = resUrl + getHotLibZipName() + cdnVersion;
        }

        //热APK下载地址
        if (jsonObject.has("hotAPKUrl") && !jsonObject.getString("hotAPKUrl").isEmpty()) {
            // Like libSoUrl, the given path is a folder prefix and hotapk.zip is always appended.
            hotApkUrl = resUrl + jsonObject.getString("hotAPKUrl") + hotApkZipName + cdnVersion;
        } else {
            hotApkUrl = resUrl + hotApkZipName + cdnVersion;
        }

        if (jsonObject.has("resList") && !jsonObject.getString("resList").isEmpty()) {
            String resList = resUrl + jsonObject.getString("resList") + cdnVersion;
        } else {
            String resList = resUrl + resourceListName + cdnVersion;
        }

        if (jsonObject.has("unityNecessaryResPath") && !jsonObject.getString("unityNecessaryResPath").isEmpty()) {
            unityNecessaryReskUrl = resUrl + jsonObject.getString("unityNecessaryResPath") + cdnVersion;
        } else {
            unityNecessaryReskUrl = resUrl + specialResZipName + cdnVersion;
        }

        if (jsonObject.has("patchAssest_url") && !jsonObject.getString("patchAssest_url").isEmpty()) {
            this.patchAssestUrl = resUrl + jsonObject.getString("patchAssest_url") + cdnVersion;
        } else {
            this.patchAssestUrl = resUrl + assetsZipName + cdnVersion;
        }

        if (jsonObject.has("dmVersion_url") && !jsonObject.getString("dmVersion_url").isEmpty()) {
            this.dmVersionUrl = resUrl + jsonObject.getString("dmVersion_url") + cdnVersion;
        } else {
            this.dmVersionUrl = resUrl + dmZipName + cdnVersion;
        }

        if (jsonObject.has("md5map")) {
            String md5MapUrl = jsonObject.getString("md5map") + cdnVersion;
        }

        if (jsonObject.has("newApk") && !jsonObject.getString("newApk").isEmpty()) {
            // Unlike the other URLs, this one is not prefixed with resUrl; the default is
            // "new.apk" followed by cdnVersion.
            this.newApkUrl = jsonObject.getString("newApk") + cdnVersion;
        } else {
            this.newApkUrl = newApkName + cdnVersion;
        }

    }

    public final void parseVersions(JSONObject jsonObject) throws JSONException {
        // Each version is taken only when present and non-empty, except dex_version, which is
        // copied even when empty.
        if (jsonObject.has("apkVersion") && !jsonObject.getString("apkVersion").isEmpty()) {
            apkVersion = jsonObject.getString("apkVersion");
        }
        if (jsonObject.has("resVersion") && !jsonObject.getString("resVersion").isEmpty()) {
            String resVersion = jsonObject.getString("resVersion");
        }
        if (jsonObject.has("newVersion") && !jsonObject.getString("newVersion").isEmpty()) {
            newVersion = jsonObject.getString("newVersion");
        }
        if (jsonObject.has("hotapk_version") && !jsonObject.getString("hotapk_version").isEmpty()) {
            hotApkVersion = jsonObject.getString("hotapk_version");
        }
        if (jsonObject.has("dex_version")) {
            dexVersion = jsonObject.getString("dex_version");
        }

        if (jsonObject.has("patchAssest_version") && !jsonObject.getString("patchAssest_version").isEmpty()) {
            this.patchAssestVersion = jsonObject.getString("patchAssest_version");
        }

        if (jsonObject.has("dllVersion") && !jsonObject.getString("dllVersion").isEmpty()) {
            this.dllVersion = jsonObject.getString("dllVersion");
        }

        if (jsonObject.has("cdnVersion") && !jsonObject.getString("cdnVersion").isEmpty()) {
            // This value is appended to every download URL built in parseUrls.
            this.cdnVersion = jsonObject.getString("cdnVersion");
        }

        if (jsonObject.has("specialResVersion") && !jsonObject.getString("specialResVersion").isEmpty()) {
            specialResVersion = jsonObject.getString("specialResVersion");
        }

        if (jsonObject.has("libVersion") && !jsonObject.getString("libVersion").isEmpty()) {
            libVersion = jsonObject.getString("libVersion");
        }

        if (jsonObject.has("patchAssest_version") && !jsonObject.getString("patchAssest_version").isEmpty()) {
            this.patchAssestVersion = jsonObject.getString("patchAssest_version");
        }

        if (jsonObject.has("ApkAssest") && !jsonObject.getString("ApkAssest").isEmpty()) {
            // True only for the exact string "true"; "TRUE" or "1" give false.
            apkAssest = jsonObject.getString("ApkAssest").equals("true");
        }
    }
}
