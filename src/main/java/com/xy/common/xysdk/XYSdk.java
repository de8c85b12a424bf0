/*
 * Static facade that the game shell calls. Each method forwards to XYSdkPresenter, reordering or
 * dropping arguments the presenter has no slot for. Lifecycle hooks without a presenter
 * counterpart are left empty. The role methods first store the role id, name and server id in
 * StringUtils, then report, so those static fields always hold the latest role. The permission
 * setters only write static flags on XYSdkPresenter.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;

/**
 * SDK 对游戏壳的静态入口：参数按游戏的调用方式接收，交给 XYSdkPresenter。
 * XYSdkPresenter 没有对应参数的（uid、区服等），按它的形式省去；没有对应方法的生命周期回调不做事。
 */
public class XYSdk {

    public static void init(Application application, String gameId, boolean crashReport) {
        XYSdkPresenter.init(application, gameId, crashReport);
    }

    public static void setRequestPermission(boolean requestImei, boolean requestWriteStorage) {
        // The two-argument form keeps whatever permissionExplain value is currently set.
        setRequestPermission(requestImei, requestWriteStorage, XYSdkPresenter.isPermissionExplain);
    }

    /** 是否申请电话、存储权限，以及申请前是否先显示说明 */
    public static void setRequestPermission(boolean requestImei, boolean requestWriteStorage, boolean permissionExplain) {
        XYSdkPresenter.isRequestImeiPermission = requestImei;
        XYSdkPresenter.isRequestWriteStoragePermission = requestWriteStorage;
        XYSdkPresenter.isPermissionExplain = permissionExplain;
    }

    /**
     * The activity argument is unused; only the callback is handed over.
     */
    public static void setUpdateCallBack(Activity activity, XYUpdateCallback callback) {
        XYSdkPresenter.setUpdateCallBack(callback);
    }

    public static void attachBaseContext(Activity activity, Context newBase) {
    }

    public static void onCreate(Activity activity) {
        XYSdkPresenter.onCreate(activity);
    }

    public static void onStart(Activity activity) {
        XYSdkPresenter.onStart(activity);
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        XYSdkPresenter.onResume(activity);
    }

    public static void onPause(Activity activity) {
        XYSdkPresenter.onPause(activity);
    }

    public static void onStop(Activity activity) {
        // The shake listener that onStart registers stops with the game's activity.
        if (XYSdkPresenter.sensorManager != null) {
            XYSdkPresenter.sensorManager.unregisterListener(XYSdkPresenter.sensorListener);
            // Clearing the field turns a second onStop into a no-op.
            XYSdkPresenter.sensorManager = null;
        }
    }

    public static void onDestroy(Activity activity) {
        XYSdkPresenter.onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        XYSdkPresenter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void login(Activity activity, XYLoginCallback callback) {
        XYSdkPresenter.login(activity, callback);
    }

    public static void logout(Activity activity) {
        XYSdkPresenter.logout(activity);
    }

    public static void exit(Activity activity, XYExitCallback callback) {
        XYSdkPresenter.exit(activity, callback);
    }

    /**
     * 充值：服务器号作为 gameArea，uid 与区服名由 SDK 按当前登录用户处理。
     */
    public static void recharge(Activity activity, XYPayCallback callback, String productId, String productName,
                                String amount, String goodsDesc, String serverId, String serverName, String uid,
                                String orderId, String notifyUrl, String roleId, String roleName, String roleLevel,
                                String extendInfo) {
        // The presenter receives roleId first, then productName, amount and goodsDesc, then
        // productId. An empty string fills its sixth slot. roleLevel, orderId, roleName,
        // serverName, serverId, notifyUrl and extendInfo follow. uid is never forwarded.
        XYSdkPresenter.recharge(activity, callback, roleId, productName, amount, goodsDesc, productId, "", roleLevel,
                orderId, roleName, serverName, serverId, notifyUrl, extendInfo);
    }

    public static void createRole(Activity activity, String uid, String roleId, String roleName, String serverId,
                                  String serverName, String createTime, String roleVip) {
        // setRole runs first so StringUtils already holds this role when the report is made. uid,
        // serverName and createTime are not forwarded, and two empty strings fill the presenter's
        // slots before roleVip.
        setRole(roleId, roleName, serverId);
        XYSdkPresenter.createRole(activity, roleId, roleName, "", "", roleVip);
    }

    public static void updateRoleGrade(Activity activity, String uid, String roleId, String roleName, String serverId,
                                       String serverName, String roleLevel, String roleVip) {
        setRole(roleId, roleName, serverId);
        // Only roleId and roleLevel reach the presenter; roleName and serverId feed setRole, and
        // roleVip is dropped.
        XYSdkPresenter.updateRoleGrade(activity, roleId, roleLevel);
    }

    public static void playLog(Activity activity, String uid, String roleId, String roleName, String serverId,
                               String serverName, String roleLevel, String roleVip) {
        setRole(roleId, roleName, serverId);
        // An empty string fills the presenter slot between roleLevel and roleVip; uid and
        // serverName are not forwarded.
        XYSdkPresenter.playLog(activity, roleId, roleName, roleLevel, "", roleVip);
    }

    /** 当前角色与区服，客服页和角色上报带上它们 */
    private static void setRole(String roleId, String roleName, String serverId) {
        StringUtils.roleId = roleId;
        StringUtils.roleName = roleName;
        StringUtils.sid = serverId;
    }
}
