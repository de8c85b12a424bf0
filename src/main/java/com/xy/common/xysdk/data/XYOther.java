/*
 * Single field holding the bound mobile number; it is null if the reply omits it.
 */
package com.xy.common.xysdk.data;

/**
 * getUserMobile 解密后的结果：账号绑定的手机号。
 */
public class XYOther {
    public String mobile;
}
