/*
 * Wraps the game's application. attachBaseContext silences the logger and has AppState attach
 * MYApplication as the real application. onCreate initialises XYSdk first, then has AppState
 * initialise that application and runs its onCreate, so the SDK is set up before the game's own
 * startup code.
 */
package com.alvinex.wzcq.xy;

import android.app.Application;
import android.content.Context;

import com.xy.common.xysdk.AppState;
import com.xy.common.xysdk.Logger;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYApplication;

public class HTApplication extends XYApplication {

    /**
     * 真实Application的全名
     */
    public String realApplicationName = MYApplication.class.getName();
    public Application realApplication;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Logger.enabled = false;
        AppState.attachRealApplication(this,realApplicationName);
        this.realApplication = AppState.getRealApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XYSdk.init(this,"YOUR_XY_GAME_ID", true);
        XYSdk.setRequestPermission(true,true);
        AppState.initRealApplication();
        if (realApplication != null) {
            realApplication.onCreate();
        }
    }
}
