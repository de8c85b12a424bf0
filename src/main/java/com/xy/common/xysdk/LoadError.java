/*
 * Failed-step markers that VersionLoader.fail and StatusChecker store in AppConfig.loadError, and
 * that retry reads to pick a step.
 */
package com.xy.common.xysdk;

/**
 * 最近一次失败的步骤；错误窗口的重试按钮据此重做该步骤
 */
public enum LoadError {
    Versoin_Download_Failed,
    sourceAPK_Unzip_Failed,
    so_Load_Failed,
    androidAssest_failed,
    dex_Load_Failed,
    NecessaryRes_Load_Failed,
    apkInstallFailed,
    unzip_reszip_failed
}
