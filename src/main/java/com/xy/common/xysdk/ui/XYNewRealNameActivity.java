/*
 * Runs the real-name verification screen: it takes a name and ID number, checks them locally,
 * sends them through StringUtils.AESencryption to a verification endpoint, then queries the user's
 * status and routes on to login success, anti-addiction dialogs, payment handling or closing.
 * onCreate binds the views, styles them from the server settings, then wires the close and confirm
 * icons. Confirm runs nameJudge, submitVerification, then saveRealName and checkUserStatus, with
 * realNameInfo carrying the verification reply into the status callback. Much of the flow is
 * steered and reset through static fields on StringUtils shared with the rest of the SDK. The back
 * key is consumed, so it cannot close the page.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.RealNameInfo;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.ChannelConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 实名认证页面
 */
public class XYNewRealNameActivity extends BaseControlActivity {

    /**
     * The two input fields, bound in initView and read by nameJudge when confirm is tapped.
     */
    public EditText et_name;
    public EditText et_idcard;
    /**
     * realName and idCard hold the last input that nameJudge read; submitVerification sends them
     * and saveRealName copies them into StringUtils.
     */
    public String realName;
    public String idCard;
    public ImageView iv_confirm;
    /**
     * Colors from the settings field realname_auth_font_color, split on '|': index 0 is the notice
     * text, 1 the clickable title, 2 the input text and hints. If settings are null this stays
     * null.
     */
    public String[] fontColors;
    public RelativeLayout rl_layout;
    public ImageView iv_bg;
    public ImageView iv_idcardbg;
    public ImageView iv_namebg;
    public TextView xyyou_tv_xieyi;
    public ImageView iv_close;
    /**
     * Parsed reply of the verification call, set in submitVerification's callback before
     * checkUserStatus runs; the status callback reads its dialog flags and anti-addiction values.
     */
    public RealNameInfo realNameInfo;

