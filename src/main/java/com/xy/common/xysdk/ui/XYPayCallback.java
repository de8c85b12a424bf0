/*
 * Final payment result sent to the game, as a message for completion or for error.
 */
package com.xy.common.xysdk.ui;

/**
 * 游戏的支付回调。
 */
public interface XYPayCallback {
    void onPayComplete(String message);

    void onPayError(String message);
}
