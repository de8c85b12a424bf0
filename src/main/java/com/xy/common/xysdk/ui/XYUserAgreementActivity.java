/*
 * Shows the user agreement in a WebView and waits for the user to accept or refuse, acting on the
 * "code" extra read in onCreate. initDatas configures the WebView, loads the privacy-update page
 * for code "3" or the guide page otherwise, sets the labels and then calls setListeners. For code
 * "3", agreeing reports the choice to the server through submitPrivacyAgreement, and refusing
 * opens a log-out confirmation. For any other code, agreeing stores the local flag and version,
 * and refusing starts a four-second countdown that exits the app.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.xy.common.xysdk.ToastUtils;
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
 * setListeners and initDatas override supertype hooks, and showLoading and dismissLoading are
 * inherited.
 */
public class XYUserAgreementActivity extends BaseControlActivity {

    public TextView titleView;
    public TextView tvPrivacyView;
    public TextView agreeView;
    public TextView disagreeView;
    public RelativeLayout contentLayout;
    public View lineOne,lineTwo;

    public WebView webView;
    /**
     * Selects the flow. After agreeing, "1" shows the game notice and "2" calls initOaid and fires
     * the agreement callback. "3" is the update prompt. Any other value only stores the agreement.
     */
    public String code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_user_agreement"));

