/*
 * Shows the landscape user-agreement screen: a WebView loads a page taken from the SDK settings,
 * with agree and disagree buttons below it, and the "code" intent extra picks the variant and what
 * happens after agreeing. onCreate binds views by resource name and calls initDatas, which
 * configures the WebView, picks the page and labels, calls setListeners and then installs a
 * WebViewClient that sends protocol links to the privacy screen. On the first-run variant,
 * agreeing stores the agreement flag and version, while refusing starts exitTimer, which ends in
 * exiting the app. On the update variant (code "3"), agreeing goes through requestAgreement and
 * refusing opens a dialog that leads to the account-change screen. The back key is swallowed, so
 * the screen can only be left through these buttons.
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

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig;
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

public class XYUserAgreementLandActivity extends BaseControlActivity {
    public TextView titleView;
    public TextView privacyView;
    public TextView disagreeView;
    public TextView agreeView;
    public RelativeLayout userBgLayout;
    /**
     * Intent extra read in onCreate; the shown branches test "1", "2" and "3". TextUtils.equals
     * returns false for null, so a missing extra takes the first-run path with no code-specific
     * step after agreeing.
     */
    public String code;
    public WebView webView;
    // 拒绝协议后倒计时退出应用
    public CountDownTimer exitTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a tick with 3999 ms left shows 3 and a tick with 900
            // ms left takes the zero branch.
            int seconds = (int) (millisUntilFinished / 1000);
            if (seconds == 0) {
                userBgLayout.setVisibility(View.GONE);
                // Cancelling first stops the timer from delivering its own onFinish later, so the
                // exit below runs once from this branch.
                cancel();
                onFinish();
            } else {
                ToastUtils.showToast(XYUserAgreementLandActivity.this, "拒绝将无法使用应用，即将退出APP（" + seconds + "）");
            }

        }

        @Override
        public void onFinish() {
            ActivityControlReceiver.exitApp(XYUserAgreementLandActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the current orientation in the static StringUtils.isLandScape flag before the
        // layout is inflated.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(XYUserAgreementLandActivity.this);
        // Layouts and view ids are resolved by name at runtime through ResourceUtils, so each
        // string here must match a resource name in the host package exactly.
        setContentView(ResourceUtils.getIdentifier(this, "layout", "activity_user_agreement_land"));
        titleView = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_title"));

        privacyView = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_useragreement_privacy"));
        agreeView = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_xyyou_agree"));
        disagreeView = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_xyyou_disagree"));
        RelativeLayout inUserAgreement = findViewById(ResourceUtils.getIdentifier(this, "id", "in_useragreement"));
        RelativeLayout xyyouUseragreementBg = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_useragreement_bg"));
        userBgLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_rl_user_bg"));
        webView = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou2_web_Activity"));
        // Read before initDatas because the page, title, labels and click handlers all branch on
        // it.
        code = getIntent().getStringExtra("code");

        initDatas();

    }

    @Override
    public void initDatas() {
        // These settings are applied before either loadUrl below, so the first page load already
        // uses them.
        WebSettings webSettings = webView.getSettings();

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
        // setMixedContentMode only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Without settings there is nothing to load; the title, button labels and click listeners
        // are set all the same.
        // Code "3" is the agreement-update prompt: different page, title and button labels. Other
        // codes show the first-run guide.
        if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) != null) {
            if (TextUtils.equals("3", code)) {
                webView.loadUrl(XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).privacyUpdateUrl);
            } else {
                webView.loadUrl(XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).guideUrl);
            }
        }
        if (TextUtils.equals("3", code)) {
            titleView.setText("用户协议更新提示");
        } else {
            titleView.setText(getString(ResourceUtils.getIdentifier(XYUserAgreementLandActivity.this, "string", "xyyou_user_agreement")));
        }
        if (TextUtils.equals("3", code)) {
            disagreeView.setText("不同意");
            agreeView.setText("同意");
        } else {
            disagreeView.setText("拒绝");
        }
        setListeners();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load instead of proceeding, so such a page stays
                // blank.
                handler.cancel();
            }

            // Used on API 21 and later; the String overload below covers older WebView versions
            // with the same check.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                // Returning true keeps the WebView from loading the protocol link itself and opens
                // the privacy screen with code "1", the same target as the privacy text span. Any
                // other URL returns false and loads in place.
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                    return true;
                }
                return false;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave without choosing. Other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setListeners() {
        String content = getString(ResourceUtils.getIdentifier(XYUserAgreementLandActivity.this, "string", "xyyou_useragreement_privacy"));
        // Makes part of the privacy text clickable in the theme highlight colour; tapping it opens
        // the privacy screen with code "1", as protocol links in the WebView do.
        ClickSpanHelper.setClickableText(XYUserAgreementLandActivity.this, privacyView, content, false, XYTheme.highlightColor, 39, 50, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }
        });

        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an update prompt, agreeing is reported to the server and the version stored
                // once it is accepted. The countdown and the stored agreement flag are left untouched.
                if (TextUtils.equals("3", code)) {
                    //上报用户同意新版协议
                    requestAgreement(XYUserAgreementLandActivity.this, XYSdkPresenter.userInfo);
                } else {
                    //同意协议
                    ToastUtils.cancelToast();
                    // Agreeing during a countdown started by disagree stops the exit; the toast is
                    // cancelled first so the countdown message disappears with it.
                    exitTimer.cancel();
                    // Disagree writes false to this same flag, so the last choice made on this
                    // screen is what stays stored.
                    PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this, true);
                    //保存协议版本号
                    if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) != null
                            && XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementLandActivity.this, XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion);
                    }

                    // After storing the choice: code "1" shows the notice on
                    // StringUtils.gameActivity, code "2" starts OAID setup and reports success to
                    // the registered callback, and any other code just closes.
                    if (TextUtils.equals(code, "1")) {
                        //显示公告
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(code, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementLandActivity.this);
                        // With no callback registered, the layout is hidden and the screen
                        // finishes all the same.
                        if (StringUtils.xy2UserAgreementCallback != null) {
                            StringUtils.xy2UserAgreementCallback.success();
                        }
                    }
                    //关闭此界面
                    userBgLayout.setVisibility(View.GONE);
                    finish();
                }

            }
        });
        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拒绝协议
                if (TextUtils.equals("3", code)) {
                    // The update prompt never starts the exit countdown; refusing only offers the
                    // logout dialog.
                    openExitDialog();
                } else {
                    // Disabling the button keeps repeated taps from restarting the countdown,
                    // while agree stays enabled so the user can still accept before the app exits.
                    disagreeView.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this, false);
                    // Cancel before start makes the four-second countdown begin again from the
                    // full length.
                    exitTimer.cancel();
                    exitTimer.start();
                }

            }
        });

    }

    /**
     * Reports that the user accepted the current agreement version, then closes the screen
     * whichever way the request ends. userInfo is XYSdkPresenter.userInfo as passed by the agree
     * handler.
     */
    private void requestAgreement(final Context context, XYUserInfo userInfo) {
        // Stays empty when settings are missing or carry no version, in which case privacy_version
        // is sent empty and nothing is stored on success.
        String agreementVersion = "";
        if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion)) {
            agreementVersion = XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion;
        }
        // Final copy so the anonymous callback can read the version.
        final String version = agreementVersion;
        // The loading indicator is dismissed in both onSuccess and onError.
        showLoading();
        // The query is built with uid, a token (token when userInfo.type is "0", otherwise
        // autotoken), the version and is_agree=yes, then passed with the endpoint through
        // StringUtils.AESencryption, and the result is requested with Soul.loopGet.
        Soul.loopGet(StringUtils.AESencryption(context,
                new StringBuilder().append("&uid=").append(userInfo.id)
                        .append("&token=").append(TextUtils.equals("0", userInfo.type) ? userInfo.token : userInfo.autotoken)
                        .append("&privacy_version=").append(agreementVersion)
                        .append("&is_agree=").append("yes"),
                "https://sdk.example/sdkv3/notice/tanPrivacy"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Success also stores the version; both close the screen and fetch the VIP
                        // service, whatever the upload result.
                        dismissLoading();
                        // The empty check matches the fallback above, so an empty version is never
                        // written over a stored one.
                        if (!TextUtils.isEmpty(version)) {
                            PreferenceUtils.setAgreementVersion(XYUserAgreementLandActivity.this, version);
                        }
                        XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The error path stores no version but still fetches the VIP service and
                        // closes, the same as success.
                        super.onError(response);
                        dismissLoading();
                        XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                        finish();
                    }
                });
    }

    /**
     * Confirmation dialog for refusing the update prompt: confirming opens the account-change
     * screen and closes this one, cancelling only dismisses the dialog.
     */
    private void openExitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(XYUserAgreementLandActivity.this).create();
        // setContentView comes after show() because AlertDialog installs its own content when
        // first shown and would replace a layout set earlier.
        dialog.show();
        // Only for a channel name containing "liuyan" on a large screen is the window fixed at 450
        // by 370 dp, matching the background size used below.
        if ((ChannelConfig.channel.contains("liuyan")) && DeviceUtils.isLargeScreen(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        dialog.setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_dialog_select"));
        RelativeLayout rlDialogBack = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout llyContent = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        TextView tvContent = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        String bgImage = "xyyou2_bigdialogbackground.png";
        // Example: a "liuyan" channel on a small screen gets an empty image name, while every
        // other channel, and "liuyan" on a large screen, keeps the large dialog background.
        if ((ChannelConfig.channel.contains("liuyan"))) {
            if (!DeviceUtils.isLargeScreen(this)) {
                bgImage = "";
            }
        }
        // The large-screen "liuyan" case sizes the background at 450 by 370 and uses a transparent
        // content area; all other cases use the theme dialog size and theme background colour.
        if ((ChannelConfig.channel.contains("liuyan")) && DeviceUtils.isLargeScreen(this)) {
            ViewStyleUtils.setBackgroundImage(XYUserAgreementLandActivity.this, rlDialogBack, 450, 370, bgImage);
            llyContent.setBackground(ViewStyleUtils.createRoundBackground(this, llyContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(XYUserAgreementLandActivity.this, rlDialogBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgImage);
            llyContent.setBackground(ViewStyleUtils.createRoundBackground(this, llyContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        TextView cancelButton = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView confirmButton = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        // Labels go by action, not by view id: xyyou_tv_ok_dialog reads "取消" and only dismisses,
        // while xyyou_tv_cancel_dialog reads "确定" and confirms.
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        // Confirm is styled as a filled button in the main colour and cancel as a bordered one,
        // independent of which view id each uses.
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        confirmButton.setBackground(ViewStyleUtils.createRoundBackground(XYUserAgreementLandActivity.this, confirmButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        cancelButton.setBackground(ViewStyleUtils.createBorderBackground(XYUserAgreementLandActivity.this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.mainColor);
        // The prompt asks whether to log out, which matches the confirm action starting
        // XYChangeAccountActivity.
        tvContent.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(tvContent, XYTheme.loginTipSize, XYTheme.primaryColor);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The account screen is started before this one finishes, and the layout is hidden
                // first so it does not show while the activity closes.
                startActivity(new Intent(XYUserAgreementLandActivity.this, XYChangeAccountActivity.class));
                userBgLayout.setVisibility(View.GONE);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
