/*
 * Forwarding wrapper: show and cancel go straight to ToastUtils.
 */
package com.xy.common.xysdk;

import android.content.Context;

/**
 * 与 ToastUtils 同一提示。
 */
public class ToastTip {

    public static void show(Context context, String msg) {
        ToastUtils.show(context, msg);
    }

    public static void cancel() {
        ToastUtils.cancel();
    }
}
