/*
 * Explains one permission group chosen by the "type" extra, 1 for phone state and 2 for storage,
 * and on API 23 and above requests it at once with code 12498. onRequestPermissionsResult forwards
 * the result to AccountSyncUtils and records a tracker entry or the storage write time. It then
 * re-checks the key permission and reports onSuccess or onFailure through PermissionHelper's
 * shared callback before finishing.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.util.AccountSyncUtils;
import com.xy.common.xysdk.util.PermissionHelper;
import com.xy.common.xysdk.util.PermissionTracker;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;

public class RequestWithExplainActivity extends BaseControlActivity {

    public ImageView iconView;
    public TextView titleView, contentView;
    /**
     * For any other type, or below API 23, no request is made, so onRequestPermissionsResult never
     * runs and nothing in this class finishes the screen.
     */
    public int requestType = 0;

    // 存储权限请求
    public final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "layout", "activity_request_with_explain"));
        try {
            requestType = getIntent().getIntExtra("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        iconView = findViewById(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "id", "iv_shebei"));
        titleView = findViewById(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "id", "tv_title_request"));
        contentView = findViewById(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "id", "tv_content_request"));
        RelativeLayout contentLayout = findViewById(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "id", "ll_content_request"));

        if (requestType == 1) {
            titleView.setText("设备权限");
            contentView.setText(getString(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "string", "xyyou2_permission_phone")));
            iconView.setImageResource(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "drawable", "xyyou3_shebei"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 12498);
            }
        } else if (requestType == 2) {
            titleView.setText("存储权限");

            contentView.setText(getString(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "string", "xyyou2_permission_storage")));

            iconView.setImageResource(ResourceUtils.getIdentifier(RequestWithExplainActivity.this, "drawable", "xyyou3_save"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both storage permissions are requested, but the outcome is judged on write
                // access alone.
                requestPermissions(storagePermissions, 12498);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted = false;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded for every type and request code before this class reads the result.
        AccountSyncUtils.handlePermissionResult(this, requestCode, permissions, grantResults);

        if (requestType == 1) {
            // Granted is read back from PermissionHelper rather than from grantResults.
            granted = PermissionHelper.getInstance().isGranted(this, Manifest.permission.READ_PHONE_STATE);
            PermissionTracker.getInstance().record(this);
        } else if (requestType == 2) {
            granted = PermissionHelper.getInstance().isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            PreferenceUtils.setPermissionsWriteTime(this);
        }

        if (granted) {
            // The callback may be null, in which case the result is dropped; either way the
            // activity finishes.
            if (PermissionHelper.getInstance().callback != null) {
                PermissionHelper.getInstance().callback.onSuccess("granted");
            }
        } else {
            if (PermissionHelper.getInstance().callback != null) {
                PermissionHelper.getInstance().callback.onFailure(-1, "denied");
            }
        }
        this.finish();
    }
}
