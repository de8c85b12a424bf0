/*
 * Finishes the activity it was built for when a broadcast carries a matching code in the
 * BaseControlActivity.CONTROL_CLOSE_ALL int extra. Each activity registers its own instance, so
 * one broadcast can close many screens at once. Code 1 logs out through StringUtils when a user is
 * present, or otherwise ends the app. Codes 2 to 9 each finish one activity type, with 6 finishing
 * all but the game's activity, and 10 finishes three listed types. exitApp shows the home screen
 * and ends the process.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.xy.common.xysdk.util.StringUtils;

public class ActivityControlReceiver extends BroadcastReceiver {
    public Activity activity;

    public ActivityControlReceiver(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which matches no branch, so such a broadcast is ignored.
        int type = intent.getIntExtra(BaseControlActivity.CONTROL_CLOSE_ALL, 0);
        if (type == 1) {
            if (XYLoginCenter.getUser() != null) {
                // The logout call receives this activity, the id and token from
                // XYSdkPresenter.userInfo, and TRUE; what happens afterwards is decided inside
                // StringUtils.
                StringUtils.gameonlineout(activity, "0", XYSdkPresenter.userInfo.id
                        , XYSdkPresenter.userInfo.token, Boolean.TRUE);
            } else {
                // finishAffinity closes the task's other activities before System.exit ends the
                // process.
                activity.finish();
                activity.finishAffinity();
                System.exit(0);
            }

        } else if (type == 2 && activity instanceof XYLoginThemeActivity ||
                type == 3 && activity instanceof XYChangeAccountActivity
                || type == 4 && activity instanceof XYAccountManagementActivity ||
                type == 5 && activity instanceof XYDynamicPaswActivity ||
                // Type 6 closes every activity except the game's own
                type == 6 && activity != StringUtils.gameActivity ||
                type == 7 && activity instanceof XYAutoLoginActivity ||
                type == 8 && activity instanceof XYEmptyActivity ||
                type == 9 && activity instanceof XYUserCenterActivity) {
            activity.finish();
        } else if (type == 10) {
            if (activity instanceof XYChangeAccountActivity || activity instanceof XYAutoLoginActivity || activity instanceof XYForgetPWActivity) {
                activity.finish();
            }
        }
    }

    public static void exitApp(Context context) {
        int currentVersion = Build.VERSION.SDK_INT;
        // ECLAIR_MR1 is API level 7, so on every later level the home screen is brought forward
        // before the process exits; only older levels go through ActivityManager instead.
        if (currentVersion > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMain);
            System.exit(0);
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(context.getPackageName());
        }

    }
}
