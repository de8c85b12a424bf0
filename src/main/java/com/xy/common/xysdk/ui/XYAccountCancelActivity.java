/*
 * Shows the account cancellation page in a WebView and closes or logs out according to what the
 * page reports back. onCreate binds the views, builds cancelUrl from the settings and the
 * logged-in user, then calls initWebView. initWebView configures the settings, registers JsBridge
 * under the name JS and sets the file chooser client before loading the URL. The page ends the
 * flow by calling cancelFun, which only finishes this screen, or completeFun, which broadcasts
 * close requests, finishes and logs out.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

/**
 * Description:账号注销
 */
public class XYAccountCancelActivity extends BaseControlActivity {

    public WebView webView;
    public TextView titleView;
    public ImageView closeButton;
    public String cancelUrl;
    /**
     * Pending upload callbacks stored by chromeClient: filePathCallback for the single-Uri
     * openFileChooser forms, filePathCallbacks for onShowFileChooser.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;


    // 仅创建，未设置给WebView
    {
        new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书错误时取消加载
            }
        };
    }


    /**
     * Keeps the chooser callback that WebView hands over. Returning true from onShowFileChooser
     * tells WebView the app has taken over that callback, so the upload stays pending until it is
     * invoked.
     */
    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            filePathCallbacks = filePathCallback;
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMessage) {
            filePathCallback = uploadMessage;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            filePathCallback = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            filePathCallback = valueCallback;
        }
    };

    /**
     * Must run after webView is found and cancelUrl is set, because it loads cancelUrl at its end;
     * all settings are applied first so the page loads with them.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // 设置默认编码为utf-8
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        if (StringUtils.isNetworkAvailable(XYAccountCancelActivity.this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); //根据cache-control获取数据。
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //无网络时优先使用缓存
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        // 1024 * 1024 * 8 bytes is 8 MiB.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);

        // 设置webview支持javascript
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setAllowFileAccessFromFileURLs(false);       //不让JS获取到其他文件的操作权限，即同源策略
        settings.setAllowUniversalAccessFromFileURLs(false);  //不允许通过file url加载的Javascript读取其他的本地文件，即同源策略
        // This path does not last: configureCache runs later in this method and points the app
        // cache at getCacheDir instead.
        settings.setAppCachePath(this.getFilesDir().getAbsolutePath());

        //通过判断DisplayMetrics的值指定WebView缩放级别
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // densityDpi values 120, 160 and 240 are the low, medium and high density buckets of
        // DisplayMetrics; any other density keeps WebView's default zoom.
        int density = metrics.densityDpi;

        if (density == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        configureCache(settings, this);
        configureWindows(settings);

        // Page script reaches the bridge as window.JS, e.g. JS.completeFun(); its methods are
        // called on a WebView thread, not the UI thread.
        webView.addJavascriptInterface(new JsBridge(this, webView), "JS");
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(cancelUrl);
    }

    /**
     * Keeps navigation in this one WebView while still letting script call window.open without a
     * user gesture.
     */
    public void configureWindows(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Uses the Activity only for its cache directory; the three flags repeat ones initWebView has
     * already set.
     */
    public void configureCache(WebSettings settings, Activity activity) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo("onActivityResult");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);

        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The layout and view ids are resolved at run time from type and name strings, so the
        // layout must contain views with the names used below.
        setContentView(ResourceUtils.getIdentifier(XYAccountCancelActivity.this, "layout", "xyyou_activity_server"));

        webView = (WebView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_wv_webview"));
        titleView = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_servertitle"));


        RelativeLayout.LayoutParams relativeParamsWebView = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        closeButton = (ImageView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "iv_serverquery_back"));
        closeButton.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou3_new_cloes.png"));
        titleView.setText("账号注销申请");


        // Clears the webView field and finishes; this button only closes the screen and never logs
        // out.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView = null;
                }
                finish();
            }
        });

        // cancelUrl is built only when cancellation is enabled and the settings carry a
        // cancellation URL; otherwise it stays null when initWebView loads it. userInfo is read
        // without a null check, so a user must be logged in. Example: base B, gid 7, uid 42, token
        // t gives B?&gid=7&uid=42&token=t.
        if (StringUtils.isAccountCancel && XYSdkPresenter.getSettings(this) != null && XYSdkPresenter.getSettings(this).cancel_account_url != null) {
            cancelUrl = XYSdkPresenter.getSettings(this).cancel_account_url + "?" + "&gid=" + XYSdkPresenter.gameId + "&uid=" + XYSdkPresenter.userInfo.id + "&token=" + XYSdkPresenter.userInfo.token;
        }
        initWebView();

    }

    //创建js和java的交互类
    public class JsBridge {
        /**
         * The arguments are not stored; both methods act through the enclosing activity.
         */
        public JsBridge(Activity activity, WebView webView) {

        }

        /**
         * Called by the page to back out: finishes only this screen and leaves the session as it
         * is.
         */
        @JavascriptInterface
        public void cancelFun() {
            Log.e("====", "取消关闭界面");
            finish();
        }

        @JavascriptInterface
        public void completeFun() {
            // Interface calls arrive off the UI thread, so the work is posted to it. Order:
            // loginType is set, two activity_control broadcasts go out with close_all 4 and then
            // 9, this screen finishes, and only then is logout called with this activity as
            // context.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.e("====", "确认关闭界面");
                    StringUtils.loginType = 1;
                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 4);
                    sendBroadcast(intent);
                    Intent closeall = new Intent("activity_control");
                    closeall.putExtra("close_all", 9);
                    sendBroadcast(closeall);
                    finish();
                    XYLoginCenter.instance().logout(XYAccountCancelActivity.this);
                }
            });
        }

    }
}
