/*
 * Shows a web page in a WebView and exposes a JavaScript bridge named "JS" to it. The page can
 * show a toast or call appDownload. appDownload launches the token app when it is installed and
 * otherwise shows an install prompt, and records a click event either way. A permission result
 * triggers an APK download that reuses one ApkUpdater across calls.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ApkUpdater;
import com.xy.common.xysdk.InstallPromptDialog;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.AppLauncher;
import com.xy.common.xysdk.util.ResourceUtils;

public class XYHelpActivity extends BaseControlActivity {
    public String extraId;
    public WebView webView;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyhelp"));

        TextView titleView = findViewById(ResourceUtils.getResId(XYHelpActivity.this, "id", "xyyou_tv_title"));
        backButton = findViewById(ResourceUtils.getResId(XYHelpActivity.this, "id", "iv_query_back"));
        webView = findViewById(ResourceUtils.getResId(XYHelpActivity.this, "id", "wb_app_download"));
        // initDatas runs after the views are found, because initWebView and setListeners use
        // webView and backButton.
        initDatas();
    }

    /**
     * Called from the page through JsBridge.appDownload.
     */
    public void startAppDownload() {
        if (AppLauncher.getInstance().isAppInstalled(XYHelpActivity.this, "com.xy.mobiletoken")) {
            AppLauncher.getInstance().launchApp(XYHelpActivity.this, "com.xy.mobiletoken");
            // This click event is tagged "CodeClick" and is sent only when the app is already
            // installed.
            StringUtils.openisclick(XYHelpActivity.this, "1", XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.id, "CodeClick", "1");
        } else {
            //跳转下载
            new InstallPromptDialog(this).show();
        }
        // This runs after either branch, so an installed launch records two events: the one above
        // and this one tagged with extraId. The uid is empty when no user info or id is present.
        try {
            String uid = "";
            if (XYSdkPresenter.userInfo != null && XYSdkPresenter.userInfo.id != null) {
                uid = XYSdkPresenter.userInfo.id;
                StringUtils.openisclick(XYHelpActivity.this, "1", uid, extraId, "1");

            } else {
                StringUtils.openisclick(XYHelpActivity.this, "1", "", extraId, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ApkUpdater downloader;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The download starts only once the read permissions are no longer missing; otherwise a
        // failure toast is shown.
        if (!StringUtils.lacksPermissions(this, StringUtils.permissionsREAD)) {
            // The downloader is created on first use and then reused, so repeated permission
            // results restart the same ApkUpdater.
            if (downloader == null) {
                downloader = new ApkUpdater(this, StringUtils.downloadUrl,
                        "Demo游戏会员", "", StringUtils.fileMd5);
            }
            downloader.startDownload();
        } else {
            ToastUtils.show(this, "授权失败", 2);
        }
    }

    private void initWebView() {
        //获取WebSettings
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);

        /**
         * 设置缓存
         */
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持本地缓存，两者都使用
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getFilesDir().getAbsolutePath() + "qqqq");
        // JavaScript must be on for the page to call the JS bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        //加上这一行，可以执行localStorage等本地存储操作
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //设置 Application Caches 缓存目录
        webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath());
        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //注入JS接口，名为JS
        webView.addJavascriptInterface(new JsBridge(this, webView), "JS");
        webView.setWebChromeClient(new HelpChromeClient());
        webView.loadUrl("https://token.gamesdk.example/Lpage/index.html");
    }

    /**
     * 初始化数据并加载页面
     */
    @Override
    public void initDatas() {
        // This is null when the launching intent carries no such extra, and it is then passed
        // as-is to the click report.
        extraId = getIntent().getStringExtra("10001");
        initWebView();
        setListeners();
    }


    /**
     * 设置各种监听事件
     */
    @Override
    public void setListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public class HelpChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }
    }

    public class JsBridge {
        public JsBridge(Activity activity, WebView webView) {
        }

        @JavascriptInterface
        public void iosToast() {
            ToastUtils.show(XYHelpActivity.this, "当前为安卓设备，请选择【安卓下载】", 1);
        }

        @JavascriptInterface
        public void appDownload() {
            startAppDownload();
        }

    }
}
