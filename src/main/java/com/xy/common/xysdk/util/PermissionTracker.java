/*
 * Checks whether the app's manifest requests READ_PHONE_STATE, and stamps in the shared SDK
 * preference file when the phone permission was requested and when the user declined the
 * permission explanation. getInstance returns one eagerly created instance that holds no fields,
 * so all recorded data lives in the preference file under the two public keys.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * 电话权限的声明检查，以及请求、拒绝的时间记录
 */
public class PermissionTracker {
    public static final String KEY_PHONE_REQUEST_TIME = "phonePermissionRequestTime";
    public static final String KEY_DENIED_TIME = "permissionDeniedTime";
    private static final PermissionTracker instance = new PermissionTracker();

    public static PermissionTracker getInstance() {
        return instance;
    }

    /** 清单中声明了 READ_PHONE_STATE */
    public boolean isDeclared(Activity activity) {
        try {
            // GET_PERMISSIONS is what fills requestedPermissions, and the field is null when the
            // manifest requests nothing, hence the null check. The app looks up its own package,
            // so NameNotFoundException is only mapped to false.
            String[] permissions = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permissions != null && Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 记录电话权限请求的时间 */
    public void record(Context context) {
        // Stored as a Long of epoch milliseconds; a later call overwrites the previous stamp.
        SharedPreferencesUtil.setParam(context, KEY_PHONE_REQUEST_TIME, System.currentTimeMillis());
    }

    /** 记录用户拒绝权限说明的时间 */
    public void recordDenied(Context context) {
        SharedPreferencesUtil.setParam(context, KEY_DENIED_TIME, System.currentTimeMillis());
    }
}
