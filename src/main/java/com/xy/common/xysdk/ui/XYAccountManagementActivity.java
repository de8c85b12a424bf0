/*
 * Builds the account management dialog, with rows for the login phone, the security phone and the
 * login password, plus an account cancellation row when cancellation is enabled, and keeps their
 * texts in step with the server. onCreate binds and styles the views, then loadAccountStatus sends
 * an encrypted status request. Its callback decrypts the reply, fills each row's prompt and button
 * text, and copies the values into static StringUtils fields that other screens read. onResume
 * repeats the request without a spinner, so the rows refresh after returning from the bind-phone,
 * password or cancellation screens that the row buttons open.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYAccountManagementActivity extends BaseControlActivity {
    public Context context;//上下文，默认为当前页面
    public RelativeLayout dialogBackground;
    public LinearLayout contentLayout;
    public ImageView closeButton;
    public ImageView backButton;
    public TextView titleView;

    /**
     * Each row uses the same set of fields: a clickable layout, a title, a prompt, an action label
     * and a divider below it.
     */
    public LinearLayout loginPhoneClickLayout;
    public TextView loginPhoneTitle;
    public TextView loginPhonePrompt;
    public TextView loginPhoneAction;
    public View loginPhoneDivider;

    public LinearLayout encryptedPhoneClickLayout;
    public TextView encryptedPhoneTitle;
    public TextView encryptedPhonePrompt;
    public TextView encryptedPhoneAction;
    public View encryptedPhoneDivider;

    public LinearLayout passwordClickLayout;
    public TextView passwordTitle;
    public TextView passwordPrompt;
    public TextView passwordAction;
    public View passwordDivider;

    /**
     * Outer container of the cancellation row, the only row whose visibility onCreate changes.
     */
    public LinearLayout logoutLayout;

    public TextView logoutTitle;
    public TextView logoutPrompt;

    public LinearLayout logoutClickLayout;
    public TextView logoutAction;
    public View logoutDivider;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = XYAccountManagementActivity.this;
        // Sticky immersive mode with the navigation bar hidden: an edge swipe shows the bars
        // briefly, then they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(ResourceUtils.getIdentifier(XYAccountManagementActivity.this, "layout", "xyyou_activity_account_management"));
        dialogBackground = (RelativeLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xy_view_bg_user_agreement"));
        contentLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_account_management_bg"));
        closeButton = (ImageView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_close"));
        backButton = (ImageView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "iv_query_back"));
        titleView = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_title"));

        LinearLayout loginPhoneRow = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_loginphone"));
        loginPhoneTitle = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_loginphone_titl"));
        loginPhonePrompt = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_loginphone_prompt"));
        loginPhoneClickLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_loginphone_click"));
        loginPhoneAction = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_loginphone_click"));
        loginPhoneDivider = this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_view_loginphone"));

        LinearLayout encryptedPhoneRow = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_encryptedphone"));
        encryptedPhoneTitle = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_encryptedphone_titl"));
        encryptedPhonePrompt = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_encryptedphone_prompt"));
        encryptedPhoneClickLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_encryptedphone_click"));
        encryptedPhoneAction = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_encryptedphone_click"));
        encryptedPhoneDivider = this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_view_encryptedphone"));

        LinearLayout passwordRow = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_loginpassword"));
        passwordTitle = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_loginpassword_titl"));
        passwordPrompt = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_loginpassword_prompt"));
        passwordClickLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_loginpassword_click"));
        passwordAction = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_loginpassword_click"));
        passwordDivider = this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_view_loginpassword"));

        logoutLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_logoutaccount"));
        logoutTitle = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_logoutaccount_titl"));
        logoutPrompt = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_logoutaccount_prompt"));
        logoutClickLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_logoutaccount_click"));
        logoutAction = (TextView) this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_logoutaccount_click"));
        logoutDivider = this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_view_logoutaccountone"));


        View logoutDividerView = this.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_view_logoutaccountone"));

        // All four buttons get a background built from identical arguments, so they look the same.
        loginPhoneClickLayout.setBackground(ViewStyleUtils.createButtonBackground(context, loginPhoneClickLayout, 92, 25, 1, XYTheme.mainColor, XYTheme.transparent, 5, 5, 5, 5));
        encryptedPhoneClickLayout.setBackground(ViewStyleUtils.createButtonBackground(context, loginPhoneClickLayout, 92, 25, 1, XYTheme.mainColor, XYTheme.transparent, 5, 5, 5, 5));
        passwordClickLayout.setBackground(ViewStyleUtils.createButtonBackground(context, loginPhoneClickLayout, 92, 25, 1, XYTheme.mainColor, XYTheme.transparent, 5, 5, 5, 5));
        logoutClickLayout.setBackground(ViewStyleUtils.createButtonBackground(context, loginPhoneClickLayout, 92, 25, 1, XYTheme.mainColor, XYTheme.transparent, 5, 5, 5, 5));

        // Three cases. A liuyan channel on a tablet gets the big-dialog image at a fixed 450 by
        // 370 with a transparent panel. A liuyan channel on a phone gets an empty image name with
        // the theme's big-dialog size and background colour. Any other channel gets the image with
        // the theme size and colour.
        String background = ChannelConfig.channel.contains("liuyan") && !DeviceUtils.isPad(this) ?
                "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isPad(this)) {
            ViewStyleUtils.setDialogBackground(
                    this, dialogBackground, 450, 370, background);
            contentLayout.setBackground(ViewStyleUtils.setPanelBackground(
                    this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setDialogBackground(this, dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
            contentLayout.setBackground(ViewStyleUtils.setPanelBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // 返回按钮显示，关闭按钮隐藏
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        titleView.setText("账号管理");
        backButton.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_gray_back.png"));
        // The close image is set even though the button is hidden, so showing it later needs only
        // a visibility change.
        closeButton.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_new_cloes.png"));


        // Titles use the primary colour; prompts use the support colour at gift size; action
        // labels use the main colour at button size.
        ViewStyleUtils.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loginPhoneTitle, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(encryptedPhoneTitle, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(passwordTitle, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(logoutTitle, XYTheme.buttonSize, XYTheme.primaryColor);

        ViewStyleUtils.setTextStyle(loginPhonePrompt, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(encryptedPhonePrompt, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(passwordPrompt, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(logoutPrompt, XYTheme.giftSize, XYTheme.supportColor);


        ViewStyleUtils.setTextStyle(loginPhoneAction, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(encryptedPhoneAction, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(passwordAction, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(logoutAction, XYTheme.buttonSize, XYTheme.mainColor);

        ViewStyleUtils.setDividerStyle(loginPhoneDivider, 0, XYTheme.theDividerColor);
        ViewStyleUtils.setDividerStyle(encryptedPhoneDivider, 0, XYTheme.theDividerColor);
        ViewStyleUtils.setDividerStyle(passwordDivider, 0, XYTheme.theDividerColor);
        ViewStyleUtils.setDividerStyle(logoutDivider, 0, XYTheme.theDividerColor);
        // The first load shows the loading indicator. onResume runs right after onCreate, so it
        // sends a second request, without one.
        loadAccountStatus(true);


        // Shown only when cancellation is enabled; otherwise the row keeps the visibility the
        // layout gives it. XYAccountCancelActivity checks the same flag before building its URL.
        if (StringUtils.isAccountCancel) {
            logoutLayout.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The login-phone row listens on its whole button layout, while the security-phone and
        // password rows below listen only on their action labels. Both phone rows open
        // XYIsBindPhoneActivity and differ only in the code extra: "2" here, "3" for the security
        // phone.
        loginPhoneClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, XYIsBindPhoneActivity.class).putExtra("code", "2"));
            }
        });

        encryptedPhoneAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, XYIsBindPhoneActivity.class).putExtra("code", "3"));
            }
        });
        passwordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the isetpass value last stored by loadAccountStatus; before any
                // successful load it is whatever StringUtils already holds.
                startActivity(new Intent(context, XYSetthePasswordActivity.class).putExtra("isetpass", StringUtils.isetpass));
            }
        });
        logoutClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, XYAccountCancelActivity.class));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refreshes the rows each time the screen returns to the front; exceptions thrown
            // while starting the request are printed and ignored.
            loadAccountStatus(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a logged-in user. showProgress is a boxed Boolean that is unboxed
     * twice, so callers must pass a non-null value; both callers pass literals. The query joins
     * bd_vid, design_id, token and uid with &, e.g. bd_vid=b&design_id=d&token=t&uid=42.
     * StringUtils.AESencryption combines it with the endpoint into the URL that is actually
     * requested.
     */
    private void loadAccountStatus(Boolean showProgress) {
        if (XYSdkPresenter.userInfo == null) {
            return;
        }
        if (showProgress) {
            showLoading();
        }
        StringBuilder param = new StringBuilder();
        param.append("bd_vid=" + StringUtils.bdVid);
        param.append("&design_id=" + StringUtils.desginId);
        param.append("&token=" + XYSdkPresenter.userInfo.token);
        param.append("&uid=" + XYSdkPresenter.userInfo.id);

        String accountStatusUrl = StringUtils.AESencryption(context, param, "https://api.gamesdk.example/sdkv3/profile/getUserStatus");

        // The TypeToken keeps the generic type, so the callback can parse the body into
        // XYCommonResp<EncryptedPayload>. Only onSuccess is overridden, so the rows change only on
        // a successful response.
        Soul.loopGet(accountStatusUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {

                // Everything is inside one try, so a bad body, a decrypt failure or malformed JSON
                // is printed and leaves the rows as they were instead of crashing the callback.
                try {
                    if (showProgress) {
                        dismissLoading();
                    }

                    XYCommonResp<EncryptedPayload> resp = response.body();
                    // A reply whose isSuccess is false updates nothing. Otherwise the payload's
                    // data is decrypted with the key sent alongside it, then parsed as
                    // XY2AccountManagement.
                    if (response.body().isSuccess()) {


                        String data = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                        XY2AccountManagement xy2AccountManagement = new Gson().fromJson(data, XY2AccountManagement.class);
                        // These static fields are the shared copy of the account state that other
                        // screens read.
                        StringUtils.realcard = xy2AccountManagement.realcard;
                        StringUtils.realname = xy2AccountManagement.realname;
                        StringUtils.pwdPhone = xy2AccountManagement.pwdPhone;
                        // TextUtils.equals(x, null) is true only when x is null, so this branch
                        // covers both a missing and an empty login mobile. It also clears
                        // StringUtils.loginPhone, so other screens see no login phone.
                        if (TextUtils.equals(xy2AccountManagement.loginMobile, "") || TextUtils.equals(xy2AccountManagement.loginMobile, null)) {
                            loginPhonePrompt.setText("立即绑定登录手机，享受手机快\n捷登录");
                            loginPhoneAction.setText("立即绑定");
                            StringUtils.loginPhone = "";
                        } else {

                            // With a number present, the prompt is one line at 15sp showing
                            // settingphone's form of the number. islogin is copied only here and
                            // in the matching security-phone branch, so with neither phone set it
                            // keeps its previous value.
                            loginPhonePrompt.setTextSize(15);
                            loginPhonePrompt.setText(StringUtils.settingphone(xy2AccountManagement.loginMobile));
                            loginPhoneAction.setText("换绑手机");
                            StringUtils.loginPhone = xy2AccountManagement.loginMobile;
                            StringUtils.islogin = xy2AccountManagement.islogin;

                        }


                        // Same empty-or-null test as the login phone, applied to the security
                        // phone and StringUtils.bindPhone.
                        if (TextUtils.equals(xy2AccountManagement.bindPhone, "") || TextUtils.equals(xy2AccountManagement.bindPhone, null)) {
                            encryptedPhonePrompt.setText("立即绑定密保手机，以便找回登\n录密码或身份验证");
                            encryptedPhoneAction.setText("立即绑定");
                            StringUtils.bindPhone = "";

                        } else {
                            encryptedPhonePrompt.setTextSize(15);
                            encryptedPhonePrompt.setText(StringUtils.settingphone(xy2AccountManagement.bindPhone));
                            encryptedPhoneAction.setText("换绑手机");
                            StringUtils.bindPhone = xy2AccountManagement.bindPhone;
                            StringUtils.islogin = xy2AccountManagement.islogin;

                        }


                        // Only the exact string "1" counts as a password being set; null or any
                        // other value shows the not-set texts. The raw value is stored either way
                        // for the password button.
                        if (TextUtils.equals(xy2AccountManagement.isetpass, "1")) {
                            passwordPrompt.setText("已设置");
                            passwordAction.setText("修改密码");
                        } else {
                            passwordPrompt.setText("尚未设置登录密码");
                            passwordAction.setText("设置密码");
                        }
                        StringUtils.isetpass = xy2AccountManagement.isetpass;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
