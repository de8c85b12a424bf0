/*
 * Reports whether the extra verification during login passed, with data on success.
 */
package com.xy.common.xysdk.Interface;

/**
 * 登录时附加验证的结果。
 */
public interface XY2LoginCallBack {
    void fail();

    void success(String data);
}
