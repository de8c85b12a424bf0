/*
 * Shows a fixed notice dialog that asks the player for device and storage permissions, and blocks
 * the back key so one of its two buttons has to be used. onCreate inflates the layout, styles part
 * of the notice text through ClickSpanHelper and then wires the buttons. Both buttons finish this
 * activity and then call XYSdkPresenter.requestPermissions on StringUtils.gameActivity. Disagree
 * first clears the two static request flags and records the refusal and its time.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.PermissionTracker;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.widget.ClickSpanHelper;

public class XYPermisonActivity extends BaseControlActivity {
    public TextView dialogText;
    public TextView disagreeButton;
    public TextView agreeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_permission"));
        this.dialogText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_dialogpermission"));
        this.disagreeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_permission_disagree"));
        this.agreeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_permission_agree"));

        String text = "本游戏为玩家提供历史账号查询服务，此功能需获取设备权限和存储权限";

        ClickSpanHelper.setSpannableText(this, this.dialogText, text, false,
                "#333333", 23, 32, 0,
                true,
                23, 32, null);
        setListeners();
    }

    // Consumes the back key so the dialog has to be answered
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every other key returns false without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void setListeners() {
        this.disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These static flags are cleared before requestPermissions runs below, so anything
                // that reads them during that call already sees false.
                XYSdkPresenter.isRequestImeiPermission = false;
                XYSdkPresenter.isRequestWriteStoragePermission = false;
                // The denial is recorded and the time is written before finish(), so both are
                // stored even though the activity is closing.
                PermissionTracker.getInstance().recordDenied(XYPermisonActivity.this);
                PreferenceUtils.setPermissionsWriteTime(XYPermisonActivity.this);
                XYPermisonActivity.this.finish();
                // The request targets StringUtils.gameActivity rather than this activity, which
                // has just been finished.
                XYSdkPresenter.requestPermissions(StringUtils.gameActivity);
                Log.e("xysdk", "disagree onClick");
            }
        });
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing changes no flags and stores nothing; it only closes the dialog and asks
                // the game activity for the permissions.
                XYPermisonActivity.this.finish();
                XYSdkPresenter.requestPermissions(StringUtils.gameActivity);
                Log.e("xysdk", "agree onClick");
            }
        });
    }
}
