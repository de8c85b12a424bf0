/*
 * Builds the agreement dialog from the wz_dialog_agreement layout, which is looked up by name at
 * runtime.
 */
package com.xy.common.xysdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 首次启动的隐私同意弹窗：协议文本（wz_agreement_content）与“不同意”“同意”两个按钮，
 * 内容和点击由 AgreementActivity 设置；必须点按钮作答，不能点外部或返回键关闭。
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getId(context, "layout", "wz_dialog_agreement"));
        setCancelable(false);
    }
}
