/*
 * Singleton that stores the caller's callback in a public field before any request that has to
 * wait for a result. A new request therefore replaces a callback that is still pending.
 * Permissions that are already granted never touch the field.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.xy.common.xysdk.Interface.AccountQueryCallback;
import com.xy.common.xysdk.ui.PermissionAlertDialogActivity;
import com.xy.common.xysdk.ui.RequestWithExplainActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;

/**
 * 运行时权限请求。已授予时直接回调成功；电话、存储权限在 XYSdkPresenter.isPermissionExplain 时
 * 经说明页 RequestWithExplainActivity 请求，由它回调 callback；其它情况直接向系统请求，
 * 结果交给该 Activity 的 onRequestPermissionsResult。
 */
public class PermissionHelper {
    private static final PermissionHelper instance = new PermissionHelper();

    /** 等待说明页结果的回调 */
    public AccountQueryCallback callback;

    public static PermissionHelper getInstance() {
        return instance;
    }

    public boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(Activity activity, String permission, int requestCode, AccountQueryCallback cb) {
        if (isGranted(activity, permission)) {
            // Already granted: cb receives "granted" immediately.
            cb.onSuccess("granted");
            return;
        }
        callback = cb;
        // Type 1 marks phone state, type 2 either storage permission, and 0 anything else; only
        // nonzero types can use the explanation screen.
        int type = 0;
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            type = 1;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            type = 2;
        }
        if (XYSdkPresenter.isPermissionExplain && type != 0) {
            activity.startActivity(new Intent(activity, RequestWithExplainActivity.class).putExtra("type", type));
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public void requestPermission(Activity activity, String permission, int requestCode, AccountQueryCallback cb) {
        request(activity, permission, requestCode, cb);
    }

    /** 存储权限被拒绝：提示页可转到应用设置 */
    public void handlePermissionDenied(Activity activity) {
        activity.startActivity(new Intent(activity, PermissionAlertDialogActivity.class));
    }
}
