/*
 * Shared counter that VersionLoader.busy raises and lowers around every download and unzip.
 */
package com.xy.common.xysdk;

/**
 * 正在进行的下载或解压数；大于 0 时不显示转圈图标（进度条在显示）
 */
public class LoadingStatus {
    public static int activeCount = 0;
}
