/*
 * Shows a real-name verification form that collects a name and an ID number, submits them to the
 * SDK's verification endpoint, and then queries the account's status to decide how the login,
 * payment or anti-addiction flow goes on. onCreate finds every view by resource name and calls
 * initDatas. initDatas styles the views, installs the listeners through setListeners and picks one
 * of three layouts from the shared StringUtils flags: payment, minor-ID countdown or plain login.
 * Both confirm buttons run checkInput, then submitRealName. Its success handler stores the parsed
 * RealNameInfo and calls saveRealNameAndProceed, which runs queryRealNameStatus. Most flow state
 * lives in static StringUtils and XYSdkPresenter fields shared with other SDK screens, so these
 * handlers read and reset flags set elsewhere.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.RealNameInfo;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.widget.ClickSpanHelper;
import com.xy.common.xysdk.ChannelConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Public fields hold the views found in onCreate and the form values. The static get, set and call
 * helpers at the end expose them and the private steps to the anonymous listeners and callbacks,
 * which always pass this activity back in.
 */
public class XYRealNameActivity extends BaseControlActivity {
    public TextView mobileShakesText;
    /**
     * The icon's image and its Boolean tag are toggled together by the noTipsLayout listener.
     */
    public ImageView mobileShakeIcon;
    public LinearLayout realNameBg; // 实名认证背景

    public LinearLayout payRealBg; // 实名认证背景
    public TextView titleText; // 标题
    public ImageView backIcon; // 返回
    public ImageView closeIcon; // 关闭

    public ImageView clearCardIcon; // 清除身份证
    public ImageView clearNameIcon; // 清除名字

    public TextView promptText; // 提示
    public TextView promptOneText; // 提示1

    public TextView promptTwoText; // 提示2
    public RelativeLayout nameLayout; // 姓名输入框布局
    public RelativeLayout cardLayout; // 身份证输入框布局
    public EditText nameEdit; // 姓名输入框

    public EditText cardEdit; // 身份证号输入框
    /**
     * Snapshot of the two inputs taken by checkInput. submitRealName sends these values and
     * saveRealNameAndProceed copies them into StringUtils, so both steps depend on checkInput
     * having run first.
     */
    public String realName; // 姓名
    public String realCard; // 身份证号
    /**
     * Set to false when the back icon is tapped, and set by setPendingFlag.
     */
    public Boolean pendingFlag;
    public LinearLayout noTipsLayout;
    /**
     * Null until a successful submitRealName response is parsed or setUserRealInfo sets it.
     * queryRealNameStatus reads it through getUserRealInfo, so the status query has to follow the
     * submission's parse step.
     */
    public RealNameInfo userRealInfo;
    public Button okButton;//确定按钮

