/*
 * Holds one login saved on the device: account, password, uid, token, login time and type, plus an
 * auto-login token and two string flags. It is a plain mutable bean, so nulls and any strings pass
 * through unchanged; no method checks, converts or compares values. setSource writes the same
 * value into both flags, so the flags stay equal only while callers change them through it rather
 * than through the single setters.
 */
package com.xy.common.xysdk;

/**
 * 保存在本机的一个账号。
 */
public class AccountInfo {
    private String account;
    private String password;
    private long loginTime;
    private String uid;
    private String token;
    /** "0" 账号密码，其他为手机号 */
    private String type;
    private String autoToken;
    /** "1"：账号只来自服务器查询（共享 token） */
    private String isShareToken = "0";
    /**
     * Defaults to "0" like isShareToken; setSource is the only method here that changes both flags
     * together.
     */
    private String syncFlag = "0";

    public AccountInfo() {
    }

    /**
     * Leaves autoToken null and keeps both flags at their default "0", so an account built this
     * way is never marked as server-only.
     */
    public AccountInfo(String account, String password, long loginTime, String uid, String token, String type) {
        this.account = account;
        this.password = password;
        this.loginTime = loginTime;
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public String getIsShareToken() {
        return isShareToken;
    }

    public void setIsShareToken(String isShareToken) {
        this.isShareToken = isShareToken;
    }

    public String getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    /** 来源 "1"：只来自服务器查询的账号，与 setIsShareToken/setSyncFlag 标记同一件事 */
    public void setSource(String source) {
        setIsShareToken(source);
        setSyncFlag(source);
    }
}
