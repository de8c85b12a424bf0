/*
 * Shows the update-tip web page in a WebView. onCreate binds the views and reads the url extra,
 * then initDatas configures the settings, loads the page and wires the back button through
 * setListeners.
 */
package com.xy.common.xysdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xy.common.xysdk.util.ResourceUtils;

public class DownloadUpTipWebActivity extends BaseControlActivity {
    public WebView webView;
    public ImageView backButton;
    public String url;
    @Override
    public void initDatas() {
        // All settings are applied before loadUrl, so the first page load already uses them.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false); //设置为false为可自动播放音频、多媒体
        settings.setBlockNetworkImage(false); //解决图片不显示
        // setMixedContentMode exists only from Lollipop on, which is why it sits behind the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.loadUrl(url);
        setListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_activity_updatetip"));
        webView = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_useragreementprivacy_webview"));
        backButton = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_useragreementprivacy_back"));
        url = getIntent().getStringExtra("url");
        initDatas();
    }

    /**
     * Returning true for the back key consumes it, so only the on-screen back button calls
     * finish(). Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
