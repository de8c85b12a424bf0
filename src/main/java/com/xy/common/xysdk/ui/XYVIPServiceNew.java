/*
 * Full-screen web page that loads XYLoginCenter.instance().vipUrl with JavaScript enabled; the
 * back icon only finishes the activity.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.util.ResourceUtils;

/**
 * VIP 专属客服页，地址来自 XYLoginCenter.getPayUser。
 */
public class XYVIPServiceNew extends BaseControlActivity {
    public WebView webView;
    public ImageView backIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_vipservice"));
        webView = findViewById(ResourceUtils.getResId(this, "id", "xy_web_vipservice"));
        backIcon = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_back_vipservice"));
        backIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_gray_back.png"));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient makes clicked links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(XYLoginCenter.instance().vipUrl);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity ends.
        webView.destroy();
        super.onDestroy();
    }
}
