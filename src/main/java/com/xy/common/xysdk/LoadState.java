/*
 * Load-flow stages kept in AppConfig.loadState; LoadTask sets Version_Loading when a config
 * download starts and Versoin_Download_Failed when it fails.
 */
package com.xy.common.xysdk;

/**
 * 加载流程当前所处的阶段
 */
public enum LoadState {
    Version_Loading,
    Version_Load_Success,
    Versoin_Download_Failed,
    sourceAPK_Unzip_Failed,
    sourceAPK_Unzip_Success,
    so_Load_Success,
    androidAssest_Success,
    androidAssest_failed,
    dex_Load_Success,
    NecessaryRes_Load_Success,
    NecessaryRes_Load_Failed
}
