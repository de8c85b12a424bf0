/*
 * Presents the permission explanation screen before the user agreement flow goes on, saving the
 * player's choice and reporting it through the static StringUtils.xy2UserAgreementCallback.
 * onCreate inflates the layout, tints the two divider views with XYTheme.mainColor and calls
 * bindClickListeners. Agree and disagree both store a boolean with PreferenceUtils.setXYPermission
 * and then call callback.success(). The phone and storage entries open a small AlertDialog that
 * explains that permission. The back key is consumed, so the screen can only be left through agree
 * or disagree.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.PermissionTracker;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class XYPermissionActivity extends BaseControlActivity {
    public TextView agreeButton;
    public TextView disagreeButton;
    public TextView storageButton;
    public TextView phoneButton;
    public View lineOne;
    public View lineTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(XYPermissionActivity.this, "layout", "xyyou_activity_permission_specification"));
        TextView titleView = findViewById(ResourceUtils.getResId(XYPermissionActivity.this, "id", "xyyou_tv_permission_title"));
        this.agreeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_permission_agree"));
        this.disagreeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_permission_disagree"));
        this.storageButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_permission_storage"));
        this.phoneButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_permission_phone"));
        this.lineOne = findViewById(ResourceUtils.getResId(this, "id", "line_one"));
        this.lineTwo = findViewById(ResourceUtils.getResId(this, "id", "line_two"));
        // Both dividers get a plain drawable in the theme's main colour with a 0.0F radius, so
        // their corners are square.
        this.lineOne.setBackground(ViewStyleUtils.createColorDrawable(this, XYTheme.mainColor, 0.0F));
        this.lineTwo.setBackground(ViewStyleUtils.createColorDrawable(this, XYTheme.mainColor, 0.0F));

        bindClickListeners();
    }

    // Consumes the back key so a choice has to be made
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    public void bindClickListeners() {
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The choice is saved before the callback check, so it persists even when no
                // callback is registered.
                PreferenceUtils.setXYPermission(XYPermissionActivity.this, true);
                XY2UserAgreementCallback callback = StringUtils.xy2UserAgreementCallback;
                // With no callback registered the click returns here, and this activity stays on
                // screen because finish() is never reached.
                if (callback == null) {
                    return;
                }
                callback.success();
                XYPermissionActivity.this.finish();
            }
        });
        this.disagreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The request settings are cleared before the choice is stored; the third argument
                // passes the presenter's current isPermissionExplain value through unchanged.
                XYSdk.setRequestPermission(false, false, XYSdkPresenter.isPermissionExplain);
                PreferenceUtils.setXYPermission(XYPermissionActivity.this, false);
                XY2UserAgreementCallback callback = StringUtils.xy2UserAgreementCallback;
                // This early return also skips recordDenied, the write time and finish(), so a
                // denial is tracked only when a callback exists.
                if (callback == null) {
                    return;
                }
                // The callback gets success() on disagree as well as on agree, so it cannot tell
                // the two apart; the choice can only be read back from the stored preference.
                callback.success();
                PermissionTracker.getInstance().recordDenied(XYPermissionActivity.this);
                PreferenceUtils.setPermissionsWriteTime(XYPermissionActivity.this);
                XYPermissionActivity.this.finish();
            }
        });
        this.phoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Type 1 selects the phone text in showPermissionDialog; the storage entry below
                // passes 2, which falls to the storage text.
                showPermissionDialogFor(XYPermissionActivity.this, 1);
            }
        });
        this.storageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPermissionDialogFor(XYPermissionActivity.this, 2);
            }
        });
    }

    /**
     * Static entry point that forwards to the private instance method, so the anonymous listeners
     * can open the dialog through the activity they belong to.
     */
    public static void showPermissionDialogFor(final XYPermissionActivity activity, int type) {
        activity.showPermissionDialog(type);
    }

    // Explains the phone permission for 1, the storage permission otherwise
    private void showPermissionDialog(int type) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView, so the custom layout replaces the content the
        // AlertDialog puts in place when it is first shown; the views are then looked up through
        // the dialog's window.
        dialog.show();
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_permission"));
        TextView messageView = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_dialogpermission"));
        Button knownButton = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_alreadyknow"));
        // Only type 1 selects the phone string; any other value, such as 2, shows the storage
        // string.
        messageView.setText(getString(ResourceUtils.getResId(this, "string", type == 1 ? "xyyou2_permission_phone" : "xyyou2_permission_storage")));
        knownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
