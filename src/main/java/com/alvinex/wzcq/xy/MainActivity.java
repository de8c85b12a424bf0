/*
 * Game activity that maps MainActivityBase hooks onto XYSdk calls. Login stores the SDK user id in
 * uid and reports the token back through sendLoginCallback. Payment and role reporting then pass
 * that uid along, so they depend on an earlier successful login. Every lifecycle callback here
 * calls super first and then forwards the same arguments to the matching XYSdk method.
 */
package com.alvinex.wzcq.xy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.xy.common.xysdk.PayInfo;
import com.xy.common.xysdk.RoleInfo;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;

import my.alvinex.common.MainActivityBase;

import org.json.JSONObject;

public class MainActivity extends MainActivityBase {
    /**
     * Empty until onLoginSuccess sets it; pay and submitExtendData send whatever value it holds at
     * that moment.
     */
    public String uid = "";
    public String gid = "YOUR_XY_GAME_ID";

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        XYSdk.attachBaseContext(this,newBase);
    }

    /**
     * changeAccount and logoutAccount make the same XYSdk.logout call.
     */
    @Override
    public void changeAccount() {
        XYSdk.logout(this);
    }

    @Override
    public void initOnCreate() {
        XYSdk.onCreate(this);
    }

    @Override
    public void login() {
        // A new callback is created on each call; only success and logout report back to the game.
        XYSdk.login(this, new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo userInfo) {
                uid = userInfo.id;
                // The game receives {"Token": token, "userid": id}; if building the JSON throws,
                // nothing is reported.
                JSONObject json = new JSONObject();
                try {
                    json.put("Token", userInfo.token);
                    json.put("userid", uid);
                    sendLoginCallback(json.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoginError(String error) {

            }

            @Override
            public void onLogout() {
                sendLogoutCallback("");
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void refresh() {

            }

            @Override
            public void indexWeb() {

            }
        });
    }

    /**
     * Runs the SDK exit flow rather than an account logout: once confirmed, the activity finishes
     * and killProcess ends the process; if cancelled, the game keeps running.
     */
    @Override
    public void logout() {
        XYSdk.exit(this, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                finish();
                killProcess();
            }

            @Override
            public void onExitCancel() {

            }
        });
    }

    @Override
    public void logoutAccount() {
        XYSdk.logout(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XYSdk.onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XYSdk.onConfigurationChanged(this,newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XYSdk.onDestroy(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XYSdk.onNewIntent(this,intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        XYSdk.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XYSdk.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        XYSdk.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        XYSdk.onResume(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        XYSdk.onSaveInstanceState(this,outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        XYSdk.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        XYSdk.onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XYSdk.onWindowFocusChanged(this,hasFocus);
    }

    @Override
    public void pay(String order) {
        // The parsed order fields are passed to recharge by position, with this.uid between
        // serverName and extra1 and two trailing empty strings, so their order must match
        // recharge's parameters.
        PayInfo info = PayInfo.parse(order);
        XYSdk.recharge(this, new XYPayCallback() {
            @Override
            public void onPayComplete(String message) {

            }

            @Override
            public void onPayError(String message) {

            }
        },info.productId,info.productName,info.price,info.currency,info.serverId,
        info.serverName,this.uid,info.extra1,info.notifyUrl,info.extra2,info.extra3,"","");
    }

    @Override
    public void submitExtendData(String data) {
        // roleId and createTime become strings by concatenation with ""; type values other than 2,
        // 3 and 4 send nothing.
        RoleInfo roleInfo = RoleInfo.parse(data);

        switch (roleInfo.type) {
            case 2:   // 玩家创建角色
                // Creation is followed at once by a grade update carrying the role's current
                // level.
                XYSdk.createRole(this, uid, roleInfo.roleId + "", roleInfo.roleName, roleInfo.serverId, roleInfo.serverName, roleInfo.createTime + "","");
                XYSdk.updateRoleGrade(this, uid, roleInfo.roleId + "", roleInfo.roleName,roleInfo.serverId, roleInfo.serverName, roleInfo.roleLevel,"");
                break;
            case 3:   // 玩家进入游戏
                XYSdk.playLog(this, uid, roleInfo.roleId + "", roleInfo.roleName, roleInfo.serverId, roleInfo.serverName, roleInfo.roleLevel, "");
                break;
            case 4: // 玩家升级
                XYSdk.updateRoleGrade(this, uid, roleInfo.roleId + "", roleInfo.roleName,roleInfo.serverId, roleInfo.serverName, roleInfo.roleLevel,"");
                break;
        }
    }

    /**
     * This string overload does nothing; the no-argument login above is the one that calls the
     * SDK.
     */
    @Override
    public void login(String s) {

    }
}
