/*
 * Shows a dynamic-password screen. The typed code is sent to codeverify with type 4 and the
 * verifyId of XYSdkPresenter.userInfo. On success the screen closes and the callback copied from
 * StringUtils.codeCallback receives the status, while the close icon reports fail to that callback
 * instead.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * 动态密码验证（showCode 类型 4）：输入令牌 App 上的动态密码，经 account/security 验证，
 * 结果交给 showCode 保存的回调。
 */
public class XYDynamicPaswActivity extends BaseControlActivity {
    public TextView titleText, actionButton;
    public EditText codeEdit;
    public ImageView closeIcon;
    /** 打开本界面的 showCode 保存的回调 */
    public XY2CodeCallback resultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_dynamic_pasw"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_title_dynamic"));
        codeEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_code_dynamic"));
        actionButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_dynamic"));
        closeIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_close_dynamic"));
        // Copied once in onCreate, so a later reassignment of StringUtils.codeCallback does not
        // change where this screen reports.
        resultCallback = StringUtils.codeCallback;
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // Size, colour and corner radius come from the static XYTheme values, which applyTheme may
        // have overwritten from theme.json before this screen opens.
        actionButton.setBackground(ViewStyleUtils.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        closeIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_new_cloes.png"));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a code of only spaces counts as empty and is rejected
                // with a toast before any request is made.
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(XYDynamicPaswActivity.this, "请输入动态密码", 1);
                    return;
                }
                // The fail branch below is empty, so a rejected code leaves the screen open and
                // the user can type again.
                codeverify(4, code, XYSdkPresenter.userInfo.verifyId, new XY2CodeCallback() {
                    @Override
                    public void fail() {
                    }

                    @Override
                    public void success(String status) {
                        // finish runs before the result is delivered, so the caller's success
                        // handler runs while this screen is already closing.
                        finish();
                        if (resultCallback != null) {
                            resultCallback.success(status);
                        }
                    }
                });
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with the close icon is reported to the saved callback as fail, with no
                // status.
                finish();
                if (resultCallback != null) {
                    resultCallback.fail();
                }
            }
        });
    }
}
