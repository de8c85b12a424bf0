/*
 * Asks whether to download the authenticator app. The positive button only requests StringUtils'
 * read-storage permissions with the install-storage request code. The download itself starts from
 * the activity's permission result. The negative button has no listener, so it only dismisses the
 * dialog.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 令牌 APP 未安装时的提示。确认后申请存储权限，授权结果回到 XYHelpActivity.onRequestPermissionsResult 开始下载
 */
public class InstallPromptDialog extends AlertDialog {
    public InstallPromptDialog(final Activity activity) {
        super(activity);
        setTitle("温馨提示");
        setMessage("您还没有安装令牌APP，是否立即下载安装？");
        setButton(BUTTON_POSITIVE, "立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity must handle this request code in its permission result, or the
                // download never starts.
                ActivityCompat.requestPermissions(activity, StringUtils.permissionsREAD, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
