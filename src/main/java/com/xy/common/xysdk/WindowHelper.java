/*
 * Lazily creates one shared helper whose attach makes an Activity's window full screen and keeps
 * the screen on; other contexts are left untouched.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 加载界面的窗口设置：全屏、常亮
 */
public class WindowHelper {
    public static WindowHelper instance;

    public static WindowHelper get() {
        if (instance == null) {
            instance = new WindowHelper();
        }
        return instance;
    }

    public void attach(Context context) {
        // A plain Context has no window, so only an Activity receives the flags.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
