/*
 * Login events the SDK sends the game: success with the user, error text, logout, cancel, refresh
 * and indexWeb.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

/**
 * 游戏的登录回调。
 */
public interface XYLoginCallback {
    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginError(String error);

    void onLogout();

    void onLoginCancel();

    void refresh();

    void indexWeb();
}
