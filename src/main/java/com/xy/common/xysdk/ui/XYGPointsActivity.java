/*
 * Shows a web page in a full-screen WebView, loading the address passed in the launching Intent's
 * "url" extra. onCreate inflates the layout, finds the WebView and reads the address, then hands
 * off to initWebView. initWebView applies the settings, runs configStorage and configMultiWindow,
 * installs the chrome client and the "JS" bridge, and loads the page last so every setting is in
 * place first. The page can close the activity through the bridge, and onPause and onResume pause
 * and resume the WebView together with its timers.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

public class XYGPointsActivity extends BaseControlActivity {
    public WebView webView;
    public String url;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou2_activity_gpoints"));

        webView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou2_web_Activity"));
        url = getIntent().getStringExtra("url");
        LogUtils.debug("turnNewPage url00000:" + url);

        // Must come after findViewById, since initWebView uses webView straight away.
        initWebView();
    }

    private void initWebView() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);// 网页字体缩放比例
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局
        webSettings.setLoadWithOverviewMode(true); // 充满全屏
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        //设置缓存模式
        if (StringUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //开启DOM storageAPI功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);    //设置允许访问文件数据
        // 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB for the application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setJavaScriptEnabled(true);//启用JavaScript
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // This files-directory path does not last: configStorage later sets the app cache path to
        // the cache directory on the same WebSettings, and the later call wins.
        String cacheDirPath = getFilesDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath); //设置  Application Caches 缓存目录
        //根据dpi设置缩放比例
        //获取手机的密度
        DisplayMetrics metrics = new DisplayMetrics();
        //获取当前屏幕的显示指标
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //将获取的dpi设置给WebSettings
        int densityDpi = metrics.densityDpi;
        // Only low, medium and high densities pick a default zoom; any other density, such as
        // xhdpi, leaves the WebView's default untouched.
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        configStorage(webSettings, this);
        configMultiWindow(webSettings);

        // Page scripts reach the bridge as the global object JS, for example JS.xyclosewebview().
        // It is added before loadUrl so the first page already sees it.
        webView.addJavascriptInterface(new JsBridge(this, webView), "JS");
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);
    }

    // 创建但未设置给WebView的客户端
    {
        new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
            }
        };
    }
    /**
     * Field initializers run when the activity is constructed, before onCreate, so chromeClient
     * already holds this client when initWebView installs it.
     */
    public WebChromeClient chromeClient=new WebChromeClient(){

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                         FileChooserParams fileChooserParams) {
            // Keeps the multi-file callback in uploadMessageArray, replacing any earlier one;
            // returning true tells the WebView the app handles this chooser request.
            uploadMessageArray = valueCallback;
            return true;
        }

        // These overloads carry no @Override; each keeps the single-Uri callback in uploadMessage,
        // so only the latest request's callback is held.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType) {
            uploadMessage = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType,
                                    String capture) {
            uploadMessage = valueCallback;
        }
    };

    public void configMultiWindow(WebSettings settings) {
        // 是否支持打开新窗口
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
    /**
     * Its flags repeat those set in initWebView; the setting it changes is the app cache path,
     * which now points at the activity's cache directory.
     */
    public void configStorage(WebSettings settings, Activity activity) {
        /* 启用 DOM Storage */
        settings.setDomStorageEnabled(true);
        // 启用数据库存储
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        //设置  Application Caches 缓存目录
        settings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
    }
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // pauseTimers acts on the whole process, pausing layout, parsing and JavaScript timers
            // for every WebView. It must stay paired with resumeTimers in onResume, or all
            // WebViews stay frozen.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("onActivityResult");

    }
    public class JsBridge {
        public JsBridge(Activity activity, WebView webview) {
        }

        @JavascriptInterface
        public void xyclosewebview() {
            finish();
        }
    }
}
