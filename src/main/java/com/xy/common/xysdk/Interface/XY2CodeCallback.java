/*
 * Reports whether the captcha verification step passed, with its result data on success.
 */
package com.xy.common.xysdk.Interface;

/**
 * 验证码验证步骤的结果：成功时是 verifyId 等数据。
 */
public interface XY2CodeCallback {
    void fail();

    void success(String data);
}