        titleView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        tvPrivacyView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_useragreement_privacy"));
        agreeView = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_agree"));
        disagreeView = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_disagree"));
        RelativeLayout agreementLayout = findViewById(ResourceUtils.getResId(this, "id", "in_useragreement"));
        RelativeLayout agreementBackground = findViewById(ResourceUtils.getResId(this, "id", "xyyou_useragreement_bg"));
        contentLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_user_bg"));
        lineOne = findViewById(ResourceUtils.getResId(this, "id", "line_one"));
        lineTwo = findViewById(ResourceUtils.getResId(this, "id", "line_two"));
        webView = findViewById(ResourceUtils.getResId(this, "id", "xyyou2_web_Activity"));
        // initDatas must run after every view is bound, because it sets their text and listeners.
        code = getIntent().getStringExtra("code");
        initDatas();

    }

    // the back key is swallowed while the agreement is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Only the refuse button on the update prompt (code "3") reaches this. Refusing an update
     * therefore offers to log out instead of exiting the app.
     */
    private void showExitDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(XYUserAgreementActivity.this).create();
        // The dialog is shown first, and only afterwards is its window sized and given the custom
        // layout. The views below are found through that window.
        dialog.show();
        // In landscape, channels whose name contains "liuyan" get a fixed window of 450 by 370 dp.
        // All other cases keep the default size.
        if (ChannelConfig.channel.contains("liuyan")){
            if (DeviceUtils.isLandscape(this)) {
                dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
            }
        }

        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout back = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        // The name is empty only for the "liuyan" channel in portrait, and that case takes the
        // else branch below.
        String bgImage = ChannelConfig.channel.contains("liuyan") && !DeviceUtils.isLandscape(this) ? "" : "xyyou2_bigdialogbackground.png";

        RelativeLayout dialogContent = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));
        TextView tvContent = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
        // For that channel in landscape, the image is sized to the fixed window and the content
        // panel is transparent. Otherwise both follow the theme sizes and the theme background
        // colour.
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)){
            ViewStyleUtils.setBackgroundImage(this,back,450,370,bgImage);
            Drawable bg = ViewStyleUtils.createBackground(XYUserAgreementActivity.this,dialogContent,XYTheme.systemWidth,XYTheme.systemHeight,XYTheme.transparent,XYTheme.UIRadius);
            dialogContent.setBackground(bg);
        }else{
            ViewStyleUtils.setBackgroundImage(this,back,XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,bgImage);
            Drawable bg = ViewStyleUtils.createBackground(XYUserAgreementActivity.this,dialogContent,XYTheme.systemWidth,XYTheme.systemHeight,XYTheme.backgroundColor,XYTheme.UIRadius);
            dialogContent.setBackground(bg);
        }

        TextView cancelButton = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView confirmButton = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));
        // The labels are crossed on purpose. The xyyou_tv_ok_dialog view reads "取消" and only
        // dismisses, while xyyou_tv_cancel_dialog reads "确定" and leaves for account switching. Keep
        // each listener paired with its label.
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        ViewStyleUtils.setTextStyle(confirmButton,XYTheme.buttonSize,XYTheme.buttonColor);
        confirmButton.setBackground(ViewStyleUtils.createBackground(this,confirmButton,0,0, XYTheme.mainColor,XYTheme.UIRadius));
        cancelButton.setBackground(ViewStyleUtils.createStrokeBackground(this,1,XYTheme.mainColor,"",XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(cancelButton,XYTheme.buttonSize,XYTheme.mainColor);
        tvContent.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(tvContent,XYTheme.loginTipSize,XYTheme.primaryColor);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//确定
                dialog.dismiss();
                Intent intent = new Intent(XYUserAgreementActivity.this, XYChangeAccountActivity.class);
                startActivity(intent);
                XYUserAgreementActivity.this.contentLayout.setVisibility(View.GONE);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消,用户协议显示
                dialog.dismiss();
            }
        });
    }

    /**
     * Counts four seconds in one-second ticks. Integer division truncates, so a tick at 3,999 ms
     * left shows 3, and a tick under 1,000 ms gives 0.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(4 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int seconds = (int) (millisUntilFinished / 1000);
            // At 0 the panel is hidden and onFinish is called directly. Calling cancel first stops
            // the timer, so onFinish does not run a second time when the time runs out.
            if (seconds == 0) {
                contentLayout.setVisibility(View.GONE);
                cancel();
                onFinish();
            } else {
                // Each tick shows a toast with the remaining seconds, and ToastUtils.cancel in the
                // agree handler clears it.
                ToastUtils.show(XYUserAgreementActivity.this,"拒绝将无法使用应用，即将退出APP（"+seconds+"）");
            }
        }

        @Override
        public void onFinish() {
            ActivityControlReceiver.exitApp(XYUserAgreementActivity.this);
        }
    };



    @Override
    public void setListeners() {
        // The span makes part of the privacy text clickable. It opens the privacy activity with
        // code "1", the same screen the WebView opens for protocol links.
        String content = getString(ResourceUtils.getResId(this, "string", "xyyou_useragreement_privacy"));
        ClickSpanHelper.setClickSpan(this,tvPrivacyView,content,false,
                XYTheme.highlightColor,39,50,
                0,false,0,0,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code","1"));
            }
        });

        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an update prompt, agreeing reports to the server and stores the version once
                // it is accepted. The local agreement flag is not written on this path.
                if (TextUtils.equals("3",code)) {
                    submitPrivacyAgreement(XYUserAgreementActivity.this, XYSdkPresenter.userInfo);
                }else{
                    // The user can still agree while the refusal countdown runs, because only the
                    // refuse button is disabled. Cancelling the toast and the timer here stops the
                    // pending exit.
                    ToastUtils.cancel();

                    countDownTimer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, true);
                    // The version is stored only when the settings exist and carry one; otherwise
                    // only the flag is written.
                    if (XYSdkPresenter.getSettings(XYUserAgreementActivity.this) != null && XYSdkPresenter.getSettings(XYUserAgreementActivity.this).agreementVersion!=null)
                        PreferenceUtils.setAgreementVersion(XYUserAgreementActivity.this, XYSdkPresenter.getSettings(XYUserAgreementActivity.this).agreementVersion);
                    // Codes other than "1" and "2" skip straight to hiding the panel and
                    // finishing.
                    if (TextUtils.equals(code,"1")){
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(code,"2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementActivity.this);
                        XY2UserAgreementCallback callback = StringUtils.xy2UserAgreementCallback;
                        // The callback is a static field that may be unset, hence the null check.
                        if (callback != null) callback.success();
                    }
                    contentLayout.setVisibility(View.GONE);
                    finish();
                }
            }
        });
        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//拒绝
                if (TextUtils.equals("3",code)) {
                    showExitDialog();
                }else {
                    // Disabling the button stops repeat taps. Calling cancel before start restarts
                    // the countdown from the full four seconds.
                    disagreeView.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, false);
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });
    }

    @Override
    public void initDatas() {
        WebSettings setting = webView.getSettings();
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setJavaScriptEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setAllowFileAccess(true);
        setting.setDomStorageEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setAppCacheEnabled(true);
        setting.setMediaPlaybackRequiresUserGesture(false);

        setting.setBlockNetworkImage(false);
        // Mixed-content mode is only available from Lollipop on, so older devices keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Without settings there is no page to load; the title, the button labels, the line
        // colours, setListeners and the WebViewClient below are set all the same.
        if (XYSdkPresenter.getSettings(this) != null) {
            if (TextUtils.equals("3",code)){
                webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
            }else {
                webView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);
            }
        }
        if (TextUtils.equals("3",code)) {
            titleView.setText("用户协议更新提示");
        }else titleView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_user_agreement")));
        // On the update prompt the buttons read "不同意" and "同意". Otherwise the refuse label is "拒绝"
        // and the agree label keeps the text from the layout.
        if (TextUtils.equals("3",code)) disagreeView.setText("不同意");
        else disagreeView.setText("拒绝");

        if (TextUtils.equals("3",code)) agreeView.setText("同意");
        lineOne.setBackground(ViewStyleUtils.createColorBackground(this, XYTheme.mainColor, 0));
        lineTwo.setBackground(ViewStyleUtils.createColorBackground(this, XYTheme.mainColor, 0));
        setListeners();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load, so a page with a certificate error is not
                // shown.
                handler.cancel();
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                // Protocol links open the in-app privacy activity and return true, so the WebView
                // does not load them. Any other URL returns false and loads in place.
                if (url.contains("notice/showProtocol")) {//跳转到自已的页面
                    startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code","1"));
                } else {//加载url
                    return false;
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {//跳转到自已的页面
                    startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code","1"));
                } else {//加载url
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Expects a non-null user, whose id and tokens are read directly. The version falls back to an
     * empty string when the settings or their version are missing.
     */
    private void submitPrivacyAgreement(final Context context, final XYUserInfo user) {
        String version = XYSdkPresenter.getSettings(this)!=null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion)
                ? XYSdkPresenter.getSettings(this).agreementVersion : "";
        StringBuilder params = new StringBuilder()
                .append("&uid=").append(user.id)
                .append("&token=").append(TextUtils.equals("0",user.type)?user.token:user.autotoken)
                .append("&privacy_version=").append(version)
                .append("&is_agree=").append("yes");
        // Both callbacks dismiss the loading indicator before the screen closes.
        showLoading();
        // The parameters and the endpoint go through StringUtils.AESencryption, and its result is
        // what Soul.loopGet requests.
        Soul.loopGet(StringUtils.AESencryption(context, params,
                "https://sdk.example/sdkv3/notice/tanPrivacy")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                // An empty version is never stored, so a missing server version leaves the saved
                // one unchanged.
                if (!TextUtils.isEmpty(version)) {
                    PreferenceUtils.setAgreementVersion(XYUserAgreementActivity.this, version);
                }
                XYLoginCenter.instance().getVipService(XYUserAgreementActivity.this,1);
                finish();
            }

            // An error, like success, runs the VIP service call and closes the screen whatever the
            // server answered; only success stores the version.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementActivity.this,1);
                finish();
            }
        });
    }



}
