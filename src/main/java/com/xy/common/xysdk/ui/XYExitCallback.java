/*
 * Receives the player's answer to the exit-game confirmation: confirm or cancel.
 */
package com.xy.common.xysdk.ui;

/**
 * 退出游戏确认框的结果。
 */
public interface XYExitCallback {
    void onExitSuccess();

    void onExitCancel();
}
