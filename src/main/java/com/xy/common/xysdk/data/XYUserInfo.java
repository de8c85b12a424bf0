/*
 * Filled by Gson from the decrypted login reply, then patched in place by the client. The
 * auto-login screen overwrites account, type and isreg, and sets password for type "0".
 * isRegistered and isUC compare strings; isUC ignores case.
 */
package com.xy.common.xysdk.data;

/**
 * 登录/注册接口解密后的用户信息，登录后保存在 XYSdkPresenter.userInfo。
 */
public class XYUserInfo {
    /** uid */
    public String id;
    public String token;
    /** 自动登录 token */
    public String autotoken;
    public String account;
    public String password;
    /** 显示用的用户名 */
    public String uname;
    /** "0" 账号密码登录，"1" 手机号/token 登录 */
    public String type;
    /** "0" 已完成，其他值是还需要的验证类型 */
    public String status;
    public String verifyId;
    /** "1" 新注册 */
    public String isreg;
    /** 用户来源渠道 */
    public String from;

    public boolean isRegistered() {
        return "1".equals(isreg);
    }

    /** 用户来自 UC 渠道 */
    public boolean isUC() {
        return "uc".equalsIgnoreCase(from);
    }
}
