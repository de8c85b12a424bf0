/*
 * Hosts a full-screen WebView that loads a customer-service page. onCreate builds that page's
 * query string from static user, game, server and role fields and then calls initWebView, which
 * configures the settings, attaches the two clients and a script bridge, and loads the URL. When
 * the page asks for a file, the WebChromeClient parks the WebView's callback in a static field and
 * launches a picker under REQUEST_CODE. onActivityResult later answers whichever callback is
 * pending and clears it. The back button and onDestroy run the same WebView teardown, and both end
 * by nulling the field so the teardown runs at most once.
 */
package com.xy.common.xysdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.DebugLog;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

public class XYServiceActivity extends BaseControlActivity {

    /**
     * Pending callback for the single-Uri openFileChooser forms. It is static, so it is shared by
     * every instance of this activity; it is set just before the picker starts and cleared once
     * answered.
     */
    public static ValueCallback<Uri> fileChooserCallback;
    /**
     * Pending callback for onShowFileChooser. onActivityResult checks this field first, so when
     * both callbacks are set this one is answered and fileChooserCallback is left untouched.
     */
    public static ValueCallback<Uri[]> fileChooserUrlsCallback;
    public WebView webView;
    public ImageView backButton;
    public String url;

    /**
     * Each override except onReceivedSslError only defers to the base class, so navigation stays
     * inside this WebView.
     */
    public WebViewClient webViewClient = new WebViewClient() {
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
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时取消加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

    };

