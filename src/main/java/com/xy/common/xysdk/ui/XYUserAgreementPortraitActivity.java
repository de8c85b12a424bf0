/*
 * Shows a portrait screen that asks the user to accept the user agreement and privacy terms: a
 * WebView shows the agreement page, with agree and disagree buttons whose behaviour depends on the
 * "code" intent extra. onCreate binds views by resource name and reads the code, then initDatas
 * configures the WebView, picks the page and texts, and calls setListeners. For code "3", agreeing
 * sends consent to the server through submitAgreement and disagreeing opens an exit confirmation
 * dialog. Other codes store consent in preferences or, on refusal, start a countdown that exits
 * the app. Protocol links in the WebView or in the privacy text open
 * XYUserAgreementPrivacyActivity with code "1".
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ToastTip;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.ClickSpanHelper;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * The view fields and the code are public instance state that the anonymous listeners, the
 * countdown timer and the WebViewClient read after onCreate has filled them.
 */
public class XYUserAgreementPortraitActivity extends BaseControlActivity {

    public WebView webView;
    public TextView titleView;
    public RelativeLayout userBgLayout;
    public TextView privacyView;
    public TextView agreeView;
    public TextView disagreeView;
    /**
     * Read from the intent: "3" marks an agreement update, "1" shows the notice after agreeing,
     * "2" runs the OAID and callback path, and anything else, including null, only records
     * consent.
     */
    public String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores whether the screen is currently landscape in a static field of StringUtils before
        // the layout is inflated.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(this);


        // The layout and every id below are resolved by name at runtime through ResourceUtils, so
        // renaming a resource breaks these lookups rather than the build.
        setContentView(ResourceUtils.getId(this, "layout", "activity_user_agreement_portrat"));

        titleView = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_title"));
        privacyView = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_useragreement_privacy"));
        agreeView = findViewById(ResourceUtils.getId(this, "id", "tv_xyyou_agree"));
        disagreeView = findViewById(ResourceUtils.getId(this, "id", "tv_xyyou_disagree"));


        RelativeLayout backLayout = findViewById(ResourceUtils.getId(this, "id", "in_useragreement"));
        RelativeLayout bgLayout = findViewById(ResourceUtils.getId(this, "id", "xyyou_useragreement_bg"));

        userBgLayout = findViewById(ResourceUtils.getId(this, "id", "xyyou_rl_user_bg"));
        webView = findViewById(ResourceUtils.getId(this, "id", "xyyou2_web_Activity"));
        // The code must be read before initDatas, because both initDatas and setListeners branch
        // on it.
        code = getIntent().getStringExtra("code");

