/*
 * Launch activity that sets the XYSdk's config addresses, waits for its update check to report
 * that it is not updating, and then has LoadController start MainActivity with the primary config
 * address.
 */
package com.alvinex.wzcq.xy;

import android.os.Bundle;

import com.xy.common.xysdk.AppConfig;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.LoadController;
import com.xy.common.xysdk.Logger;
import com.xy.common.xysdk.XYSdk;

import my.alvinex.common.FirstActivityBase;

public class FirstActivity extends FirstActivityBase {

    /**
     * Turns off the SDK's automatic login and records the package name in AppConfig.
     */
    @Override
    public void EnterGame() {
        AppConfig.enableAutoLogin = false;
        AppConfig.packageName = "com.alvinex.wzcq.xy";
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppConfig.configUrl = "https://game-conf.example/config/android_encrypt.json";
        AppConfig.backupConfigUrl = "https://game-conf.example/config/android_encrypt.json";
        // Registered before XYSdk.onCreate and super.onCreate run. Only a false status starts the
        // loader; a true status does nothing here.
        XYSdk.setUpdateCallBack(this,new XYUpdateCallback() {
            @Override
            public void onUpdateStatus(boolean updating) {
                Logger.d("sdk isupdate "+updating);
                if(!updating) {
                    LoadController.getInstance().start(FirstActivity.this, MainActivity.class, AppConfig.configUrl, true);
                }
            }
        });
        XYSdk.onCreate(this);
        super.onCreate(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XYSdk.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }
}
