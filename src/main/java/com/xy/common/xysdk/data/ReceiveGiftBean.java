/*
 * Carries only the claim status; an int field missing from the JSON stays 0.
 */
package com.xy.common.xysdk.data;

/**
 * receiveGift 解密后的结果：status 为 0 表示领取成功。
 */
public class ReceiveGiftBean {
    public int status;
}