        initDatas();
    }


    /**
     * 拒绝协议后的退出倒计时
     */
    public CountDownTimer countDownTimer = new CountDownTimer(4000L, 1000L) {
        // millisUntilFinished is truncated to whole seconds, so a tick at 3998 ms shows 3 in the
        // toast and a tick below 1000 ms gives 0, which takes the exit branch.
        public void onTick(long millisUntilFinished) {
            int second = (int) (millisUntilFinished / 1000L);
            if (second == 0) {
                userBgLayout.setVisibility(View.GONE);
                countDownTimer.cancel();
                // cancel() stops the timer's own callbacks, so calling onFinish() directly here
                // exits once, without waiting for the last interval to run out.
                countDownTimer.onFinish();
            } else {
                ToastTip.show(XYUserAgreementPortraitActivity.this,
                        "拒绝将无法使用应用，即将退出APP（" + second + "）");
            }
        }

        public void onFinish() {
            ActivityControlReceiver.exitApp(XYUserAgreementPortraitActivity.this);
        }
    };


    @Override
    public void initDatas() {

        // All settings are applied before the loadUrl calls below, so the first page load already
        // uses them.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);

        // setMixedContentMode exists only from Lollipop, so the guard keeps older platforms from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Without settings no page is loaded; the titles, button texts, click listeners and
        // WebViewClient below are set all the same.
        // Code "3" shows the privacy update page; every other code, including null, shows the
        // guide page.
        if (XYSdkPresenter.getSettings(this) != null) {
            // TextUtils.equals accepts a null code and returns false, so an intent without the
            // extra loads the guide page.
            if (TextUtils.equals("3", code)) {
                webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
            } else {
                webView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);
            }
        }

        if (TextUtils.equals("3", code)) {
            titleView.setText("用户协议更新提示");
        } else {
            titleView.setText(getString(ResourceUtils.getId(this, "string", "xyyou_user_agreement")));
        }
        // For code "3" both button texts are replaced; for other codes only the disagree text
        // changes and the agree button keeps its layout text.
        if (TextUtils.equals("3", code)) {
            disagreeView.setText("不同意");
            agreeView.setText("同意");

        } else {
            disagreeView.setText("拒绝");
        }
        setListeners();

        // Both shouldOverrideUrlLoading overloads apply the same rule: a URL containing
        // notice/showProtocol opens the privacy activity and returns true so the WebView does not
        // load it, while any other URL returns false and loads in place.
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);

                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                    return true;
                }
                return false;
            }


            // Older platform versions call this String overload instead of the WebResourceRequest
            // one, so the two bodies have to stay in step.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // cancel() aborts the load of a page whose certificate check failed; no message is
                // shown, so the WebView simply stays without that page.
                sslErrorHandler.cancel();
            }


        });
    }


    @Override
    public void setListeners() {


        // 用户协议及隐私条款 点击
        final String privacyString = getString(ResourceUtils.getId(this, "string", "xyyou_useragreement_privacy"));
        // These indices mark the clickable range within the privacy string resource, so they have
        // to be changed whenever that string's text changes.
        int startIndex = 39;
        int endIndex = 50;
        String spanColor = XYTheme.highlightColor;

        // Tapping the highlighted span opens the same privacy activity, with code "1", that
        // protocol links inside the WebView open.
        ClickSpanHelper.setClickableSpan(this, privacyView, privacyString, false, spanColor, startIndex, endIndex, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }
        });



        // 同意
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code "3" reports consent to the server and stores the version once it is
                // accepted, while other codes store consent and the version only in preferences.
                if (TextUtils.equals("3", code)) {
                    submitAgreement(XYUserAgreementPortraitActivity.this, XYSdkPresenter.userInfo);
                } else {
                    // Agree stays enabled during a refusal countdown, so cancelling the toast and
                    // timer here stops a pending app exit when the user changes their mind.
                    ToastTip.cancel();
                    countDownTimer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, true);
                    if (XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this) != null){
                        // An empty but non-null version is still stored on this path, unlike
                        // submitAgreement, which skips empty versions.
                        if (XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion != null){
                            PreferenceUtils.setAgreementVersion(XYUserAgreementPortraitActivity.this, XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion);
                        }
                    }
                    // Code "1" shows the notice on StringUtils.gameActivity, code "2" initialises
                    // the OAID and then calls the registered callback, and other codes only store
                    // consent before closing.
                    if (TextUtils.equals(code,"1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(code,"2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementPortraitActivity.this);
                        XY2UserAgreementCallback xy2UserAgreementCallback = StringUtils.xy2UserAgreementCallback;
                        // With no callback registered the layout is hidden and the activity
                        // finished all the same.
                        if (null != xy2UserAgreementCallback) {
                            xy2UserAgreementCallback.success();
                        }
                    }
                    userBgLayout.setVisibility(View.GONE);
                    finish();
                }
            }
        });


        // 不同意
        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("3", code)) {
                    showExitDialog();
                } else {
                    // Disabling the button stops repeated taps from restarting the countdown;
                    // cancel before start makes the timer begin again from 4 seconds.
                    disagreeView.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, false);
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });

    }
    /**
     * Sends the consent for code "3". The version defaults to "" when the settings are missing or
     * their agreementVersion is empty. The token is picked by account type: type "0" sends
     * userInfo.token, any other type sends autotoken. The query string is encrypted by
     * StringUtils.AESencryption together with the endpoint and sent through Soul.loopGet.
     */
    private void submitAgreement(Context context, XYUserInfo userInfo) {
       String agreementVersion="";
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion)){
            agreementVersion = XYSdkPresenter.getSettings(this).agreementVersion;
        }
        // A final copy is needed so the anonymous callback can read the version.
        final String version = agreementVersion;

        showLoading();
        String tokenVal = TextUtils.equals( "0", userInfo.type ) ? userInfo.token : userInfo.autotoken;
        final String privacyParams = "&uid=" + userInfo.id + "&token=" + tokenVal+"&privacy_version="+agreementVersion + "&is_agree=" + "yes";

        String encPrivacyParams = StringUtils.AESencryption(context, new StringBuilder(privacyParams), "https://api.example/sdkv3/notice/tanPrivacy");

        // Both outcomes dismiss the loading view, call getVipService with 1 and finish; only
        // success stores the version, so a failed request leaves the stored version unchanged.
        Soul.loopGet(encPrivacyParams).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this, 1);
                finish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                if (!TextUtils.isEmpty(version)) {
                    PreferenceUtils.setAgreementVersion(XYUserAgreementPortraitActivity.this, version);
                }
                XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this, 1);
                finish();


            }
        });
    }

    /**
     * Builds the exit confirmation for code "3". The dialog is shown before setContentView
     * replaces its content with the xyyou_dialog_select layout, so the views are looked up through
     * the dialog's window after it exists.
     */
    private void showExitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();// 创建对话框
        dialog.show();// 显示对话框
        // The "liuyan" channel in landscape gets a fixed 450 by 370 dp window; every other case
        // keeps the default dialog size.
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dip2px(this, 450), DensityUtils.dip2px(this, 370));
        }
        dialog.setContentView(ResourceUtils.getId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout back = dialog.getWindow().findViewById(ResourceUtils.getId(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceUtils.getId(this, "id", "xyyou_lly_content_dialog"));
        TextView messageView = dialog.getWindow().findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_content_dialog"));
        String bgImage = "";
        // The background image is left empty only for the "liuyan" channel in portrait; "liuyan"
        // in landscape and every other channel in any orientation use the big dialog image.
        if (!(ChannelConfig.channel.contains("liuyan") && !DeviceUtils.isLandscape(this))) {
            bgImage = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, back, 450, 370, bgImage);
            contentLayout.setBackground(ViewStyleUtils.createRoundedBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgImage);
            contentLayout.setBackground(ViewStyleUtils.createRoundedBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The view with the ok id becomes the cancel button and the view with the cancel id
        // becomes the confirm button; the texts and listeners follow the variable names.
        TextView cancelButton = dialog.getWindow().findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_ok_dialog"));
        TextView confirmButton = dialog.getWindow().findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_cancel_dialog"));
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        confirmButton.setBackground(ViewStyleUtils.createRoundedBackground(this, confirmButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        cancelButton.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.mainColor);
        messageView.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(messageView, XYTheme.loginTipSize, XYTheme.primaryColor);
        // 确定按钮 点击
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming opens the account switch screen and finishes this one, while
                // cancelling only closes the dialog and leaves the agreement screen open.
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYChangeAccountActivity.class));
                userBgLayout.setVisibility(View.GONE);
                finish();

            }
        });

        // 取消按钮 点击
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the screen cannot be left without answering; other keys
        // return false without calling super, so the default Activity key handling is skipped.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }
}
