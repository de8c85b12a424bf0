package com.xy.common.xysdk.ui;

import android.util.Log;

import com.xy.common.xysdk.util.StringUtils;

public class LoginRunnable implements Runnable {
    public final LoginWaiter waiter;

    public LoginRunnable(LoginWaiter waiter) {
        this.waiter = waiter;
    }

    /**
     * Login goes ahead only when StringUtils.isClickAllowed(2000) returns true. Otherwise this post
     * is dropped.
     */
    public void run() {
        if (!StringUtils.isClickAllowed(2000)) {
            return;
        }
        Log.e("tysdk", "login await  222");
        XYLoginCenter.instance().login(waiter.activity, waiter.callback);
    }
}
