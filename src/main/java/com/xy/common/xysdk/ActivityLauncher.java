/*
 * Opens the target screen from any context and, when that context is an activity, finishes it so
 * the loading screen leaves the back stack.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 加载完成后启动游戏界面，并关闭加载界面
 */
public class ActivityLauncher {
    public static void launch(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
