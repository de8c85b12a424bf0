/*
 * One result shape is shared by several endpoints, so each caller reads only the fields its
 * endpoint fills; the rest stay null.
 */
package com.xy.common.xysdk.data;

/**
 * 发送验证码、校验验证码、设置/修改密码、绑定/换绑手机等接口解密后的结果。
 * status 为 "0" 表示完成，其他值是 showCode 的验证类型。
 */
public class XY2BindPhone {
    public String status;
    public String verifyId;
    public String access_token;
    /** "1"：该手机号也可用于登录 */
    public String islogin;
    /** getRegAccount 返回的账号与密码 */
    public String account;
    public String password;
}
