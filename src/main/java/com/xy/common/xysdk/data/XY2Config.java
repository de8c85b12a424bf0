/*
 * Each isXxx method only reports whether its matching string field is non-empty, treating null and
 * "" alike, so a caller can skip an attribution entry whose id or name is missing. baiduappid and
 * baidusosoappid stay Strings even though they hold decimal longs, so any numeric parsing is left
 * to the caller.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

/**
 * sdkConfig 解密后的广告归因配置：头条、快手、UC、百度、百度搜索、广点通的应用 id 与名称。
 * isXxx() 表示该项已配置（非空）。
 */
public class XY2Config {
    public String tappid;
    public String tappname;
    public String kappid;
    public String kappname;
    public String ucappid;
    public String ucappname;
    /** 十进制长整数 */
    public String baiduappid;
    public String baiduappname;
    /** 十进制长整数 */
    public String baidusosoappid;
    public String baidusosoappname;
    public String gdtappid;
    public String gdtappname;

    /**
     * TextUtils.isEmpty is true only for null and "", so an id made of spaces still counts as
     * configured.
     */
    public boolean isTappid() {
        return !TextUtils.isEmpty(tappid);
    }

    public boolean isTappname() {
        return !TextUtils.isEmpty(tappname);
    }

    public boolean isKappid() {
        return !TextUtils.isEmpty(kappid);
    }

    public boolean isKappname() {
        return !TextUtils.isEmpty(kappname);
    }

    public boolean isUCAppid() {
        return !TextUtils.isEmpty(ucappid);
    }

    public boolean isUCAppname() {
        return !TextUtils.isEmpty(ucappname);
    }

    public boolean isBaiduAppid() {
        return !TextUtils.isEmpty(baiduappid);
    }

    public boolean isBaiduAppname() {
        return !TextUtils.isEmpty(baiduappname);
    }

    public boolean isBaidusosoAppid() {
        return !TextUtils.isEmpty(baidusosoappid);
    }

    public boolean isBaidusosoAppname() {
        return !TextUtils.isEmpty(baidusosoappname);
    }

    public boolean isGDTAppid() {
        return !TextUtils.isEmpty(gdtappid);
    }

    public boolean isGDTAppname() {
        return !TextUtils.isEmpty(gdtappname);
    }
}