    /**
     * 主题色
     */
    private void initTheme() {
        // A missing settings object, too few '|' parts or a bad hex value throws here; the catch
        // only skips this color, so the notice keeps its layout color.
        try {
            fontColors = XYSdkPresenter.getSettings(this).realname_auth_font_color.split("\\|");
            xyyou_tv_xieyi.setTextColor(Color.parseColor("#" + fontColors[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_layout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));

        String notice = "根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。";

        // The span from index 2 to 37 (end exclusive) covers the bracketed title, from 《 at index
        // 2 through 》 at index 36, so only the title is clickable.
        SpannableStringBuilder noticeBuilder = new SpannableStringBuilder(notice);
        noticeBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page with extra "code" set to "2"; this page stays open
                // underneath.
                startActivity(new Intent(XYNewRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {

                // fontColors may be null or short here; the catch leaves the paint's default link
                // color.
                try {
                    ds.setColor(Color.parseColor("#" + fontColors[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ds.setUnderlineText(false);
            }
        }, 2, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        xyyou_tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        xyyou_tv_xieyi.setText(noticeBuilder);
        // Landscape uses smaller text, 11 sp for the notice and 12 sp for the inputs, against 14
        // sp and 16 sp in portrait.
        if (StringUtils.getOrentaionLandscape(this)) {
            xyyou_tv_xieyi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            et_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            et_idcard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            xyyou_tv_xieyi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            et_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            et_idcard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // Fully transparent highlight, so tapping the title shows no selection background.
        xyyou_tv_xieyi.setHighlightColor(Color.parseColor("#00000000"));
        et_name.setHint("请填写真实姓名");
        et_idcard.setHint("请输入18位身份证号");
        // Same fallback as above: on a failure the inputs keep the color set by ViewStyleUtils in
        // initView.
        try {
            et_name.setTextColor(Color.parseColor("#" + fontColors[2]));
            et_name.setHintTextColor(Color.parseColor("#" + fontColors[2]));
            et_idcard.setTextColor(Color.parseColor("#" + fontColors[2]));
            et_idcard.setHintTextColor(Color.parseColor("#" + fontColors[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each image is loaded only when the settings exist and give a non-empty URL; otherwise
        // the layout's own drawable stays.
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_icon).into(iv_bg);
        }
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_confirm_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_confirm_icon).into(iv_confirm);
        }

        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_input_icon)) {
            // One input icon is used as the background of both the name and the ID field.
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_input_icon).into(iv_namebg);
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_input_icon).into(iv_idcardbg);
        }
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_close_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_close_icon).into(iv_close);
        }
    }

    /**
     * 监听
     */
    private void initClick() {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anti-addiction types 1, 2 and 3 share this branch; any other value, such as the
                // 0 that this handler and the pay path reset it to, falls to the plain login
                // branch below.
                if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2) {
                    // With anti-addiction login type 1 and unsmz_limit_login 1, closing counts as
                    // allowed: the page finishes and an unfinished login completes through
                    // loginSuccessFlow.
                    if (StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1) {
                        finish();
                        if (!StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                            loginSuccessFlow();
                        }
                        // Closing during a payment check reports a "pay_realname_close_click"
                        // event, then either ends the payment page or shows the pay frame again.
                        if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.isPayAction = false;
                            StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            // The payment page is finished when pay_smz is "2", or when it is "3"
                            // and realnamerules is 2; for example pay_smz "3" with realnamerules 1
                            // brings the pay frame back instead.
                            if ((XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showPayFrame();
                            }
                        }
                        StringUtils.antiAddictionType = 0;
                    } else {
                        // Without the limited-login pass, a payment check closes as above; any
                        // other close asks whether to switch accounts and leaves the form open.
                        if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            finish();
                            StringUtils.isPayAction = false;
                            if ((XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showPayFrame();
                            }
                            StringUtils.antiAddictionType = 0;
                        } else {
                            showSwitchAccountDialog();
                        }
                    }


                    // A minor-ID flow always finishes the page here, whatever the branches above
                    // did.
                    if (StringUtils.isAminorID){
                        StringUtils.isAminorID = false;
                        finish();
                    }
                } else {
                    // Both fields' keyboards are hidden before this page may finish.
                    KeyboardUtils.hideKeyboard(et_name, XYNewRealNameActivity.this);
                    KeyboardUtils.hideKeyboard(et_idcard, XYNewRealNameActivity.this);
                    // With no login callback there is no one to report to, so the page just
                    // finishes; the check at the end then resets the state.
                    if (StringUtils.loginCallBack == null) {
                        finish();
                        return;
                    } else {
                        if (StringUtils.isAminorID){
                            StringUtils.isAminorID = false;
                            finish();
                            return;
                        }else {
                            // A payment-triggered check with pay_smz "2" reports the close and
                            // fails the login callback.
                            if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2") && StringUtils.isPayAction) {
                                StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                                StringUtils.isPayAction = false;
                                StringUtils.loginCallBack.fail();
                            } else {
                                // Status "3" not opened from account management reports success
                                // with "0"; status "2" shows the must-verify dialog and keeps the
                                // page, and other statuses just close.
                                if (TextUtils.equals(XYSdkPresenter.userInfo.status, "3") && !StringUtils.isFromManger) {
                                    StringUtils.loginCallBack.success("0");
                                } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "2")) {
                                    showContinueDialog();
                                    return;
                                }
                            }
                            StringUtils.init();
                            finish();

                        }
                    }
                }
                // Reached on every path of the close handler that does not return early. The flow
                // state is reset only when the page closes; the switch-account dialog keeps it
                // while the form stays open.
                if (isFinishing()) {
                    StringUtils.init();
                }
            }
        });

        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameJudge();
            }
        });
    }

    /**
     * Views are found by resource name at runtime through ResourceUtils, so the layout must define
     * each of these ids; both inputs then get the theme's account text size and entry color.
     */
    private void initView() {
        iv_bg = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_bg_newrealnameActivity")));
        xyyou_tv_xieyi = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_newrealnameActivity")));
        et_name = ((EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_name_newrealnameActivity")));
        et_idcard = ((EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_idcard_newrealnameActivity")));
        iv_namebg = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_namebg_newrealnameActivity")));
        iv_idcardbg = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_idcardbg_newrealnameActivity")));
        iv_confirm = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_confirm_newrealnameActivity")));
        iv_close = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_close_newrealnameActivity")));
        rl_layout = ((RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_layout_newrealname")));

        ViewStyleUtils.setTextStyle(et_name, XYTheme.accountSize, XYTheme.enterTextColor);
        ViewStyleUtils.setTextStyle(et_idcard, XYTheme.accountSize, XYTheme.enterTextColor);
    }

    /**
     * Checks the input before any request: the name must be non-empty and pass
     * StringUtils.isLegalName, and the ID must have 15 to 18 characters. For example, a
     * 14-character ID shows the ID toast and sends nothing, while 15 or 18 characters proceed; no
     * other ID format check is made here.
     */
    private void nameJudge() {
        realName = et_name.getText().toString();
        idCard = et_idcard.getText().toString();
        if (TextUtils.isEmpty(realName) || !StringUtils.isLegalName(realName)) {
            ToastUtils.show(this, "请输入正确的姓名", 2);
        } else {
            if (TextUtils.isEmpty(idCard)) {
                ToastUtils.show(this, "请输入正确的身份证号码", 2);
            } else {
                if (idCard.length() >= 15 && idCard.length() <= 18) {
                   // Submission starts before the keyboard is closed; submitVerification itself
                   // may drop the tap as a fast click.
                   submitVerification();
                    StringUtils.closeSoftKeyboard(this);
                } else {
                    ToastUtils.show(this, "请输入正确的身份证号码", 2);
                }
            }
        }
    }

    /**
     * Records the verified name and ID in StringUtils and marks the user as verified;
     * checkUserStatus may reset isRealName to false if the status reply shows no binding.
     */
    private void saveRealName() {
        StringUtils.realcard = idCard;
        StringUtils.realname = realName;
        StringUtils.isRealName = true;
        checkUserStatus();
    }

    /**
     * 登录成功的流程
     */
    private void loginSuccessFlow() {
        // The display name is uname, or the account when uname is empty.
        String name = !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname) ? XYSdkPresenter.userInfo.uname : XYSdkPresenter.userInfo.account;

        try{
            // Any failure here only skips the toast.
            ToastUtils.show(StringUtils.gameActivity, name + "，欢迎登录！");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Completes login: fetches pay-user data, clears needsLogin, marks the user logged in, and
        // broadcasts "activity_control" with close_all 2 to the SDK's other pages.
        XYLoginCenter.instance().getPayUser(this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        XYLoginCenter.instance().needsLogin = false;
        StringUtils.isLogined = true;
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        this.sendBroadcast(intent);

        // The notice window appears only when StringUtils.isLoginShowWindow is set, on the game's
        // activity.
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().showNoticeWindow(StringUtils.gameActivity, "2");
        }

        XYLoginCenter.instance().loginMultiple(this, XYSdkPresenter.userInfo);

        // The game's onLoginSuccess is posted 500 ms later on this thread's Handler, so it runs
        // after the broadcast and the notice window have been sent.
        if (XYLoginCenter.callback != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }
    }

    /**
     * Sends the verification request. isFastClick drops repeated taps. The query holds account,
     * uid, token, name, ID number and behavior_type, which is "2" for a registered user and "1"
     * otherwise; it is passed with the endpoint through StringUtils.AESencryption, and the reply
     * is handled in onSuccess.
     */
    private void submitVerification() {
        if (BaseControlActivity.isFastClick()) {
            return;
        }
        StringBuilder params = (new StringBuilder()).append("account=" + XYSdkPresenter.userInfo.account).append("&uid=" + XYSdkPresenter.userInfo.id).append("&token=" + XYSdkPresenter.userInfo.token).append("&name=" + realName).append("&behavior_type=" + (XYSdkPresenter.userInfo.isRegistered() ? "2" : "1")).append("&idNumber=" + idCard);
        String url = StringUtils.AESencryption(this, params, "https://www.gamesdk.example/sdkv3/profile/userVerified");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {}, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> resp = response.body();
                // A non-success reply only shows the server's message; no state changes and the
                // form stays.
                if (response.body().isSuccess()) {
                    if (StringUtils.isOpenisclick) {
                        StringUtils.isOpenisclick = false;
                    }

                    ToastUtils.show(XYNewRealNameActivity.this, response.body().msg, 3);
                    // The result carries an encrypted data string and its key; the decrypted JSON
                    // is parsed into RealNameInfo.
                    String info = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    LogUtils.debug("====info" + info);
                    Gson gson = new Gson();
                    realNameInfo = gson.fromJson(info, RealNameInfo.class);
                    // The server's status and limit values replace the cached ones, so the close
                    // handler and checkUserStatus see the verified state.
                    XYSdkPresenter.userInfo.status = realNameInfo.status;
                    // regType "reg" marks the user as newly registered via isreg "1"; other values
                    // leave isreg as it was.
                    if (!TextUtils.isEmpty(realNameInfo.regType) && TextUtils.equals("reg", realNameInfo.regType)) {
                        XYSdkPresenter.userInfo.isreg = "1";
                    }
                    StringUtils.unsmz_limit_login = realNameInfo.unsmzLimitLogin;
                    StringUtils.antiAddictionLoginType = realNameInfo.antiAddictionLoginType;
                    // realNameInfo must be set before this call, because checkUserStatus's
                    // callback reads it.
                    saveRealName();
                    // A minor-ID flow closes the page now; otherwise closing is left to
                    // checkUserStatus.
                    if (StringUtils.isAminorID){
                        StringUtils.isAminorID = false;
                        XYLoginCenter.instance().deltouristsToast();
                        XYNewRealNameActivity.this.finish();
                    }else {
                        XYLoginCenter.instance().deltouristsToast();
                    }
                } else {
                    ToastUtils.show(XYNewRealNameActivity.this, response.body().msg, 2);
                }

            }
        });
    }

    /**
     * 切换账号提示框
     */
    public void showSwitchAccountDialog() {
        // The dialog is shown before setContentView and the view lookups, so its window content
        // exists when the views are found.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // In the "liuyan" channel on a landscape screen the dialog window is 450 by 370 dp, with a
        // transparent content area over an image background; other cases use the theme's sizes and
        // background color.
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        TextView tvContent = ((TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog")));
        TextView tvOk = ((TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog")));
        TextView tvCancel = ((TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog")));
        RelativeLayout rlBack = ((RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back")));
        RelativeLayout rlContent = ((RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog")));
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }

        String background;
        // The "liuyan" channel in portrait gets an empty background image name; every other case
        // uses the big dialog image.
        if (ChannelConfig.channel.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            background = "";
        } else {
            background = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, rlBack, 450, 370, background);
            rlContent.setBackground(ViewStyleUtils.createBackground(this, rlContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, rlBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
            rlContent.setBackground(ViewStyleUtils.createBackground(this, rlContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }


        // The labels are crossed over: the view with the ok id reads "取消" and only dismisses,
        // while the view with the cancel id reads "确定" and performs the switch.
        tvOk.setText("取消");
        tvCancel.setText("确定");
        ViewStyleUtils.setTextStyle(tvCancel, XYTheme.buttonSize, XYTheme.buttonColor);
        tvCancel.setBackground(ViewStyleUtils.createBackground(this, tvCancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        tvOk.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(tvOk, XYTheme.buttonSize, XYTheme.mainColor);
        tvContent.setText("确定切换其他账号？");
        // Switching logs out, closes this page, resets StringUtils, clears isOpenisclick and ends
        // any open payment page; loginType is set to 1 first, before logout runs.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StringUtils.loginType = 1;
                dialog.dismiss();
                XYLoginCenter.instance().logout(XYNewRealNameActivity.this);
                XYNewRealNameActivity.this.finish();
                StringUtils.init();
                if (StringUtils.isOpenisclick) {
                    StringUtils.isOpenisclick = false;
                }

                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }

            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Queries the user's status after verification. The query holds bd_vid, design_id, token and
     * uid and is sent the same way as the verification request. When isbang is "1" the bound name,
     * card and age status are copied into StringUtils and the next step depends on
     * antiAddictionType; a failed reply changes nothing.
     */
    public void checkUserStatus() {
        StringBuilder params = (new StringBuilder()).append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdkPresenter.userInfo.token).append("&uid=" + XYSdkPresenter.userInfo.id);
        String url = StringUtils.AESencryption(this, params, "https://www.gamesdk.example/sdkv3/profile/getUserStatus");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {}, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> resp = response.body();
                String info;
                if (response.body().isSuccess()) {
                    info = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    Gson gson = new Gson();
                    XY2AccountManagement management = gson.fromJson(info, XY2AccountManagement.class);
                    if (TextUtils.equals(management.isbang, "1")) {
                        StringUtils.realcard = management.realcard;
                        StringUtils.realname = management.realname;
                        StringUtils.agestatus = management.agestatus;
                        // Type 2 closes other SDK pages with close_all 3, then shows the
                        // anti-addiction dialog if either dialog flag is 1, or else completes
                        // login.
                        if (StringUtils.antiAddictionType == 2) {
                            Intent intent = new Intent("activity_control");
                            intent.putExtra("close_all", 3);
                            XYNewRealNameActivity.this.sendBroadcast(intent);
                            XYNewRealNameActivity.this.finish();
                            if (realNameInfo.showLimitDialog == 1 || realNameInfo.showNoticeDialog == 1) {
                                XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, realNameInfo.antiAddictionLoginType, 2, realNameInfo.showLimitDialog, realNameInfo.showNoticeDialog, realNameInfo.unsmzLimitLogin);
                            } else {
                                loginSuccessFlow();
                            }
                        } else if (StringUtils.antiAddictionType == 1) {
                            if (realNameInfo.showLimitDialog == 1 || realNameInfo.showNoticeDialog == 1) {
                                XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, realNameInfo.antiAddictionLoginType, 1, realNameInfo.showLimitDialog, realNameInfo.showNoticeDialog, realNameInfo.unsmzLimitLogin);
                            }
                            XYNewRealNameActivity.this.finish();
                        } else if (StringUtils.antiAddictionType == 3) {
                            XYNewRealNameActivity.this.finish();
                            AntiAddictionManager.getInstance().handleRealNameResult(realNameInfo, StringUtils.payActivity);
                        } else {
                            // In the plain login flow only status "0" acts: from account
                            // management it marks isbang "1", otherwise it reports success "0" to
                            // the login callback.
                            if (realNameInfo.status.equals("0")) {
                                if (StringUtils.isFromManger) {
                                    StringUtils.isbang = "1";
                                    StringUtils.init();
                                } else {
                                    StringUtils.init();
                                    // These early returns leave the page open and also skip the
                                    // isRealName flag, the pay and online-time queries and the
                                    // final reset below.
                                    if (StringUtils.loginCallBack == null) {
                                        return;
                                    }

                                    if (StringUtils.isLogined) {
                                        return;
                                    }

                                    StringUtils.loginCallBack.success("0");
                                }
                            }

                            XYNewRealNameActivity.this.finish();
                        }

                        // Reached only for a bound account; it refreshes the pay count and online
                        // time using the new verified state.
                        StringUtils.isRealName = true;
                        XYLoginCenter.instance().getSurPayNum(XYNewRealNameActivity.this, "");
                        XYLoginCenter.instance().getGameOnlineTimeInfo(XYNewRealNameActivity.this);
                    } else {
                        // An unbound account clears the verified flag that saveRealName set.
                        StringUtils.isRealName = false;
                    }

                    StringUtils.init();
                }

            }
        });
    }

    /**
     * 实名认证提示框
     */
    public void showContinueDialog() {
        // Shown when a user with status "2" closes the page without verifying: it explains that
        // verification is required and offers to continue or quit.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout rlBack = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        RelativeLayout rlContent = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));
        TextView tvContent = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
        TextView tvOk = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView tvCancel = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));
        // The message comes from the settings field realname_auth_content, with a built-in default
        // when settings or that field are missing.
        tvContent.setText(XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_content) ? "应相关要求，必须完成实名认证才能进入游戏" : XYSdkPresenter.getSettings(this).realname_auth_content);
        String background;
        if (ChannelConfig.channel.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            background = "";
        } else {
            background = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, rlBack, 450, 370, background);
            rlContent.setBackground(ViewStyleUtils.createBackground(this, rlContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, rlBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
            rlContent.setBackground(ViewStyleUtils.createBackground(this, rlContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        tvCancel.setText("继续实名");
        ViewStyleUtils.setTextStyle(tvCancel, XYTheme.buttonSize, XYTheme.buttonColor);
        tvCancel.setBackground(ViewStyleUtils.createBackground(this, tvCancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        tvOk.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(tvOk, XYTheme.buttonSize, XYTheme.mainColor);
        // "继续实名" only dismisses, returning to the open form.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ViewStyleUtils.setTextStyle(tvContent, XYTheme.loginTipSize, XYTheme.primaryColor);
        tvOk.setText("关闭");
        // "关闭" fails the login callback, which the close handler has just checked is non-null.
        // isHideLogin is true only while AutoLoginHelper starts and is cleared right after; then
        // the state is reset and the page ends.
        tvOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                StringUtils.loginCallBack.fail();
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                AutoLoginHelper.getInstance().start(XYNewRealNameActivity.this);
                StringUtils.isHideLogin = false;
                StringUtils.init();
                finish();
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back presses are consumed, both down and up, so the page closes only through the close
        // icon, the dialogs or a successful verification.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, since initTheme and initClick use the views it binds.
        setContentView(ResourceUtils.getResId(this, "layout", "activity_new_real_name"));
        initView();
        initTheme();
        initClick();
    }

}
