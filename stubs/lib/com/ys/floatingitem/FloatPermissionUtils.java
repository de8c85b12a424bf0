// Stand-in for the vendor float-ball library's overlay-permission check (com.ys.floatingitem).
package com.ys.floatingitem;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatPermissionUtils {

    /** 是否有悬浮窗权限（6.0以下默认有） */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
