/*
 * Splash screen built on the SDK's splash base class. When it finishes, it starts FirstActivity
 * and closes itself; nothing runs before the splash.
 */
package com.alvinex.wzcq.xy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.common.xysdk.ui.XYSplashActivty;

public class SplashActivity extends XYSplashActivty {
    @Override
    public void onSplashBefore(Context newBase, Bundle savedInstanceState) {

    }

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this,FirstActivity.class));
        finish();
    }

}
