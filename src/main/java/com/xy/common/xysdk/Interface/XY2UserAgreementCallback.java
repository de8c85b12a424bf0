/*
 * Single notification fired once the user accepts the user agreement.
 */
package com.xy.common.xysdk.Interface;

/**
 * 用户同意了用户协议。
 */
public interface XY2UserAgreementCallback {
    void success();
}
