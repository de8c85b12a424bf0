/*
 * Keeps a single static Toast: each show cancels the previous one before making a new one.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * SDK 提示。同一时间只留一条，新提示替换旧提示（倒计时可原地刷新）。
 * type：1 提醒，2 错误（显示时间长一些），3 成功。
 */
public class ToastUtils {
    private static Toast toast;

    public static void show(Context context, String msg) {
        show(context, msg, 0);
    }

    public static void show(Context context, String msg, int type) {
        // Null or empty messages are ignored and leave the current toast showing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        cancel();
        // The application context keeps the toast from holding an Activity. Only type 2 gets
        // LENGTH_LONG, so the default type 0 is short.
        toast = Toast.makeText(context.getApplicationContext(), msg, type == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showWithType(Context context, String msg, int type) {
        show(context, msg, type);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void cancel(Context context) {
        cancel();
    }

    public static void cancelToast() {
        cancel();
    }

    /** 界面销毁时收起提示 */
    public static void clear(Context context) {
        cancel();
    }
}
