/*
 * Hosts the portal web page for a logged-in user and exposes the JsBridge to it under the name
 * "JS". onCreate rewrites the animation pivot extras. It then either configures the WebView and
 * loads the portal URL carrying the user's id and token, or shows an expiry toast and finishes.
 * The page drives the activity through the bridge: close and clearCookie post message codes 2 and
 * 3 to the handler, and showLoginPage sets pendingLogin and finishes so that onExitAnimationEnd
 * calls logout. File inputs go through openImageChooser with request code 0, and onActivityResult
 * hands the result to whichever callback the chrome client stored.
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
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.DataStoreUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.ys.floatingitem.FloatingItemHelper;
import com.ys.fluctuation.anim.AbsFluctuationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatActivity extends AbsFluctuationActivity {
	public WebView webView;
	/**
	 * Single-URI callback stored by the openFileChooser overloads; onActivityResult uses it only
	 * when filePathCallbacks is null.
	 */
	public ValueCallback<Uri> filePathCallback;
	/**
	 * Array callback stored by onShowFileChooser; it takes precedence in onActivityResult and is
	 * cleared by handleChooserResult after one delivery.
	 */
	public ValueCallback<Uri[]> filePathCallbacks;

	// 关闭后是否需要打开登录
	public boolean pendingLogin = false;

	private List<String> needLoginUrls = new ArrayList<String>();

	public WebChromeClient chromeClient = new WebChromeClient() {
		// Returning true tells WebView the callback will be answered, which handleChooserResult
		// does once the chooser started with request code 0 returns.
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			filePathCallbacks = filePathCallback;
			openImageChooser();
			return true;
		}

		// These overloads carry no @Override because WebChromeClient's public API does not declare
		// them; all three store the single-URI callback and open the same image chooser, ignoring
		// acceptType and capture.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			filePathCallback = uploadMsg;
			FloatActivity.this.openImageChooser();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			filePathCallback = uploadMsg;
			FloatActivity.this.openImageChooser();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			filePathCallback = uploadMsg;
			FloatActivity.this.openImageChooser();
		}
	};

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
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		// Only the portal's own https pages load here, where the JS bridge is; other web pages open
		// outside, as openNewWindow does.
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			Uri uri = Uri.parse(url);
			if ("https".equals(uri.getScheme()) && "wap.portal.example".equals(uri.getHost())) {
				return false;
			}
			if (url.startsWith("http")) {
				new JsBridge().openNewWindow(url);
			}
			return true;
		}
	};

	/**
	 * Bridge methods run on a WebView background thread, so close and clearCookie post here to do
	 * their work on the thread that created this handler, the activity's main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				// Code 2 comes from JsBridge.close; setting webView to null afterwards lets
				// onDestroy skip a second teardown.
				case 2:
					if (webView != null) {
						webView.clearHistory();
						((ViewGroup) webView.getParent()).removeView(webView);
						webView.loadUrl("about:blank");
						webView.stopLoading();
						webView.setWebChromeClient(null);
						webView.setWebViewClient(null);
						webView.destroy();
						webView = null;
						finish();
					}
					break;
				case 3:
					// CookieSyncManager.createInstance is called before CookieManager is used, as
					// older platforms require; this case dereferences webView, so it needs the
					// page not to have been closed yet.
					CookieSyncManager.createInstance(webView.getContext());
					CookieManager.getInstance().removeAllCookie();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getIdentifier(FloatActivity.this, "layout", "xyyou_activity_float"));

		Intent intent = getIntent();
		if(intent != null) {
			// The pivot extras are rewritten in the intent: x becomes the screen width minus the
			// old y, and y becomes the old x. Example: width 1080, x 100 and y 300 give pivot x
			// 780 and pivot y 100; missing extras read as 0, giving 1080 and 0.
			intent.putExtra("anim_target_id", ResourceUtils.getIdentifier(FloatActivity.this, "id", "xyyou_layoutFloat"));
			int xPivot = intent.getIntExtra("activity_animation_pivotx", 0);
			int yPivot = intent.getIntExtra("activity_animation_pivoty", 0);
			intent.putExtra("activity_animation_pivotx", FloatingItemHelper.getScreenWidth(FloatActivity.this) - yPivot);
			intent.putExtra("activity_animation_pivoty", xPivot);
		}

		webView = findViewById(ResourceUtils.getIdentifier(FloatActivity.this, "id", "xyyou_webView"));
		if (XYLoginCenter.instance().isLogined()) {
			configureWebView();
			String portalUrl = "https://wap.portal.example?userId=" + XYSdkPresenter.userInfo.id + "&token=" + XYSdkPresenter.userInfo.token;
			webView.loadUrl(portalUrl);
		} else {
			ToastUtils.showToast(FloatActivity.this, "登录已过期，请尝试重新登录");
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same teardown as handler code 2, skipped when that already ran and set webView to null.
		if (webView != null) {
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
	public void finish() {
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 0) {
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

			if (filePathCallbacks != null) {
				handleChooserResult(requestCode, resultCode, intent);
			} else if (filePathCallback != null) {
				// Null is passed on cancel too, so the page's pending file request is always
				// answered; the field is then cleared so a later result cannot reach it.
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleChooserResult(int requestCode, int resultCode, Intent intent) {
		Uri[] results = null;

		// Example: a multi-select returning two ClipData items and no data string delivers both
		// URIs. A pick with a data string delivers a one-element array that replaces any clip
		// results. A cancel delivers null.
		if (requestCode == 0 && filePathCallbacks != null) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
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
					results = new Uri[]{ Uri.parse(dataString) };
				}
			}
			filePathCallbacks.onReceiveValue(results);
			filePathCallbacks = null;
		}
	}

	@Override
	public void onEnterAnimationEnd() {
	}

	// 关闭动画结束后处理待打开的登录
	@Override
	public void onExitAnimationEnd() {
		// pendingLogin is set only by closeWithPendingLogin, so this logout runs only after a
		// showLoginPage call, once the close animation ends.
		if (pendingLogin) {
			pendingLogin = false;
			XYLoginCenter.instance().logout(FloatActivity.this);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		WebSettings settings = webView.getSettings();

		// Fixes text scaling at 100 percent so the page ignores the system font size setting.
		settings.setTextZoom(100);

		// 设置支持缩放网页, 默认true
		settings.setSupportZoom(true);

		// 设置排版引擎
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// 设置默认编码
		settings.setDefaultTextEncodingName("utf-8");

		settings.setLoadsImagesAutomatically(true);

		if (DataStoreUtils.isNetworkAvailable(FloatActivity.this)) {
			// 设置WebView使用缓存的模式
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// 无网络时优先使用本地缓存
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);

		settings.setAllowFileAccess(true);
		// 8388608 bytes is 8 × 1024 × 1024, an 8 MiB application cache limit.
		settings.setAppCacheMaxSize(8388608);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true); // 允许访问文件

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			//运行所有的通用访问策略的网络请求
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 自动播放视频
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// 添加与Javascript交互的接口
		webView.addJavascriptInterface(new JsBridge(), "JS");

		// configureStorage runs later and resets this path to getCacheDir(), so the files-dir path
		// set here does not stay in effect.
		settings.setAppCachePath(getFilesDir().getAbsolutePath());

		// 获取屏幕密度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenDensity = metrics.densityDpi;
		// Only low, medium and high densities set a default zoom; other densities keep the WebView
		// default.
		if (screenDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (screenDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		configureStorage(settings);
		configureWindows(settings);

		// 添加CHROMECLIENT
		webView.setWebChromeClient(chromeClient);

		webView.setWebViewClient(webViewClient);

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Toast.makeText(FloatActivity.this, "正在下载，请稍等。。。", Toast.LENGTH_LONG).show();
				DownloadTask task = new DownloadTask(FloatActivity.this, url,
							getResources().getString(ResourceUtils.getIdentifier(FloatActivity.this, "string", "xyyou_download_title")), "", "");
				task.start();
			}
		});
	}

	private void openImageChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 must match the checks in onActivityResult and handleChooserResult.
		startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 0);
	}

	private void configureWindows(WebSettings webSettings) {
		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	private void configureStorage(WebSettings webSettings) {
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);

		String cacheDir = getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(cacheDir);
	}

	private void closeWithPendingLogin() {
		// Set before finishing so onExitAnimationEnd sees it; the view work runs on the UI thread
		// because this is reached from a bridge call.
		pendingLogin = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XYFloatingItems floatingItems = XYFloatingItems.get();
				if (floatingItems != null) {
					floatingItems.hide();
				}

				FloatActivity.this.finish();
			}
		});
	}

	/**
	 * Methods run on a WebView background thread. Those that touch views hand off through the
	 * handler or runOnUiThread, while data calls go straight to DataStoreUtils. openNewWindow is
	 * also called directly by shouldOverrideUrlLoading.
	 */
	public class JsBridge {
		@JavascriptInterface
		public String getData(String key) {
			try {
				return DataStoreUtils.getValue(FloatActivity.this, key);
			} catch (Exception e) {
				return "";
			}
		}

		@JavascriptInterface
		public void setData(String key, String value) {
			DataStoreUtils.putValue(FloatActivity.this, key, value);
		}

		@JavascriptInterface
		public void clearData() {
			DataStoreUtils.clearAll(FloatActivity.this);
		}

		@JavascriptInterface
		public void openNewWindow(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			FloatActivity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void clearCookie() {
			handler.sendEmptyMessage(3);
		}

		@JavascriptInterface
		public void removeData(String key) {
			DataStoreUtils.removeValue(FloatActivity.this, key);
		}

		@JavascriptInterface
		public void showLoginPage() {
			FloatActivity.this.closeWithPendingLogin();
		}

		@JavascriptInterface
		public void close() {
			handler.sendEmptyMessage(2);
		}

		@JavascriptInterface
		public String getUserInfo() {
			// Builds an object with uid, isthirdlogin, gid and token, where isthirdlogin is always
			// "0"; the token comes from getLoggedUser, not from XYSdkPresenter.userInfo as in the
			// portal URL, and a JSONException returns "{}".
			JSONObject object = new JSONObject();
			try {
				object.put("uid", XYSdkPresenter.userInfo.id);
				object.put("isthirdlogin", "0");
				object.put("gid", XYPayCenter.instance().gameId);
				object.put("token", XYLoginCenter.instance().getLoggedUser().token);
			} catch (JSONException e) {
				e.printStackTrace();
				return "{}";
			}
			return object.toString();
		}
	}
}
