/*
 * Runtime-permission helper for Android activities. requestPermissions records a listener and asks
 * the system for permissions only when some are not yet granted. The activity's permission results
 * then have to reach onRequestPermissionsResult, which uses the request code to decide whether to
 * report completion, report the denials, or explain them. The explanation path,
 * showPermissionRationale, shows either a dialog that asks again or one that opens the app's
 * settings page, both built by createPermissionDialog. The single resultListener field is shared
 * by every request, so a later requestPermissions call replaces the listener of an earlier one
 * still awaiting its result. Below Android 6.0 permissions are treated as granted.
 */
package com.xy.common.xysdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager
{
    /**
     * Filled lazily by getInstance. The instance carries resultListener from requestPermissions to
     * onRequestPermissionsResult, so both must be called on the same object.
     */
    public static PermissionManager instance = null;

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * Returns true only when every listed permission is granted; it logs each denied one but
     * returns just the boolean. With no permissions passed, the loop does nothing and the result
     * is true. Before API 23 permissions are granted at install time, so it returns true at once.
     */
    public boolean checkPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            return true;
        }
        //创建一个deniedList，逐个判断哪些权限未授予，未授予的权限存储到deniedList中
        List<String> deniedList = new ArrayList<>();
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager
                    .PERMISSION_GRANTED) {
                Log.d("=拒绝权限=", permissions[i]);
                //添加还未授予的权限到deniedList中
                deniedList.add(permissions[i]);
            }
        }
        if (deniedList.size() != 0) {//有权限没有通过
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the permissions still not granted, in input order, or an empty list when all are
     * granted. Before API 23 it returns null instead of a list, so callers must check for null;
     * requestPermissions treats null as nothing to request.
     */
    public static List<String> filterDeniedPermissions(Context context, String[] permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> deniedList = new ArrayList<String>();
            for (String permission : permissions)
            {
                // Context.checkSelfPermission exists only from API 23, which is why this call sits
                // inside the version check.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                {
                    deniedList.add(permission);
                }
            }
            return deniedList;
        }
        return null;
    }

    /**
     * Receives the button choice from createPermissionDialog: onPositive for the confirm button,
     * cancel for the negative one.
     */
    public interface PermissionDialogCallback
    {
        void onPositive();
        void cancel();
    }

    /**
     * Opens the system app-details screen for this package so the user can grant permissions by
     * hand. The outcome comes back through the activity's onActivityResult with requestCode, not
     * through onRequestPermissionsResult.
     */
    public final void openAppSettings(Activity activity, final int requestCode)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a non-cancelable alert, so back presses and outside touches can't close it and the
     * user must press a button. Each button runs the callback first and then dismisses the dialog.
     * The dialog is only created here; callers must call show.
     */
    public Dialog createPermissionDialog(Context context, String title, String message, String negative, String positive,
                                         final PermissionDialogCallback callback)
    {
        return new AlertDialog.Builder(context).setTitle(title).setCancelable(false).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callback.onPositive();
                        dialog.dismiss();
                    }
                }).setNegativeButton(negative, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callback.cancel();
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Shows at most one explanation dialog for a list of denied permissions. It walks the list,
     * acts on the first permission that is storage, phone state, record audio or accounts, and
     * stops at the break; other permissions are skipped. shouldShowRequestPermissionRationale
     * picks the dialog: true gives one that requests again, false (for example after the user
     * chose not to be asked again) gives one that opens app settings. A null or empty list does
     * nothing.
     */
    public void showPermissionRationale(final Activity context, final int requestCode, List<String> permissions)
    {
        if (permissions == null || permissions.size() <= 0) return;
        // When the user confirms, every denied permission is requested again, not just the one
        // that chose the dialog.
        final String[] permissionArray = permissions.toArray(new String[permissions.size()]);
        for (String permission : permissions)
        {
            if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission))
                {
                    final Dialog dialog = createPermissionDialog(context, "申请权限",
                            "APP需要存储权限存放APP相关资源，授权后才能正常运行APP", null, "确定",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    ActivityCompat.requestPermissions(context, permissionArray, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                    // Storage is treated as required: refusing finishes the
                                    // activity, in both kinds of dialog.
                                    context.finish();
                                }
                            });
                    dialog.show();
                }
                else
                {
                    Dialog dialog = createPermissionDialog(context, "存储权限不可用", "请开启存储权限", "取消", "立即开启",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    openAppSettings(context, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                    context.finish();
                                }
                            });
                    dialog.show();
                }
                break;
            }
            else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE))
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission))
                {
                    Dialog dialog = createPermissionDialog(context, "申请权限", "需要设备信息权限标识您的身份", "取消", "确定",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    ActivityCompat.requestPermissions(context, permissionArray, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                    // Refusing the phone-state request ends the activity only for
                                    // request code 5. For codes 3 and 7 the dialog just closes and
                                    // the listener is not told.
                                    if (5 == requestCode)
                                    {
                                        context.finish();
                                    }
                                }
                            });
                    dialog.show();
                }
                else
                {
                    // The settings-route dialogs for phone state, audio and accounts have an empty
                    // cancel, so refusing leaves the activity running and resultListener uncalled.
                    Dialog dialog = createPermissionDialog(context, "获取设备信息权限不可用", "请开启设备信息权限", "取消", "立即开启",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    openAppSettings(context, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                }
                            });
                    dialog.show();
                }
                break;
            }
            else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO))
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission))
                {
                    Dialog dialog = createPermissionDialog(context, "申请权限", "需要开启录音权限才能使用该功能", "取消", "确定",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    ActivityCompat.requestPermissions(context, permissionArray, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                }
                            });
                    dialog.show();
                }
                else
                {
                    Dialog dialog = createPermissionDialog(context, "录音权限不可用", "请开启录音权限", "取消", "立即开启",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    openAppSettings(context, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                }
                            });
                    dialog.show();
                }
                break;
            }
            else if (permission.equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS))
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission))
                {
                    Dialog dialog = createPermissionDialog(context, "申请权限", "需要开启获取账号权限", "取消", "确定",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    ActivityCompat.requestPermissions(context, permissionArray, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                }
                            });
                    dialog.show();
                }
                else
                {
                    Dialog dialog = createPermissionDialog(context, "获取账号权限不可用", "请开启获取账号权限", "取消", "立即开启",
                            new PermissionDialogCallback()
                            {
                                @Override
                                public void onPositive()
                                {
                                    openAppSettings(context, requestCode);
                                }

                                @Override
                                public void cancel()
                                {
                                }
                            });
                    dialog.show();
                }
                break;
            }
        }
    }

    /**
     * Set by requestPermissions and read when results arrive; null until the first request.
     */
    public PermissionResultListener resultListener;
    /**
     * Must receive the activity's own permission results. An empty permissions array, which the
     * system delivers when a request is interrupted, is ignored. grantResults is not read; the
     * granted state is checked again through filterDeniedPermissions.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        if (permissions.length > 0)
        {
            List<String> deniedList = filterDeniedPermissions(context, permissions);

            switch (requestCode)
            {
                // Codes 1, 2 and 4 report completion even if some permissions were refused,
                // leaving the listener to cope without them.
                case 1:
                case 2:
                case 4:{
                    if (resultListener != null)
                        resultListener.onComplete();
                    break;
                }
                // Codes 3, 5 and 7 answer a refusal with showPermissionRationale, which may ask
                // again with the same code and so bring the result back here. onComplete is called
                // only once nothing is denied.
                case 3:
                case 5:
                case 7:{
                    if (deniedList.size() > 0)
                    {
                        showPermissionRationale(context, requestCode, deniedList);
                    }
                    else
                    {
                        // 已权限，请求成功
                        if (resultListener != null)
                            resultListener.onComplete();
                    }
                    break;
                }
                // Code 8 hands the denied list to onDenied instead of explaining it. For example,
                // asking for storage and record audio with only audio refused calls onDenied with
                // a one-item list holding the audio permission.
                case 8:{
                    if (deniedList.size() > 0)
                    {
                        if (resultListener != null)
                            resultListener.onDenied(deniedList);
                    }
                    else
                    {
                        // 已权限，请求成功
                        if (resultListener != null)
                            resultListener.onComplete();
                    }
                    break;
                }
                // Any other code is only logged, and the listener is never called.
                default:{
                    Log.d("=未知权限请求码，不予处理=", "" + requestCode);
                    break;
                }
            }
        }
    }

    /**
     * Saves the listener, then asks the system only when something is still denied; otherwise it
     * calls onComplete right away without any system dialog. The full permissions array, not just
     * the denied ones, goes to the system. Below API 23 filterDeniedPermissions returns null, and
     * that also counts as all granted.
     */
    public void requestPermissions(final Activity context, final String[] permissions, final int requestCode, @NonNull PermissionResultListener listener)
    {
        resultListener = listener;
        List<String> deniedList = filterDeniedPermissions(context, permissions);
        if (deniedList != null && deniedList.size() > 0)
        {
            // Request code 3 first shows a microphone explanation dialog and asks the system only
            // after the user confirms. Cancelling closes it and the listener hears nothing.
            if(3 == requestCode)
            {
                Dialog dialog = createPermissionDialog(context, "还未授权麦克风权限", "麦克风权限可用于游戏语音沟通、语音内容发布、是否前往设置",
                        "取消", "确认", new PermissionDialogCallback()
                        {
                            @Override
                            public void onPositive()
                            {
                                ActivityCompat.requestPermissions(context, permissions, requestCode);
                            }

                            @Override
                            public void cancel()
                            {
                            }
                        });
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(context, permissions, requestCode);
            }
        }
        else {
            resultListener.onComplete();
        }
    }
}
