/*
 * Just an account and password pair, read back from old local storage.
 */
package com.xy.common.xysdk.data;

/**
 * 旧版本保存在本地的账号（PreferenceUtils.getAccountList），首次启动时迁移到 AccountStore。
 */
public class XYAccount {
    public String account;
    public String password;
}
