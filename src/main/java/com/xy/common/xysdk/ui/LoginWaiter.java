/*
 * Hands a login request off a background thread: run() blocks until XYLoginCenter's
 * initCountDownLatch opens, then posts a LoginRunnable to the activity's UI thread, which starts
 * the login.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.util.Log;

public final class LoginWaiter implements Runnable {
    public final Activity activity;
    public final XYLoginCallback callback;

    public LoginWaiter(Activity activity, XYLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void run() {
        try {
            Log.e("tysdk", "login await");
            XYLoginCenter.instance().initCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(new LoginRunnable(this));

    }
}