    public WebChromeClient webChromeClient = new WebChromeClient() {
        //扩展浏览器上传文件
        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileChooserUrlsCallback = filePathCallback;
            startFileChooser(XYServiceActivity.this, fileChooserParams);
            // Returning true takes ownership of filePathCallback, so onReceiveValue must be called
            // later, even with null; onFileChooserResult does this on cancel too.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileChooserCallback = uploadMsg;
            startFileChooser(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            fileChooserCallback = uploadMsg;
            startFileChooser(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            fileChooserCallback = uploadFile;
            startFileChooser(XYServiceActivity.this, null);
        }
    };

    /**
     * Shared by startFileChooser and both result handlers; activity results that arrive with any
     * other request code are ignored.
     */
    private static final int REQUEST_CODE = 12202;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || null == fileChooserUrlsCallback) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && null != intent) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        fileChooserUrlsCallback.onReceiveValue(results);
        // Cleared after delivery so a later result cannot answer a request that has already been
        // answered.
        fileChooserUrlsCallback = null;
    }

    public static
    void startFileChooser(Activity activity, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent = null;
        if (fileChooserParams != null) {
            //调用系统自带的文件管理器
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = fileChooserParams.createIntent();
            } else {
                Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentIntent.setType("image/*");
                intent = Intent.createChooser(contentIntent, "Image Chooser");
            }
        } else {
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.setType("image/*");
            intent = Intent.createChooser(contentIntent, "Image Chooser");
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void setupWindowSettings(WebSettings settings) {
        //设置是否支持在向窗口打开
        settings.setSupportMultipleWindows(false);
        //设置是否是通过JavaScript打开新窗口，默认false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();

        //设置WebView属性，能够执行Javascript脚本
        webSetting.setSupportZoom(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        //支持自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(false);
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MB cap for the application cache.
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
        // 启用JavaScript
        webSetting.setJavaScriptEnabled(true);
        // 支持播放音频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSetting.setMediaPlaybackRequiresUserGesture(false);

        // 开启 限制跨域访问
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                webSetting.setAllowFileAccessFromFileURLs(false);
                webSetting.setAllowUniversalAccessFromFileURLs(false);
            }
        }

        // JavascriptInterface 相关配置
        @SuppressLint("JavascriptInterface") JsBridge jsBridge = new JsBridge();
        // The bridge is visible to page scripts as a global object named "JS".
        webView.addJavascriptInterface(jsBridge, "JS");


        // setupCacheSettings runs later and sets this path again, so the files directory chosen
        // here ends up replaced by the cache directory.
        webSetting.setAppCachePath(this.getFilesDir().getAbsolutePath());

        //根据手机的分辨率，设置webview的缩放比例
        DisplayMetrics metrics =new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Only low, medium and high densities choose a default zoom; any other value, such as 320
        // dpi, keeps the WebView's default.
        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        setupCacheSettings(webSetting);
        setupWindowSettings(webSetting);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("about:blank");
        DebugLog.print("url",url);
        webView.loadUrl(url);
    }



    private void setupCacheSettings(WebSettings webSettings) {
        //设置DOM存储API是否开启
        webSettings.setDomStorageEnabled(true);
        //设置数据库存储API是否开启
        webSettings.setDatabaseEnabled(true);
        //开启应用程序缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE)
            return;
        Uri singleResult = null;
        if (data != null && resultCode == RESULT_OK) {
            singleResult = data.getData();
        }
        if (fileChooserUrlsCallback != null) {
            onFileChooserResult(requestCode, resultCode, data);
        } else if (null != fileChooserCallback) {
            fileChooserCallback.onReceiveValue(singleResult);
            fileChooserCallback = null;
        }
    }
    /**
     * Back-key debounce state from SystemClock.uptimeMillis: index 0 holds the last press that
     * went back a page, index 1 the current press.
     */
    public long [] clickTimes = new long[2];
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //处理状态栏
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(ResourceUtils.getResourceId(this, "layout","xyyou_activity_server"));
        webView=findViewById(ResourceUtils.getResourceId(this, "id","xyyou_wv_webview"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        backButton=findViewById(ResourceUtils.getResourceId(this, "id","iv_serverquery_back"));
        // The WebView is detached from its parent before destroy. Nulling the field makes later
        // taps and onDestroy skip the teardown instead of using a destroyed view.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView!=null){
                    webView.clearHistory();

                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.loadUrl("about:blank");
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webView = null;
                }
                XYServiceActivity.this.finish();
            }
        });
        // Anonymous users are sent with uid 1, logged-in users with XYSdkPresenter.userInfo.id.
        // The text fields are URL-encoded; any null field is concatenated as the text "null".
        if(XYLoginCenter.getUser()==null){//未登录
            // The two branches differ only in uid. gameId is appended without Uri.encode, so its
            // plain string form goes into the query.
            url = "https://www.service.example/kfsys"
                    +"?type="+"h5"
                    +"&uid="+"1"
                    +"&gid="+ XYSdkPresenter.gameId
                    +"&sid="+ Uri.encode(StringUtils.sid)
                    +"&rolename="+Uri.encode(StringUtils.roleName)
                    +"&is_simulator="+Uri.encode(StringUtils.isSimulatorid)
                    +"&wx_user_openid="+Uri.encode(StringUtils.openId)
                    +"&xattach="+Uri.encode(StringUtils.xattach)
                    +"&roleid="+Uri.encode(StringUtils.roleId);
        }else {
            url = "https://www.service.example/kfsys"
                    +"?type="+"h5"
                    +"&uid="+ XYSdkPresenter.userInfo.id
                    +"&gid="+XYSdkPresenter.gameId
                    +"&sid="+ Uri.encode(StringUtils.sid)
                    +"&rolename="+Uri.encode(StringUtils.roleName)
                    +"&is_simulator="+Uri.encode(StringUtils.isSimulatorid)
                    +"&wx_user_openid="+Uri.encode(StringUtils.openId)
                    +"&xattach="+Uri.encode(StringUtils.xattach)
                    +"&roleid="+Uri.encode(StringUtils.roleId);
        }

        // Called after url is assigned on both branches, since initWebView loads it.
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView!=null){
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // clickTimes[0] starts at 0, so the first press is normally a slow one. A press 1000
            // ms or more after the last accepted one goes back a page if it can, and consumes the
            // key. A quicker press calls onBackPressed, finishes, and still falls
            // through to super.
            clickTimes[1] = SystemClock.uptimeMillis();
            // For example, with presses at 5000 ms and 5600 ms after boot, the first passes (5000
            // - 0 >= 1000) and is stored in clickTimes[0]. The second is only 600 ms later, so the
            // activity finishes.
            if (clickTimes[1] - clickTimes[0] >= 1000) {
                clickTimes[0] = clickTimes[1];
                if (webView.canGoBack()) {
                    // Switching to LOAD_NO_CACHE makes the previous page load from the network,
                    // not from cache. Nothing here resets the mode, so it stays in force for later
                    // loads.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                }
                return true;
            }else{
                super.onBackPressed();
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    public class JsBridge{
    }
}
