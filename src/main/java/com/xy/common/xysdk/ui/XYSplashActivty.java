/*
 * Presents a black screen as an abstract entry point. It runs the subclass's onSplashBefore, then
 * has XYSdkPresenter.showUserAgrement show the user agreement. onSplashFinish is called only from
 * the agreement callback's success, so a subclass continues startup only after acceptance.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;

public abstract class XYSplashActivty extends Activity{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout);
        onSplashBefore(this,savedInstanceState);

        XYSdkPresenter.showUserAgrement(this, new XY2UserAgreementCallback() {
            @Override
            public void success() {
                onSplashFinish();
            }
        });

    }

    public abstract void onSplashBefore(Context context, Bundle savedInstanceState);

    public abstract void onSplashFinish();
}
