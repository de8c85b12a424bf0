/*
 * Shows a themed alert that Back cannot dismiss. onClick is its only exit: it opens the app's
 * system settings page when write-external-storage is still not granted, then finishes. onCreate
 * switches to sticky immersive mode with the navigation bar hidden, binds the title, content and
 * button views by resource name, then styles them from XYTheme. The background image and title
 * panel colour depend on the channel list and on whether the device is a tablet.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

@SuppressLint("NewApi")
public class PermissionAlertDialogActivity extends BaseControlActivity {

    public TextView titleView, contentView;
    public Button confirmButton;
    public LinearLayout titleBackground, titleLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(ResourceUtils.getIdentifier(PermissionAlertDialogActivity.this, "layout", "xyyou_tips_dialog"));

        titleBackground = findViewById(ResourceUtils.getIdentifier(PermissionAlertDialogActivity.this, "id", "xyyou_permissionalerttitl_bg"));
        titleLayout = findViewById(ResourceUtils.getIdentifier(PermissionAlertDialogActivity.this, "id", "xyyou_lly_permissionalerttitl"));
        titleView = findViewById(ResourceUtils.getIdentifier(PermissionAlertDialogActivity.this, "id", "tv_dialog_title"));
        contentView = findViewById(ResourceUtils.getIdentifier(PermissionAlertDialogActivity.this, "id", "tv_dialog_content"));
        confirmButton = findViewById(ResourceUtils.getIdentifier(PermissionAlertDialogActivity.this, "id", "btn_confirm"));

        // Example: on channel "liuyan" a phone gets an empty image name with theme sizes and
        // background colour. A tablet gets the image at a fixed 450 by 370 with a transparent
        // title panel. Any other channel gets the image with theme sizes and colour.
        String bgImage = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig.channels.contains("liuyan") && !DeviceUtils.isTablet(PermissionAlertDialogActivity.this)) {
            bgImage = "";
        }

        if (ChannelConfig.channels.contains("liuyan") && DeviceUtils.isTablet(PermissionAlertDialogActivity.this)) {
            ViewStyleUtils.setBackgroundImage(PermissionAlertDialogActivity.this, titleBackground, 450, 370, bgImage);
            titleLayout.setBackground(ViewStyleUtils.createBackground(PermissionAlertDialogActivity.this, titleLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(PermissionAlertDialogActivity.this, titleBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgImage);
            titleLayout.setBackground(ViewStyleUtils.createBackground(PermissionAlertDialogActivity.this, titleLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // Title and content use fixed sizes 15 and 13 with the theme's primary and secondary
        // colours, while the button takes all its metrics from XYTheme.
        ViewStyleUtils.setTextStyle(titleView, 15, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(contentView, 13, XYTheme.secondaryColor);

        confirmButton.setBackground(ViewStyleUtils.createBackground(PermissionAlertDialogActivity.this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
    }

    public void onClick(View view) {
        // Below API 23 permissions are granted at install, so the method only finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                // NEW_TASK lets the settings screen start in its own task; this activity still
                // finishes right after.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * 点击返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the dialog closes only through onClick; other keys return false
        // without the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