    public Button closeRemindButton;//关闭提醒
    public Button okNewButton;//立即实名

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and views are resolved by name through ResourceUtils. Each name has to exist in
        // the activity_real_name layout, because initDatas and the listeners use these views
        // without null checks.
        setContentView(ResourceUtils.getIdentifier(this, "layout", "activity_real_name"));
        realNameBg = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_realname_bg"));
        payRealBg = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_rl_real_bg"));
        titleText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_title"));
        backIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "iv_query_back"));
        closeIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_close"));
        clearCardIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_closecard"));
        clearNameIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_closename"));
        promptText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "tv_title_prompt"));
        promptOneText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "tv_title_promptone"));
        promptTwoText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "tv_title_prompttwo"));
        nameLayout = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "rl_name"));
        cardLayout = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "rl_card"));
        nameEdit = (EditText) findViewById(ResourceUtils.getIdentifier(this, "id", "et_name"));
        cardEdit = (EditText) findViewById(ResourceUtils.getIdentifier(this, "id", "et_card"));
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
        noTipsLayout = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_ll_no_tips"));
        mobileShakesText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_mobileshakes"));
        mobileShakeIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_mobileshakes"));

        okButton = (Button) findViewById(ResourceUtils.getIdentifier(this, "id", "bt_ok"));
        closeRemindButton = (Button) findViewById(ResourceUtils.getIdentifier(this, "id", "bt_closeremind"));
        okNewButton = (Button) findViewById(ResourceUtils.getIdentifier(this, "id", "bt_oknew"));

        // initDatas has to come after every findViewById above, since it styles these views and
        // calls setListeners on them.
        initDatas();
    }

    @Override
    public void setListeners() {
        noTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true tag means the row is showing unchecked. Example: in the minor-ID layout
                // initDatas sets the tag to true with the unchecked image. The first tap shows the
                // checked image, removes the tourist toast and flips the tag to false; a second
                // tap restores the unchecked image and the toast.
                if ((Boolean) mobileShakeIcon.getTag()) {
                    mobileShakeIcon.setImageBitmap(ChannelConfig.loadBitmap(XYRealNameActivity.this, "xyyou2_pay_checked.png"));
                    XYLoginCenter.instance().deltouristsToast();
                    mobileShakeIcon.setTag(false);
                } else {
                    mobileShakeIcon.setImageBitmap(ChannelConfig.loadBitmap(XYRealNameActivity.this, "xyyou2_pay_uncheck.png"));
                    XYLoginCenter.instance().touristsToast(StringUtils.gameActivity);
                    mobileShakeIcon.setTag(true);
                }
            }
        });

        //关闭提醒按钮
        closeRemindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the tourist countdown toast, clears the minor-ID flag and closes the
                // form without submitting anything.
                XYLoginCenter.instance().deltouristsToast();
                if (StringUtils.isAminorID) {
                    StringUtils.isAminorID = false;
                }
                finish();
            }
        });

        // 点击关闭按钮
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anti-addiction types 1, 2 and 3 take this branch, and any other value falls
                // through to the login and verification path below. Every path that does not
                // return and closes the form ends with StringUtils.init() at the bottom of the
                // listener.
                if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2) {
                    // With login type 1 and an unverified-login limit of 1, the form closes first.
                    // A login that has not finished yet is completed through finishLogin, and a
                    // pending payment is either cancelled or reopened.
                    if (StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1) {
                        finish();
                        if (!StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                            callFinishLogin(XYRealNameActivity.this);
                        }
                        if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.isPayAction = false;
                            StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            // The payment screen is closed when pay_smz is "2", or when it is "3"
                            // and realnamerules is 2. In any other case, including null settings,
                            // the pay frame is shown again. Example: pay_smz "3" with
                            // realnamerules 1 reopens the pay frame.
                            if ((XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showPayFrame();
                            }
                        }
                        // Resetting the type to 0 sends the next close into the non-anti-addiction
                        // branch, because the test above only accepts 1, 2 or 3.
                        StringUtils.antiAddictionType = 0;
                    } else {
                        // Otherwise a pending payment gets the same close-or-reopen handling.
                        // Without one, the switch-account dialog is shown and the form stays open
                        // until the user confirms there.
                        if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            finish();
                            StringUtils.isPayAction = false;
                            if ((XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showPayFrame();
                            }
                            StringUtils.antiAddictionType = 0;
                        } else {
                            showSwitchAccountDialog();
                        }
                    }
                    // A minor-ID session also closes the form here, whichever branch ran above.
                    if (StringUtils.isAminorID) {
                        StringUtils.isAminorID = false;
                        finish();
                    }
                } else {
                    // The soft keyboard is hidden for both fields before any of the exits below.
                    KeyboardUtils.hideSoftInput(nameEdit, XYRealNameActivity.this);
                    KeyboardUtils.hideSoftInput(cardEdit, XYRealNameActivity.this);
                    // Nothing is reported when no login callback is set; the form simply closes
                    // and the listener returns at once.
                    if (StringUtils.loginCallBack == null) {
                        finish();
                        return;
                    }
                    if (StringUtils.isAminorID) {
                        StringUtils.isAminorID = false;
                        finish();
                        return;
                    }
                    // The checks run in order. A verification required for payment (pay_smz "2"
                    // during a payment) fails the login callback. Status "3" outside the account
                    // manager reports success with "0". Status "2" opens the continue-verification
                    // dialog and returns, leaving the form open. Any other status just resets and
                    // closes.
                    if (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2") && StringUtils.isPayAction) {
                        StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        StringUtils.isPayAction = false;
                        StringUtils.loginCallBack.fail();
                    } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "3") && !StringUtils.isFromManger) {
                        StringUtils.loginCallBack.success("0");
                    } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "2")) {
                        // The dialog's own buttons decide what happens next. loginCallBack is
                        // non-null here because of the check above.
                        showContinueRealNameDialog();
                        return;
                    }
                    StringUtils.init();
                    finish();
                }
                // The switch-account dialog leaves the form open, so the flow state is kept until
                // the form closes.
                if (isFinishing()) {
                    StringUtils.init();
                }
            }
        });

        // 点击清理姓名
        clearNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the name TextWatcher, whose afterTextChanged hides this icon
                // again.
                nameEdit.getText().clear();
            }
        });

        // 点击清理身份证号
        clearCardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the name field, the card watcher hides this icon once the text is empty.
                cardEdit.getText().clear();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets pendingFlag and isrefreshUi, then rebuilds the input rows and buttons for
                // the current mode: payment, minor-ID countdown or plain login.
                pendingFlag = false;
                StringUtils.isrefreshUi = false;
                if (StringUtils.isPayAction) {
                    noTipsLayout.setVisibility(View.GONE);
                    // A non-zero realnamerules uses the server copy when it is present and
                    // otherwise leaves the prompt as it was. Rule 0 uses the
                    // xyyou_agreement_dialog_pay string instead.
                    if (StringUtils.realnamerules != 0) {
                        if (!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)) {
                            promptText.setText(StringUtils.realnameremindcopywriter);
                        }
                    } else {
                        promptText.setText(getString(ResourceUtils.getIdentifier(XYRealNameActivity.this, "string", "xyyou_agreement_dialog_pay")));
                    }
                    promptTwoText.setVisibility(View.GONE);
                    promptText.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOneText.setVisibility(View.GONE);
                    okButton.setText("确定");
                    titleText.setText(getString(ResourceUtils.getIdentifier(XYRealNameActivity.this, "string", "xyyou_user_real")));
                    closeIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    closeRemindButton.setVisibility(View.GONE);
                    okNewButton.setVisibility(View.GONE);
                } else if (StringUtils.isAminorID) {
                    noTipsLayout.setVisibility(View.GONE);
                    promptTwoText.setVisibility(View.VISIBLE);
                    promptText.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOneText.setVisibility(View.GONE);
                    promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
                    okButton.setText("立即实名");
                    // Unlike initDatas, this title is plain text without the highlighted minutes.
                    titleText.setText("试玩倒计时：" + StringUtils.touristsTime + "分钟");
                    closeIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                    // The minor-ID layout swaps okButton for the pair closeRemindButton and
                    // okNewButton.
                    okButton.setVisibility(View.GONE);
                    closeRemindButton.setVisibility(View.VISIBLE);
                    okNewButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.VISIBLE);
                    closeRemindButton.setVisibility(View.GONE);
                    okNewButton.setVisibility(View.GONE);
                    noTipsLayout.setVisibility(View.GONE);
                    promptTwoText.setVisibility(View.GONE);
                    promptText.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOneText.setVisibility(View.GONE);
                    okButton.setText("确定");
                    titleText.setText(getString(ResourceUtils.getIdentifier(XYRealNameActivity.this, "string", "xyyou_user_real")));
                    closeIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                    String promptTextStr = getString(ResourceUtils.getIdentifier(XYRealNameActivity.this, "string", "xyyou_agreement_realname"));
                    // The last four characters of the xyyou_agreement_realname string become a
                    // link to XYServiceActivity. For a 20-character string, the span runs from 16
                    // to 20.
                    ClickSpanHelper.setSpanText(XYRealNameActivity.this, promptText, promptTextStr, true, XYTheme.highlightColor, promptTextStr.length() - 4, promptTextStr.length(), 0, false, 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
                        }
                    });
                }
            }
        });

        // Both confirm buttons share checkInput, so validation and submission are the same in
        // every layout.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });

        okNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
    }

    /**
     * Builds a two-button dialog on the xyyou_dialog_select layout that asks whether to switch
     * accounts. Confirming logs out and closes this form and any pending payment screen; the other
     * button only dismisses the dialog.
     */
    public void showSwitchAccountDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(XYRealNameActivity.this).create();
        // show() runs before setLayout and setContentView, so the dialog window already exists
        // when its size and content are replaced.
        dialog.show();
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(XYRealNameActivity.this, 450.0F), DensityUtils.dp2px(XYRealNameActivity.this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getIdentifier(XYRealNameActivity.this, "layout", "xyyou_dialog_select"));
        TextView contentText = (TextView) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_tv_content_dialog"));
        TextView ok = (TextView) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_tv_ok_dialog"));
        TextView cancel = (TextView) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout dialogBack = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "rl_dialog_back"));
        RelativeLayout dialogContent = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_lly_content_dialog"));
        // Traced cases. A liuyan channel in landscape gets the background image at a fixed 450×370
        // with a transparent content box. A liuyan channel in portrait keeps the empty image name
        // and uses the theme size and background colour. Any other channel gets the image at the
        // theme size with the theme colour.
        String background = "";
        if (!ChannelConfig.channel.contains("liuyan") || DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            background = "xyyou2_bigdialogbackground.png";
        }
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, dialogBack, 450, 370, background);
            dialogContent.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, dialogBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
            dialogContent.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The view with the cancel id carries the 确定 label and performs the switch; the view with
        // the ok id carries 取消 and only dismisses. The styling below follows the ids, so the
        // filled button is the one that switches.
        ok.setText("取消");
        cancel.setText("确定");
        ViewStyleUtils.setTextStyle(cancel, XYTheme.buttonSize, XYTheme.buttonColor);
        cancel.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, cancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        ok.setBackground(ViewStyleUtils.createStrokeBackground(XYRealNameActivity.this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(ok, XYTheme.buttonSize, XYTheme.mainColor);
        contentText.setText("确定切换其他账号？");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: the dialog is dismissed, the account is logged out, the form is finished,
                // shared state is reset, and then the pay screen, if there is one, is closed too.
                StringUtils.loginType = 1;
                dialog.dismiss();
                XYLoginCenter.instance().logout(XYRealNameActivity.this);
                finish();
                StringUtils.init();
                if (StringUtils.isOpenisclick) {
                    StringUtils.isOpenisclick = false;
                }
                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 查询用户实名状态
     */
    public void queryRealNameStatus() {
        // Sends bd_vid, design_id, token and uid, encrypted by StringUtils.AESencryption, and
        // reads back an encrypted account record.
        StringBuilder paramData = new StringBuilder();
        paramData.append("bd_vid=" + StringUtils.bdVid);
        paramData.append("&design_id=" + StringUtils.desginId);
        paramData.append("&token=" + XYSdkPresenter.userInfo.token);
        paramData.append("&uid=" + XYSdkPresenter.userInfo.id);
        // Only onSuccess is overridden on the XYJsonCallback, so nothing in this class reacts to a
        // failed request.
        Soul.<XYCommonResp<EncryptedPayload>>loopGet(StringUtils.AESencryption(XYRealNameActivity.this, paramData, "https://sdk.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, XYRealNameActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        // A response whose isSuccess() is false is ignored here: the form stays
                        // open and StringUtils.init() is not called.
                        if (response.body().isSuccess()) {
                            EncryptedPayload encryptedPayload = result.result;
                            // The payload carries its own key. It is decrypted first, and Gson
                            // then parses the resulting text into an XY2AccountManagement record.
                            String info = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                            Gson gson = new Gson();
                            XY2AccountManagement accountManagement = gson.fromJson(info, XY2AccountManagement.class);
                            // isbang "1" marks a verified account. Its realcard, realname and
                            // agestatus replace the saved values, and the next step depends on
                            // antiAddictionType.
                            if (TextUtils.equals(accountManagement.isbang, "1")) {
                                StringUtils.realcard = accountManagement.realcard;
                                StringUtils.realname = accountManagement.realname;
                                StringUtils.agestatus = accountManagement.agestatus;
                                // Type 2 broadcasts close_all 3 on activity_control and closes the
                                // form. It then shows the anti-addiction dialog if either the
                                // duration limit or the period limit is 1, and otherwise completes
                                // the login. Example: durationLimit 0 with periodLimit 1 shows the
                                // dialog with type 2.
                                if (StringUtils.antiAddictionType == 2) {
                                    Intent intent = new Intent("activity_control");
                                    intent.putExtra("close_all", 3);
                                    sendBroadcast(intent);
                                    finish();
                                    if (getUserRealInfo(XYRealNameActivity.this).durationLimit == 1 || getUserRealInfo(XYRealNameActivity.this).periodLimit == 1) {
                                        XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, getUserRealInfo(XYRealNameActivity.this).loginType, 2, getUserRealInfo(XYRealNameActivity.this).durationLimit, getUserRealInfo(XYRealNameActivity.this).periodLimit, getUserRealInfo(XYRealNameActivity.this).limitLogin);
                                    } else {
                                        callFinishLogin(XYRealNameActivity.this);
                                    }
                                } else if (StringUtils.antiAddictionType == 1) {
                                    // Type 1 applies the same limit test and passes type 1 to the
                                    // dialog, but does not complete the login; the form closes
                                    // either way.
                                    if (getUserRealInfo(XYRealNameActivity.this).durationLimit == 1 || getUserRealInfo(XYRealNameActivity.this).periodLimit == 1) {
                                        XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, getUserRealInfo(XYRealNameActivity.this).loginType, 1, getUserRealInfo(XYRealNameActivity.this).durationLimit, getUserRealInfo(XYRealNameActivity.this).periodLimit, getUserRealInfo(XYRealNameActivity.this).limitLogin);
                                    }
                                    finish();
                                } else if (StringUtils.antiAddictionType == 3) {
                                    // Type 3 closes the form, then hands the parsed info and the
                                    // pending payment activity to AntiAddictionManager.
                                    finish();
                                    AntiAddictionManager.getInstance().handle(getUserRealInfo(XYRealNameActivity.this), StringUtils.payActivity);
                                } else {
                                    // With no anti-addiction type, status "0" from the submission
                                    // ends the flow. Coming from the account manager, it only
                                    // records isbang "1". Otherwise it resets and reports success
                                    // "0", unless there is no callback or the login has already
                                    // completed.
                                    if (getUserRealInfo(XYRealNameActivity.this).status.equals("0")) {
                                        if (StringUtils.isFromManger) {
                                            StringUtils.isbang = "1";
                                            StringUtils.init();
                                        } else {
                                            StringUtils.init();
                                            // These two early returns leave the form open and skip
                                            // the isRealName update and the follow-up requests
                                            // below.
                                            if (StringUtils.loginCallBack == null) {
                                                return;
                                            }
                                            if (StringUtils.isLogined) {
                                                return;
                                            }
                                            StringUtils.loginCallBack.success("0");
                                        }
                                    }
                                    finish();
                                }
                                // Reached by every branch that does not return. It marks the user
                                // as verified and refreshes the payable-amount and online-time
                                // data.
                                StringUtils.isRealName = true;
                                XYLoginCenter.instance().getSurPayNum(XYRealNameActivity.this, "");
                                XYLoginCenter.instance().getGameOnlineTimeInfo(XYRealNameActivity.this);
                            } else {
                                // An unverified account clears isRealName, which
                                // saveRealNameAndProceed had set to true before this query.
                                StringUtils.isRealName = false;
                            }
                            StringUtils.init();
                        }
                    }
                });
    }

    /**
     * Checks the two inputs in order and shows only the first problem, as a type-2 toast. Only
     * input that passes all three checks is submitted.
     */
    private void checkInput() {
        realName = nameEdit.getText().toString();
        realCard = cardEdit.getText().toString();

        if (TextUtils.isEmpty(realName) || !StringUtils.isLegalName(realName)) {
            ToastUtils.showWithType(XYRealNameActivity.this, "请输入正确的姓名", 2);
        } else if (TextUtils.isEmpty(realCard)) {
            ToastUtils.showWithType(XYRealNameActivity.this, "请输入正确的身份证号码", 2);
        } else if (realCard.length() < 15 || realCard.length() > 18) {
            ToastUtils.showWithType(XYRealNameActivity.this, "请输入正确的身份证号码", 2);
        } else {
            // submitRealName reads the realName and realCard fields assigned above, so those
            // assignments have to come first.
            submitRealName();
            StringUtils.closeSoftKeyboard(XYRealNameActivity.this);
        }
    }

    /**
     * Sends the account, uid, token, entered name, behavior_type and ID number. On success it
     * parses the returned RealNameInfo, updates the shared user state and continues to
     * saveRealNameAndProceed.
     */
    private void submitRealName() {
        // When isFastClick reports a repeated tap, nothing is sent.
        if (isFastClick()) {
            return;
        }
        StringBuilder params = new StringBuilder();
        params.append("account=" + XYSdkPresenter.userInfo.account);
        params.append("&uid=" + XYSdkPresenter.userInfo.id);
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&name=" + realName);
        // behavior_type is "2" for a registered user and "1" otherwise.
        params.append("&behavior_type=" + (XYSdkPresenter.userInfo.isRegistered() ? "2" : "1"));
        params.append("&idNumber=" + realCard);
        Soul.<XYCommonResp<EncryptedPayload>>loopGet(StringUtils.AESencryption(XYRealNameActivity.this, params, "https://sdk.example/sdkv3/profile/userVerified"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, XYRealNameActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            if (StringUtils.isOpenisclick) {
                                StringUtils.isOpenisclick = false;
                            }
                            // On success the server message appears as a type-3 toast; on failure
                            // it appears as type 2 in the else branch.
                            ToastUtils.showWithType(XYRealNameActivity.this, response.body().msg, 3);
                            EncryptedPayload encryptedPayload = result.result;
                            String info = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                            LogUtils.debug("====info" + info);
                            Gson gson = new Gson();
                            // userRealInfo has to be assigned before callSaveRealName, because the
                            // status query's handler reads it through getUserRealInfo.
                            userRealInfo = gson.fromJson(info, RealNameInfo.class);
                            XYSdkPresenter.userInfo.status = getUserRealInfo(XYRealNameActivity.this).status;
                            // Only a non-empty source equal to "reg" marks the user as registered;
                            // any other value leaves isreg unchanged.
                            if (!TextUtils.isEmpty(getUserRealInfo(XYRealNameActivity.this).source) && TextUtils.equals("reg", getUserRealInfo(XYRealNameActivity.this).source)) {
                                XYSdkPresenter.userInfo.isreg = "1";
                            }
                            // These two copies feed the close listener's test of
                            // antiAddictionLoginType 1 together with unsmz_limit_login 1.
                            StringUtils.unsmz_limit_login = getUserRealInfo(XYRealNameActivity.this).limitLogin;
                            StringUtils.antiAddictionLoginType = getUserRealInfo(XYRealNameActivity.this).loginType;
                            callSaveRealName(XYRealNameActivity.this);
                            // The countdown toast is removed in both cases. Only a minor-ID
                            // session closes the form here; in other sessions the status query's
                            // handler decides whether it closes.
                            if (StringUtils.isAminorID) {
                                StringUtils.isAminorID = false;
                                XYLoginCenter.instance().deltouristsToast();
                                finish();
                            } else {
                                XYLoginCenter.instance().deltouristsToast();
                            }
                        } else {
                            ToastUtils.showWithType(XYRealNameActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }


    /**
     * Completes the login. It greets the user and fetches payment data, marks the session as
     * logged in, and closes other SDK screens through the activity_control broadcast with
     * close_all 2. It may then show the notice window, registers the login and finally reports
     * success to the game.
     */
    private void finishLogin() {
        String name = "";
        // The greeting uses uname when it is non-empty and falls back to the account name.
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
            name = XYSdkPresenter.userInfo.uname;
        } else {
            name = XYSdkPresenter.userInfo.account;
        }

        // If showing the toast on the game activity throws, the exception is printed and the login
        // continues.
        try {
            ToastUtils.show(StringUtils.gameActivity, name + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }

        XYLoginCenter.instance().getPayUser(XYRealNameActivity.this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        XYLoginCenter.instance().needsLogin = false;
        // Setting isLogined here makes the close listener and queryRealNameStatus skip a second
        // login completion.
        StringUtils.isLogined = true;
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        XYRealNameActivity.this.sendBroadcast(intent);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().showNoticeWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(XYRealNameActivity.this, XYSdkPresenter.userInfo);
        if (XYLoginCenter.callback != null) {
            // The success callback is posted 500 ms later on a Handler bound to the calling
            // thread's looper. XYLoginCenter.callback is read again when the runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }

    }

    /**
     * Stores the entered values as the verified identity and flags the user as verified before
     * asking the server for the status; queryRealNameStatus may overwrite all three.
     */
    private void saveRealNameAndProceed() {
        StringUtils.realcard = realCard; // 身份证
        StringUtils.realname = realName; // 姓名
        StringUtils.isRealName = true;
        queryRealNameStatus();

    }

    private void setAgreementSpan() {
        // The 55-character prompt gets two links. Characters 2 to 37, the bracketed notice title,
        // open XYUserAgreementPrivacyActivity with code "2". Characters 51 to 55, the last four,
        // open XYServiceActivity. Changing the text means moving both ranges.
        String content = "根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。咨询客服";
        SpannableStringBuilder spanStr = new SpannableStringBuilder(content);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

                // Both spans draw in the theme highlight colour without an underline.
                ds.setColor(Color.parseColor(XYTheme.highlightColor));
                ds.setUnderlineText(false);
            }
        }, 2, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

                ds.setColor(Color.parseColor(XYTheme.highlightColor));
                ds.setUnderlineText(false);
            }
        }, 51, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the spans receive taps, and the transparent highlight stops a
        // pressed link from being tinted.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        promptText.setText(spanStr);
        promptText.setHighlightColor(Color.parseColor("#00000000"));
    }

    /**
     * These static helpers take the activity explicitly and either return or set one field, or
     * call one private method. The listeners and callbacks above reach the activity's state
     * through them.
     */
    public static TextView getPromptOneText(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.promptOneText;
    }

    public static EditText getNameEdit(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.nameEdit;
    }

    public static ImageView getClearNameIcon(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.clearNameIcon;
    }

    public static EditText getCardEdit(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.cardEdit;
    }

    public static ImageView getClearCardIcon(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.clearCardIcon;
    }

    /**
     * Returns null until userRealInfo has been set.
     */
    public static RealNameInfo getUserRealInfo(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.userRealInfo;
    }


    /**
     * callCheckInput, callFinishLogin and callSaveRealName run the matching private step on the
     * given activity.
     */
    public static void callCheckInput(XYRealNameActivity xyRealNameActivity) {
        xyRealNameActivity.checkInput();
    }

    public static void callFinishLogin(XYRealNameActivity xyRealNameActivity) {
        xyRealNameActivity.finishLogin();
    }

    public static void callSaveRealName(XYRealNameActivity xyRealNameActivity) {
        xyRealNameActivity.saveRealNameAndProceed();
    }

    public static RelativeLayout getNameLayout(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.nameLayout;
    }

    public static RelativeLayout getCardLayout(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.cardLayout;
    }

    public static Boolean setPendingFlag(XYRealNameActivity xyRealNameActivity, Boolean value) {
        xyRealNameActivity.pendingFlag = value;
        return value;
    }

    public static Button getOkButton(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.okButton;
    }

    public static Button getOkNewButton(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.okNewButton;
    }

    public static Button getCloseRemindButton(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.closeRemindButton;
    }

    public static ImageView getBackIcon(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.backIcon;
    }

    public static TextView getPromptTwoText(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.promptTwoText;
    }

    public static ImageView getCloseIcon(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.closeIcon;
    }

    /**
     * Replaces the stored RealNameInfo that the status query's handler reads, and returns the
     * argument.
     */
    public static RealNameInfo setUserRealInfo(XYRealNameActivity activity, RealNameInfo realNameInfo) {
        activity.userRealInfo = realNameInfo;
        return realNameInfo;
    }

    public static LinearLayout getNoTipsLayout(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.noTipsLayout;
    }

    public static ImageView getMobileShakeIcon(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.mobileShakeIcon;
    }

    public static TextView getPromptText(XYRealNameActivity xyRealNameActivity) {
        return xyRealNameActivity.promptText;
    }

    /**
     * Shown when a closing user's status is "2". 继续实名 only dismisses, so the form stays open. 关闭
     * fails the login callback, runs an automatic login with isHideLogin set for that call, resets
     * shared state and closes the form.
     */
    public void showContinueRealNameDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(XYRealNameActivity.this).create();
        dialog.show();
        // Sizing and backgrounds follow the same channel and orientation cases as
        // showSwitchAccountDialog.
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(XYRealNameActivity.this, 450.0F), DensityUtils.dp2px(XYRealNameActivity.this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getIdentifier(XYRealNameActivity.this, "layout", "xyyou_dialog_select"));
        RelativeLayout dialogBack = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "rl_dialog_back"));
        RelativeLayout dialogContent = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_lly_content_dialog"));
        TextView contentText = (TextView) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_tv_content_dialog"));
        TextView ok = (TextView) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_tv_ok_dialog"));
        TextView cancel = (TextView) dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYRealNameActivity.this, "id", "xyyou_tv_cancel_dialog"));

        String background = "";
        if (!ChannelConfig.channel.contains("liuyan") || DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            background = "xyyou2_bigdialogbackground.png";
        }
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, dialogBack, 450, 370, background);
            dialogContent.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, dialogBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
            dialogContent.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        ok.setText("关闭");
        cancel.setText("继续实名");
        ViewStyleUtils.setTextStyle(cancel, XYTheme.buttonSize, XYTheme.buttonColor);
        cancel.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, cancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        ok.setBackground(ViewStyleUtils.createStrokeBackground(XYRealNameActivity.this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(ok, XYTheme.buttonSize, XYTheme.mainColor);
        contentText.setText("应相关要求，必须完成实名认证才能进入游戏");
        ViewStyleUtils.setTextStyle(contentText, XYTheme.loginTipSize, XYTheme.primaryColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // loginCallBack is read without a null check; the close listener only opens this
                // dialog after it has confirmed the callback is non-null.
                StringUtils.loginCallBack.fail();
                // isOneClickLogin is cleared, and isHideLogin is true only around the
                // AutoLoginHelper call, being cleared right after it returns.
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                AutoLoginHelper.getInstance().login(XYRealNameActivity.this);
                StringUtils.isHideLogin = false;
                StringUtils.init();
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event, press and release, is consumed, so the form can only be left
        // through its own buttons and close icon.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void initDatas() {
        // Applies the same background cases as the dialogs to realNameBg and payRealBg, using the
        // theme UI size.
        String background = "";
        if (!ChannelConfig.channel.contains("liuyan") || DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            background = "xyyou2_bigdialogbackground.png";
        }
        if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(XYRealNameActivity.this)) {
            ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, realNameBg, 450, 370, background);
            payRealBg.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, payRealBg, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, realNameBg, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
            payRealBg.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, payRealBg, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        closeIcon.setImageBitmap(ChannelConfig.loadBitmap(XYRealNameActivity.this, "xyyou2_new_cloes.png"));
        clearNameIcon.setImageBitmap(ChannelConfig.loadBitmap(XYRealNameActivity.this, "xyyou2_new_cloes.png"));
        clearCardIcon.setImageBitmap(ChannelConfig.loadBitmap(XYRealNameActivity.this, "xyyou2_new_cloes.png"));
        mobileShakeIcon.setImageBitmap(ChannelConfig.loadBitmap(XYRealNameActivity.this, "xyyou2_pay_uncheck.png"));
        ViewStyleUtils.setTextStyle(promptText, 12, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(promptOneText, 12, XYTheme.mainColor);
        ViewStyleUtils.setBackgroundAsset(XYRealNameActivity.this, nameLayout, "xyyou2_inputbox_bg.png");
        ViewStyleUtils.setBackgroundAsset(XYRealNameActivity.this, cardLayout, "xyyou2_inputbox_bg.png");
        ViewStyleUtils.setTextStyle(nameEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(cardEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        nameEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        cardEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(mobileShakesText, XYTheme.buttonSize, XYTheme.secondaryColor);

        titleText.setText(getString(ResourceUtils.getIdentifier(XYRealNameActivity.this, "string", "xyyou_user_real")));
        // okButton uses the xyyou2_clickbutton.png image when findBitmap returns one, and
        // otherwise a rounded mainColor background at the theme button size.
        if (ChannelConfig.findBitmap(XYRealNameActivity.this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            okButton.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        // The two minor-ID buttons have a fixed 203×40 size. One gets a filled rounded background,
        // the other a 1-wide mainColor border on transparent.
        okNewButton.setBackground(ViewStyleUtils.createRoundBackground(XYRealNameActivity.this, okNewButton, 203, 40, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(okNewButton, XYTheme.buttonSize, XYTheme.buttonColor);
        closeRemindButton.setBackground(
                ViewStyleUtils.createBorderBackground(XYRealNameActivity.this, closeRemindButton, 203, 40, 1,
                        XYTheme.mainColor, XYTheme.transparent,
                        XYTheme.buttonRadius, XYTheme.buttonRadius,
                        XYTheme.buttonRadius, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(closeRemindButton, XYTheme.buttonSize, XYTheme.mainColor);

        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
        // setListeners runs before the layout is chosen; the TextWatchers are added last.
        setListeners();
        // Payment mode wins over minor-ID mode when both flags are set, because isAminorID is only
        // checked in the else branch.
        if (StringUtils.isPayAction) {
            // 支付调用
            if (StringUtils.realnamerules != 0) {
                if (!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)) {
                    promptText.setText(StringUtils.realnameremindcopywriter);
                }
            } else {
                setAgreementSpan();
            }
            noTipsLayout.setVisibility(View.GONE);
            closeRemindButton.setVisibility(View.GONE);
            okNewButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);

        } else {
            if (StringUtils.isAminorID) {
                closeRemindButton.setVisibility(View.VISIBLE);
                okNewButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
                promptTwoText.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.VISIBLE);
                promptOneText.setVisibility(View.GONE);
                promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
                okNewButton.setText("立即实名");
                // The highlighted tail covers the minutes plus the two-character suffix. For
                // touristsTime "30", the title has 10 characters, index is 4 and the span runs 6
                // to 10. For "5", it has 9 characters, index is 3 and the span runs 6 to 9. Any
                // other length also uses 3.
                String countdownText = "试玩倒计时：" + StringUtils.touristsTime + "分钟";
                int index = -1;
                if (StringUtils.touristsTime.length() == 2) {
                    index = 4;
                } else {
                    index = 3;
                }
                ClickSpanHelper.setSpanText(XYRealNameActivity.this, titleText, countdownText, true, XYTheme.highLevelColor, countdownText.length() - index, countdownText.length(), 0, false, 0, 0, null);
                closeIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                noTipsLayout.setVisibility(View.GONE);
                // Only this layout sets the tag, to true, matching the unchecked image loaded
                // earlier; the noTipsLayout listener casts it to Boolean.
                mobileShakeIcon.setTag(true);
            } else {
                closeRemindButton.setVisibility(View.GONE);
                okNewButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                noTipsLayout.setVisibility(View.GONE);
                setAgreementSpan();
            }
        }

        // 姓名输入框监听
        nameEdit.addTextChangedListener(new TextWatcher() {

            // Spaces are removed as they are typed or pasted. The text is split on single spaces,
            // rejoined, written back, and the cursor is set to start, where the change began.
            // setText calls this method again with a space-free text, so the rewrite stops after
            // one pass. Example: typing a space after "ab" gives "ab " with start 2, which becomes
            // "ab" with the cursor at 2.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    getNameEdit(XYRealNameActivity.this).setText(joined);
                    getNameEdit(XYRealNameActivity.this).setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field has text, so clearing the field or
                // deleting its last character hides it.
                if (s.length() > 0) {
                    getClearNameIcon(XYRealNameActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getClearNameIcon(XYRealNameActivity.this).setVisibility(View.GONE);
                }
            }
        });

        // 身份证输入框监听
        cardEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The ID number gets the same space stripping before checkInput measures its
                // length; for example, "12 34" becomes "1234".
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    getCardEdit(XYRealNameActivity.this).setText(joined);
                    getCardEdit(XYRealNameActivity.this).setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The ID clear icon follows the same show-only-when-non-empty rule.
                if (s.length() > 0) {
                    getClearCardIcon(XYRealNameActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getClearCardIcon(XYRealNameActivity.this).setVisibility(View.GONE);
                }
            }
        });
    }
}
