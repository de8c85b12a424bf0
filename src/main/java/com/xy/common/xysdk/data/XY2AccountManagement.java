/*
 * Every flag is a String, so callers compare it against "1" rather than test a boolean; any field
 * missing from the reply stays null.
 */
package com.xy.common.xysdk.data;

/**
 * getUserStatus 解密后的结果：账号的绑定、密码和实名状态。
 */
public class XY2AccountManagement {
    /** 安全手机 */
    public String bindPhone;
    /** 找回密码用的手机 */
    public String pwdPhone;
    /** 登录手机 */
    public String loginMobile;
    public String ismodify;
    /** "1"：已设置密码 */
    public String isetpass;
    /** "1"：已绑定 */
    public String isbang;
    /** "1"：手机号可用于登录 */
    public String islogin;
    public String realcard;
    public String realname;
    public String agestatus;
}
