/*
 * Shows one of two fixed texts from string resources, chosen by the intent's code extra, with a
 * back control that closes the page.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 协议文本页：extra code "2" 显示防沉迷通知（实名表单里的链接），其他显示隐私协议。
 */
public class XYUserAgreementPrivacyActivity extends BaseControlActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "layout", "xyyou_activity_useragreementprivacy"));
        // Only the exact string "2" selects the notice title and content; a missing extra or any
        // other value shows the privacy texts.
        boolean notice = "2".equals(getIntent().getStringExtra("code"));
        ((TextView) findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_privacy_title")))
                .setText(ResourceUtils.getId(this, "string", notice ? "xyyou_notice_title" : "xyyou_privacy_title"));
        ((TextView) findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_privacy_content")))
                .setText(ResourceUtils.getId(this, "string", notice ? "xyyou_notice_content" : "xyyou_privacy_content"));
        findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_privacy_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
