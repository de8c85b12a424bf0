/*
 * Runs the password set-or-change flow as a series of steps inside one layout, switching panels by
 * visibility instead of starting new screens. onCreate picks the mode from the isetpass intent
 * extra. Change mode offers two routes to the new password: the old password or the security
 * phone. Set mode starts from the bound phone. Clicks call goToStep, which pushes the step onto
 * stepHistory and calls showStep. The back icon and back key pop that stack and call showStep with
 * isBack true. Each check (SMS code or old password) leaves a verifyId that submitNewPassword
 * sends; a successful change saves the account, refreshes status flags and offers a relogin
 * dialog.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.MaxLengthFilter;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.ChannelConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fields are shared between the click listeners, showStep and the network callbacks. The title
 * text also acts as state: the back icon and the confirm button branch on the exact title strings
 * that showStep sets. Changing a title literal in showStep therefore needs the matching comparison
 * changed as well.
 */
public class XYSetthePasswordActivity extends BaseControlActivity {

    public Context context;
    public LinearLayout tileBgLayout;
    public TextView titleView;
    /**
     * Phone number for the current mode: the password-protection phone in change mode, the bound
     * phone in set mode. It is masked for display and sent unmasked as the mobile parameter of the
     * SMS request and the code check.
     */
    public String phone = "";
    public ImageView closeIcon;
    public ImageView queryBackIcon;
    public RelativeLayout backgroundLayout;
    public LinearLayout validationPhoneLayout;
    public TextView safetyExplainView;
    public TextView boundPhoneView;
    public Button bindPhoneButton;
    public RelativeLayout inputBoxLayout;
    public LinearLayout inputCodeLayout;
    public TextView codeSentView;
    public TextView codePhoneView;
    public XY_CodeView codeView;
    public Button sendCodeButton;
    public Button completeButton;
    public LinearLayout setNewPasswordLayout;
    public TextView originalPasswordView;
    public TextView newPasswordView;
    public EditText passwordEdit;
    public RelativeLayout securityLevelLayout;
    public TextView securityLevelView;
    public TextView securityLevelBottomView;
    public TextView securityLevelCentreView;
    public TextView securityLevelHighView;
    public TextView securityLevelExplainView;
    public Button confirmButton;
    public LinearLayout passwordOptionsLayout;
    public TextView authModeView;
    public RelativeLayout passwordOptionLayout;
    public ImageView loginPasswordIcon;
    public TextView passwordOptionView;
    public ImageView loginPasswordBackIcon;
    public View dividerView;
    public RelativeLayout phoneOptionLayout;
    public ImageView loginPhoneIcon;
    public TextView loginPhoneView;
    public ImageView loginPhoneBackIcon;
    public View loginDividerView;
    public LinearLayout secureVerifyLayout;
    public TextView secureVerifyView;
    public ImageView phoneIcon;
    public Button secureVerifyButton;
    public TextView phoneVerifyView;
    public AlertDialog dialog;
    public RelativeLayout itemLayout;
    public TextView itemView;
    public ImageView itemCheckIcon;
    public RelativeLayout itemLayoutOne;
    public TextView itemViewOne;
    public ImageView itemCheckIconOne;

    public ImageView showPasswordIcon;
    /**
     * Whether passwordEdit currently shows plain text. The eye icon toggles it, and showStep
     * resets it to true on the new-password step and to false on the old-password step.
     */
    public boolean passwordVisible;
    public TextView dialogContentView;
    public TextView dialogOkView;
    public TextView dialogCancelView;
    /**
     * Last trimmed contents of passwordEdit, captured by the confirm button. It is what
     * verifyOldPassword and submitNewPassword encode and send, and what the save methods and
     * finishAndRelogin store after a successful change.
     */
    public String password;

    /**
     * Verification id passed from one request to the next. It is set by the SMS request, by
     * verifyPhoneCode and by verifyOldPassword. It is sent by verifyPhoneCode and
     * submitNewPassword, linking the new password to the earlier check.
     */
    public String verifyId;

    // 定义计时器
    public CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        // The timer runs 60000 ms with 1000 ms ticks. Each tick disables the send button and shows
        // the whole seconds left, e.g. 45300 ms left gives 45300 / 1000 = 45, shown as 45秒后重发.
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // When the time runs out the button is re-enabled and shows 重发验证码. bindPhoneButton and
            // secureVerifyButton compare against this exact text before they allow another SMS
            // request.
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重发验证码");
        }
    };
    /**
     * True when change mode has a non-empty protection phone. It decides whether the
     * security-phone option shows the number or an unset note, and whether tapping that option is
     * allowed.
     */
    public boolean hasPhone = false;
    /**
     * Stack of visited steps: 20 start screen, 0 SMS code, 1 new password, 2 old password, 3
     * security-phone check. showStep pushes a step only when it differs from the top entry. Back
     * navigation pops one entry and shows the new top, so a size of 1 means there is nothing left
     * to go back to.
     */
    public ArrayList<Integer> stepHistory = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = XYSetthePasswordActivity.this;
        // Seeds the history with the start screen before any navigation. The back handlers pop
        // only while more than this entry remains, so 20 is never removed and forward calls always
        // find a top entry to compare.
        stepHistory.add(20);
        //隐藏虚拟按键
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Layout and view ids are looked up by resource name through ResourceUtils, so every name
        // string here must match the layout exactly.
        setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou_activity_setthe_password"));
        tileBgLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_ll_tile_bg"));
        LinearLayout tileLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_ll_tile"));
        backgroundLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xy_view_bg_setthe_password"));
        RelativeLayout payQueryTitleLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_payquery_title"));
        titleView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_title"));
        closeIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_close"));
        queryBackIcon = findViewById(ResourceUtils.getResourceId(this, "id", "iv_query_back"));
        validationPhoneLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_validation_phone"));
        safetyExplainView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_accountsafety_explain"));
        phoneIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_iphoneicon"));
        boundPhoneView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_inbind_phone"));
        bindPhoneButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_bt_inbind_phone"));
        inputCodeLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_inputcode"));
        codeSentView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_verification_code_sent"));
        codePhoneView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_code_phone"));
        codeView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_verificationcodeview"));
        sendCodeButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_bt_send_code"));
        completeButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_bt_complete"));
        setNewPasswordLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_setnewpassword"));
        originalPasswordView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_originalpassword"));
        newPasswordView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_newpassword"));
        inputBoxLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_inputbox_bg"));
        passwordEdit = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_edit_account_setnewpassword"));
        showPasswordIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_show_passwords"));
        securityLevelLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_securitylevel"));
        securityLevelView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_securitylevel"));
        securityLevelBottomView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_securitylevel_bottom"));
        securityLevelCentreView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_securitylevel_centre"));
        securityLevelHighView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_securitylevel_high"));
        securityLevelExplainView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_securitylevel_explain"));
        confirmButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_bt_confirm"));
        passwordOptionsLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_password_change_options"));
        authModeView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_selectauthenticationmode"));
        passwordOptionLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_password_change_options_password"));
        loginPasswordIcon =  findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_loginpassword_icon"));
        passwordOptionView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_password_change_options"));
        loginPasswordBackIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_loginpassword_backicon"));
        dividerView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_view_setthe"));
        phoneOptionLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_password_change_options_phone"));
        loginPhoneIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_loginphone_icon"));
        loginPhoneView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_loginphone"));
        loginPhoneBackIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_loginphoneback"));
        loginDividerView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_view_loginphone"));
        secureVerifyLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_securecellphoneverification"));
        secureVerifyView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_securecellphoneverification"));
        itemLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_item"));
        itemView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_item_tv"));
        itemCheckIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_item_cb"));
        itemLayoutOne = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_itemone"));
        itemViewOne = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_item_tvone"));
        itemCheckIconOne = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_item_cbone"));
        secureVerifyButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_bt_securecellphoneverification"));
        phoneVerifyView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_phoneverification"));
        // Installs MaxLengthFilter with the arguments 20 and 0 as the field's only filter. The
        // minimum length of 6 is checked separately in the confirm handler, and the texts of the
        // new-password step speak of 6 to 20 characters.
        passwordEdit.setFilters(new InputFilter[]{new MaxLengthFilter(20, 0)});

        // For the channel matched by name, portrait uses an empty image name; every other case
        // uses the big dialog image.
        String backgroundUrl = "";
        if (ChannelConfig.channelName.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            backgroundUrl = "";
        } else {
            backgroundUrl = "xyyou2_bigdialogbackground.png";
        }

        // In landscape on that channel the panel gets a fixed 450 by 370 image and a transparent
        // title background. Otherwise the theme's dialog size and background colour are used.
        if (ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, 450, 370, backgroundUrl);
            tileBgLayout.setBackground(
                    ViewStyleUtils.createBackground(this, tileBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundUrl);

            tileBgLayout.setBackground(
                    ViewStyleUtils.createBackground(this, tileBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        ViewStyleUtils.setBackgroundImage(this, inputBoxLayout, "xyyou2_inputbox_bg.png");

        queryBackIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou3_new_cloes.png"));
        phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_account_bindphone.png"));
        loginPasswordIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_setup_password.png"));
        loginPasswordBackIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_back_right.png"));
        loginPhoneIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_account_bindphone.png"));
        loginPhoneBackIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_back_right.png"));
        itemCheckIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_pay_checked.png"));
        itemCheckIconOne.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_pay_uncheck.png"));
        ViewStyleUtils.applyStyle(secureVerifyButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.applyStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.applyStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.applyStyle(bindPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);

        // Buttons use the channel's button image when that asset exists. Otherwise they fall back
        // to a drawn background in the main colour with the theme's button radius.
        if (ChannelConfig.getAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setBackgroundImage(this, bindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setBackgroundImage(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setBackgroundImage(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setBackgroundImage(this, secureVerifyButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            bindPhoneButton.setBackground(
                    ViewStyleUtils.createBackground(this, bindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            completeButton.setBackground(
                    ViewStyleUtils.createBackground(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            confirmButton.setBackground(
                    ViewStyleUtils.createBackground(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            secureVerifyButton.setBackground(
                    ViewStyleUtils.createBackground(this, secureVerifyButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

        }

        ViewStyleUtils.applyStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.applyStyle(originalPasswordView, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(safetyExplainView, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(boundPhoneView, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(codeSentView, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(codePhoneView, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.applyStyle(newPasswordView, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(authModeView, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(passwordOptionView, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyStyle(loginPhoneView, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyStyle(securityLevelView, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(securityLevelExplainView, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(dividerView, 0, XYTheme.theDividerColor);
        ViewStyleUtils.applyStyle(loginDividerView, 0, XYTheme.theDividerColor);
        ViewStyleUtils.applyStyle(secureVerifyView, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(phoneVerifyView, XYTheme.buttonSize, XYTheme.supportColor);
        // The first phone row starts in the selected look and the second in the transparent one,
        // matching the checked and unchecked icons set above.
        itemLayout.setBackground(
                ViewStyleUtils.createBackground(context, itemLayout, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
        itemLayoutOne.setBackground(
                ViewStyleUtils.createBackground(context, itemLayoutOne, 290, 32, XYTheme.transparent, 5.0F));

        ViewStyleUtils.applyStyle(itemView, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(itemViewOne, XYTheme.buttonSize, XYTheme.secondaryColor);
        // The mode comes from the isetpass extra: 1 selects change-password mode, and any other
        // value selects set-password mode. The extra must be present, because equals is called on
        // it directly.
        String ispwd = getIntent().getStringExtra("isetpass");
        LogUtils.debug("===isetpass" + ispwd);
        queryBackIcon.setVisibility(View.VISIBLE);
        if (ispwd.equals("1")) {
            // Change mode uses the password-protection phone. A null or empty value counts as no
            // phone, so the security-phone option shows an unset note and refuses clicks.
            phone = StringUtils.pwdPhone;
            titleView.setText("修改密码");
            passwordOptionsLayout.setVisibility(View.VISIBLE);
            hasPhone = !(phone == null || phone.equals(""));
            if (!hasPhone) {
                String s = "密保手机  (未设置)";

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor));
                // The coloured span starts at index 4, after the four characters 密保手机. Only the
                // spaces and (未设置) that follow take the support colour.
                spannableStringBuilder.setSpan(colorSpan, 4, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                loginPhoneView.setText(spannableStringBuilder);
            } else {
                // With a phone, the first row shows it masked and the second row is made
                // INVISIBLE, so it still keeps its space in the layout.
                itemView.setText(StringUtils.maskPhone(phone));
                itemLayout.setVisibility(View.VISIBLE);
                itemLayoutOne.setVisibility(View.INVISIBLE);
            }
        } else {
            // Set mode shows the masked bound phone and the panel whose button requests an SMS
            // code for it.
            phone = StringUtils.bindPhone;
            boundPhoneView.setText(StringUtils.maskPhone(phone));
            titleView.setText("设置密码");
            validationPhoneLayout.setVisibility(View.VISIBLE);
        }
        queryBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than the seeded entry, the icon steps back one entry: history [20, 3,
                // 0] shows step 3 and leaves [20, 3]. On the new-password title it instead hides
                // both keyboards and closes the activity, leaving the history untouched. With only
                // 20 left it simply finishes.
                if (stepHistory != null && stepHistory.size() > 1) {
                    if (titleView.getText().toString().equals("请设置新密码")){
                        try {
                            KeyboardUtils.hideKeyboard(passwordEdit, context);
                            codeView.hideSoftInput();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                        return;
                    }
                    // The previous step is the second-to-last entry; it must be read before the
                    // last entry is removed.
                    int way = stepHistory.get(stepHistory.size() - 2);
                    LogUtils.debug("way : " + way);
                    stepHistory.remove(stepHistory.size() - 1);
                    KeyboardUtils.hideKeyboard(XYSetthePasswordActivity.this);
                    showStep(way, true);
                } else {
                    finish();
                }
            }
        });
        // Both keyboards are hidden before finishing; an exception while hiding them is printed
        // and does not stop the close.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    KeyboardUtils.hideKeyboard(passwordEdit, context);
                    codeView.hideSoftInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An SMS may be requested only while the send button shows the resend label set by
                // the timer's onFinish. During the countdown the text differs, so only a
                // too-frequent notice appears. Type 2 is the only type passed in this file.
                if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    requestVerifyCode(2);
                } else {
                    ToastUtils.show(context, "操作频繁，请一分钟后再试", 1);
                }
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual resend: clears the code boxes, focuses the first one, and restarts the 60
                // s countdown from full length; cancel before start resets a running timer. The
                // request reuses the last type. On success goToStep(0) restarts the timer again,
                // and since 0 is already on top no history entry is added.
                codeView.clearCode();
                codeView.setFocus(0);
                // 重置计时器
                countDownTimer.cancel();
                countDownTimer.start();
                requestVerifyCode(codeType);
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode = codeView.getCodeText();

                // Requires exactly 6 characters; a null, empty or shorter code only shows an error
                // toast. The value is kept in verifyCode, but verifyPhoneCode reads the code from
                // codeView again.
                boolean isVerifyCode = verifyCode != null && !verifyCode.equals("") && verifyCode.length() == 6;
                if (isVerifyCode) {
                    verifyPhoneCode(2);
                } else {
                    ToastUtils.show(context, "短信验证码错误", 2);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Which request runs depends on the current title. The old-password title calls
                // verifyOldPassword, the new-password title calls submitNewPassword, and any other
                // title does nothing. Both paths reject empty input and input shorter than 6
                // characters after trimming.
                password = passwordEdit.getText().toString().trim();
                if (titleView.getText().toString().equals("输入原密码")) {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.show(context, "密码不可为空", 1);
                        return;
                    }
                    if (password.length() < 6) {
                        ToastUtils.show(context, "密码格式错误", 2);
                        return;
                    }
                    verifyOldPassword();
                } else if (titleView.getText().toString().equals("请设置新密码")) {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.show(context, "密码不可为空", 1);
                        return;
                    }
                    if (password.length() < 6) {
                        ToastUtils.show(context, "密码格式错误\n6~20位字母数字符号", 2);
                        return;
                    }
                    submitNewPassword();
                }
            }
        });
        phoneOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a protection phone the option only shows a toast, and no step is pushed.
                if (!hasPhone) {
                    ToastUtils.show(context, "未设置密保手机", 1);
                    return;
                }
              goToStep(3);
            }

        });
        // Old-password route: pushes and shows step 2.
        passwordOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStep(2);
            }
        });
        // The two phone rows act as a visual single choice: each click repaints both backgrounds,
        // text colours and check icons. No selection is stored, and every request uses phone
        // regardless of the row clicked.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemLayout.setBackground(
                        ViewStyleUtils.createBackground(context, itemLayout, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
                itemLayoutOne.setBackground(
                        ViewStyleUtils.createBackground(context, itemLayoutOne, 290, 32, XYTheme.transparent, 5.0F));

                ViewStyleUtils.applyStyle(itemView, XYTheme.buttonSize, XYTheme.mainColor);
                ViewStyleUtils.applyStyle(itemViewOne, XYTheme.buttonSize, XYTheme.primaryColor);
                itemCheckIcon.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou2_pay_checked.png"));
                itemCheckIconOne.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou2_pay_uncheck.png"));
            }
        });
        itemLayoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemLayout.setBackground(
                        ViewStyleUtils.createBackground(context, itemLayout, 290, 32, XYTheme.transparent, 5.0F));
                itemLayoutOne.setBackground(
                        ViewStyleUtils.createBackground(context, itemLayoutOne, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
                ViewStyleUtils.applyStyle(itemView, XYTheme.buttonSize, XYTheme.primaryColor);
                ViewStyleUtils.applyStyle(itemViewOne, XYTheme.buttonSize, XYTheme.mainColor);
                itemCheckIcon.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou2_pay_uncheck.png"));
                itemCheckIconOne.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou2_pay_checked.png"));
            }
        });

        // Same cooldown check as bindPhoneButton, here requesting an SMS for the protection phone
        // shown in step 3.
        secureVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    requestVerifyCode(2);
                } else {
                    ToastUtils.show(context, "操作频繁，请一分钟后再试", 1);
                }
            }
        });
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between masked and plain text. Afterwards the cursor is moved to
                    // the end of the text, so typing continues after the last character.
                    if (passwordVisible) {
                        //密码不可见
                        showPasswordIcon.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou3_eyesclosed.png"));
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisible = false;
                    } else {
                        //让密码可见
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        showPasswordIcon.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou3_eyesopen.png"));
                        passwordVisible = true;
                    }
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }
        );
        // Called by the code view when input finishes. It accepts 6 or more characters, unlike the
        // complete button, which needs exactly 6, and checks the code with type 2.
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                boolean isVerifyCode = !TextUtils.isEmpty(content) && content.length() >= 6;
                if (isVerifyCode) {
                    verifyPhoneCode(2);
                } else {
                    ToastUtils.show(context, "短信验证码错误", 2);
                }
            }
        });
    }

    /**
     * Shows one step's panel. Forward calls push the step unless it is already on top; back calls
     * leave the history alone because the caller has already popped it. Each case sets the title
     * string that the confirm button and back icon later compare.
     */
    public void showStep(int step, boolean isBack) {
        if (!isBack) {
            int i = stepHistory.get(stepHistory.size() - 1);
            LogUtils.debug("config : " + step + "    i : " + i);
            if (i != step) {
                LogUtils.debug("add : " + step);
                stepHistory.add(step);
            }
        } else {
            LogUtils.debug("isBack : " + step);
        }

        switch (step) {
            // SMS code step. Forward entry hides the verification panels, restarts the countdown
            // from 60 s and focuses the first box. Coming back from the new-password step instead
            // clears the code, hides the keyboard and hides the new-password panel.
            case 0: {
                inputCodeLayout.setVisibility(View.VISIBLE);
                titleView.setText("输入短信验证码");
                codePhoneView.setText(StringUtils.maskPhone(phone));
                if (!isBack) {
                    inputCodeLayout.setVisibility(View.VISIBLE);
                    titleView.setText("输入短信验证码");
                    secureVerifyLayout.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    countDownTimer.start();
                    codeView.setFocus(0);
                    validationPhoneLayout.setVisibility(View.GONE);
                } else {
                    codeView.clearCode();
                    codeView.hideSoftInput();
                    setNewPasswordLayout.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                // New-password step. On forward entry the field starts visible and empty, and the
                // strength views are shown. The account label shows uname when the user type is 1
                // and uname is non-empty, otherwise account.
                titleView.setText("请设置新密码");
                setNewPasswordLayout.setVisibility(View.VISIBLE);
                codeView.hideSoftInput();
                if (!isBack) {
                    passwordVisible = true;
                    showPasswordIcon.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou3_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setFocusable(true);
                    passwordEdit.setFocusableInTouchMode(true);
                    passwordEdit.requestFocus();
                    // 设置输入框提示
                    setHintText("支持6~20位数字字母符号");
                    newPasswordView.setText("新密码");
                    passwordEdit.setText("");// 密码输入框内容置空
                    securityLevelLayout.setVisibility(View.VISIBLE);
                    String user ;
                    if (TextUtils.equals(XYSdkPresenter.userInfo.type,"1") && !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
                        user = XYSdkPresenter.userInfo.uname;
                        originalPasswordView.setText("登录账号 : " + user);
                    } else {
                        user = XYSdkPresenter.userInfo.account;
                        originalPasswordView.setText("登录账号 : " + user);
                    }
                    inputCodeLayout.setVisibility(View.GONE);
                    // The field and the three level views plus the explanation view are handed to
                    // bindPasswordStrength, and only on forward entry.
                    ViewStyleUtils.bindPasswordStrength(this,passwordEdit,securityLevelBottomView,securityLevelCentreView,securityLevelHighView,securityLevelExplainView);
                }

                break;
            }
            case 2:{
                // Old-password step. Each time this case runs, another space-stripping TextWatcher
                // is attached to the shared password field.
                titleView.setText("输入原密码");
                passwordEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // When the text contains a space, it is split on spaces and rejoined, e.g.
                        // ab c becomes abc. The cursor goes back to start, where the change began.
                        // Text before start was already free of spaces, so start never exceeds the
                        // new length. The setText call fires this method again, but it finds no
                        // space, which ends the recursion.
                        if (s.toString().contains(" ")) {
                            String[] parts = s.toString().split(" ");
                            String joined = "";
                            for (int i = 0; i < parts.length; i++) {
                                joined += parts[i];
                            }
                            passwordEdit.setText(joined);
                            passwordEdit.setSelection(start);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                passwordEdit.setText("");
                showPasswordIcon.setImageBitmap(ChannelConfig.loadBitmap(context, "xyyou3_eyesclosed.png"));
                // The field is cleared and masked on both forward and back entry. The back path
                // breaks early, so only forward entry also hides the options list and the code
                // panel.
                if (!isBack) {
                    setNewPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordView.setText("原密码验证通过后即可设置新密码");
                    newPasswordView.setText("原密码");
                    // 设置输入框提示
                    setHintText("请输入当前登录密码");
                    securityLevelLayout.setVisibility(View.GONE);
                } else {
                    securityLevelLayout.setVisibility(View.GONE);
                    setNewPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordView.setText("原密码验证通过后即可设置新密码");
                    newPasswordView.setText("原密码");
                    // 设置输入框提示
                    setHintText("请输入当前登录密码");
                    break;
                }

                passwordOptionsLayout.setVisibility(View.GONE);
                inputCodeLayout.setVisibility(View.GONE);
                break;
            }
            case 3:{
                // Security-phone step, showing the panel whose button requests an SMS for phone.
                // Coming back from step 0 hides and clears the code panel. Forward entry hides the
                // options list and any code panel.
                secureVerifyLayout.setVisibility(View.VISIBLE);
                titleView.setText("密保手机验证");
                if (isBack) {
                    inputCodeLayout.setVisibility(View.GONE);
                    codeView.clearCode();
                    codeView.hideSoftInput();
                } else {
                    passwordOptionsLayout.setVisibility(View.GONE);
                    inputCodeLayout.setVisibility(View.GONE);
                }
                break;
            }
            // Start screen, reached only by going back. Unlike onCreate it reads
            // StringUtils.isetpass, not the intent extra. A status refresh through loadUserStatus
            // can therefore change which start panel appears.
            case 20:{
                if (StringUtils.isetpass.equals("1")) {
                    titleView.setText("修改密码");
                    passwordOptionsLayout.setVisibility(View.VISIBLE);
                    secureVerifyLayout.setVisibility(View.GONE);
                    setNewPasswordLayout.setVisibility(View.GONE);
                    if (!hasPhone) {
                        String s = "密保手机  (未设置)";

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor));
                        spannableStringBuilder.setSpan(colorSpan, 4, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        loginPhoneView.setText(spannableStringBuilder);
                    } else {
                        itemView.setText(StringUtils.maskPhone(phone));
                        itemLayout.setVisibility(View.VISIBLE);
                        // Here the second row is GONE, so unlike in onCreate it gives up its
                        // space.
                        itemLayoutOne.setVisibility(View.GONE);
                    }
                } else {
                    titleView.setText("设置密码");
                    validationPhoneLayout.setVisibility(View.VISIBLE);
                    inputCodeLayout.setVisibility(View.GONE);
                }
                codeView.hideSoftInput();
                passwordEdit.setText("");
                break;
            }
        }
    }

    /**
     * After the base handling, hides the soft keyboard for the window of every child of codeView.
     * Each child is cast to EditText, so codeView must contain only EditText children.
     */
    @Override
    public void hideKeyboard(IBinder token) {
        super.hideKeyboard(token);
        int childCount = codeView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText editText = (EditText) codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 设置输入框提示
     *
     * @param hint
     */
    public void setHintText(String hint) {
        // The size span in dp (second argument true) covers the whole hint, so the hint is drawn
        // at XYTheme.buttonSize no matter what text size the field itself uses.
        SpannableString spannableString = new SpannableString(hint);
        AbsoluteSizeSpan spanText = new AbsoluteSizeSpan(XYTheme.buttonSize, true);
        spannableString.setSpan(spanText, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(spannableString));
    }

    /**
     * Builds the relogin prompt inside runOnUiThread. The listeners set after that call use
     * dialogCancelView and dialogOkView, which the runnable assigns. This requires calling the
     * method on the UI thread, where runOnUiThread runs the runnable at once.
     */
    public void showReloginDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(context).create();
                dialog.show();


                // For the channel matched by name in landscape, the window is set to 450 by 370
                // dp, the same size as the background image used below.
                if (ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isLandscape(XYSetthePasswordActivity.this)){
                    dialog.getWindow().setLayout(DensityUtils.dip2px(context,450),DensityUtils.dip2px(context,370));
                }
                dialog.setContentView(ResourceUtils.getResourceId(context, "layout", "xyyou_dialog_select"));
                RelativeLayout backgroundLayout = dialog.getWindow().findViewById(ResourceUtils.getResourceId(context, "id", "rl_dialog_back"));
                RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceUtils.getResourceId(context, "id", "xyyou_lly_content_dialog"));
                dialogContentView = dialog.getWindow().findViewById(ResourceUtils.getResourceId(context, "id", "xyyou_tv_content_dialog"));
                dialogOkView = dialog.getWindow().findViewById(ResourceUtils.getResourceId(context, "id", "xyyou_tv_ok_dialog"));
                dialogCancelView = dialog.getWindow().findViewById(ResourceUtils.getResourceId(context, "id", "xyyou_tv_cancel_dialog"));
                // Labels follow the code, not the field names. dialogOkView reads 暂不 and only
                // closes the screen; dialogCancelView reads 好的 and triggers the relogin.
                dialogOkView.setText("暂不");
                String backgroundUrl = "";
                if (ChannelConfig.channelName.contains("liuyan") && !DeviceUtils.isLandscape(XYSetthePasswordActivity.this)) {
                    backgroundUrl = "";
                } else {
                    backgroundUrl = "xyyou2_bigdialogbackground.png";
                }

                if (ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isLandscape(XYSetthePasswordActivity.this)) {
                    ViewStyleUtils.setBackgroundImage(context, backgroundLayout, 450, 370, backgroundUrl);
                    contentLayout.setBackground(
                            ViewStyleUtils.createBackground(context, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
                } else {
                    ViewStyleUtils.setBackgroundImage(context, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundUrl);

                    contentLayout.setBackground(
                            ViewStyleUtils.createBackground(context, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }

                ViewStyleUtils.applyStyle(dialogCancelView, XYTheme.buttonSize, XYTheme.buttonColor);
                dialogCancelView.setBackground(
                        ViewStyleUtils.createBackground(context, dialogCancelView, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
                dialogOkView.setBackground(
                        ViewStyleUtils.createStrokeBackground(context, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
                ViewStyleUtils.applyStyle(dialogOkView, XYTheme.buttonSize, XYTheme.mainColor);
                ViewStyleUtils.applyStyle(dialogContentView, XYTheme.loginTipSize, XYTheme.primaryColor);
                dialogCancelView.setText("好的");
                dialogContentView.setText("是否立即重新登录？");
                // The dialog cannot be dismissed by a touch outside or by the back key, so one of
                // its two buttons must be chosen.
                dialog.setCanceledOnTouchOutside(false);
                // 点击窗口外不可关闭
                dialog.setCancelable(false);
            }
        });
        // Accept: closes the keyboard, then runs finishAndRelogin.
        dialogCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                finishAndRelogin();

            }
        });
        // Decline: dismisses and finishes. By the time this is clicked, the save calls that follow
        // showReloginDialog in the submit callback have already run.
        dialogOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                dialog.dismiss();
                finish();
            }
        });
    }

    // 短信验证码类型
    public int codeType;

    /**
     * Stores the type in codeType, which the resend button and showCode reuse; codeType is 0 until
     * the first request. Sends the account, phone, uid and token through the inherited
     * sendMobileCode. On success the returned id goes into both userInfo and verifyId before step
     * 0 is shown, so the code check can send it. A failure does nothing here.
     */
    public void requestVerifyCode(int type) {
        codeType = type;
        sendMobileCode(XYSdkPresenter.userInfo.account, phone, type, "", "", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, new XY2CodeCallback() {
            @Override
            public void success(String verifyid) {
                XYSdkPresenter.userInfo.verifyId = verifyid;
                verifyId = verifyid;
                goToStep(0);
            }
            @Override
            public void fail() {
            }
        });
    }

    /**
     * The relogin name follows the same rule as the new-password step: uname when type is 1 and
     * uname is non-empty, otherwise account. The new password is put into userInfo, and two
     * activity_control broadcasts are sent with close_all 4 and 9. Then this activity finishes and
     * the login centre logs out.
     */
    public void finishAndRelogin() {
        StringUtils.changName = TextUtils.equals(XYSdkPresenter.userInfo.type, "1") && !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname) ? XYSdkPresenter.userInfo.uname : XYSdkPresenter.userInfo.account;
        StringUtils.loginType = 2;
        XYSdkPresenter.userInfo.password = password;
        dialog.dismiss();
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 4);
        sendBroadcast(intent);
        Intent intent2 = new Intent("activity_control");
        intent2.putExtra("close_all", 9);
        sendBroadcast(intent2);
        finish();
        XYLoginCenter.instance().logout(context);
    }

    /**
     * The query holds the code read from codeView, uid, token, phone, the given type and the
     * verifyId from the SMS request. It is passed with the endpoint to StringUtils.AESencryption
     * to build the request URL. A successful reply is decrypted with the key it carries and parsed
     * as XY2BindPhone. Its verifyId replaces the stored one before the new-password step is shown.
     */
    public void verifyPhoneCode(int type) {
        showLoading();
        StringBuilder builder = new StringBuilder();
        builder.append("verifyToken=" + codeView.getCodeText())
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&mobile=" + phone)
                .append("&type=" + type)//验证短信类型
                .append("&verifyId=" + verifyId);
        String url = StringUtils.AESencryption(context, builder, "https://www.sdkhost.example/sdkv3/profile/verifyCode");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                // The loading indicator is dismissed first, whatever the result; an unsuccessful
                // result only shows the server message.
                dismissLoading();
                XYCommonResp<EncryptedPayload> body = response.body();
                if (response.body().isSuccess()) {
                    EncryptedPayload payload = body.result;
                    String dec = StringUtils.AESdecrypt(payload.data, payload.key);
                    XY2BindPhone xy2BindPhone = new Gson().fromJson(dec, XY2BindPhone.class);
                    verifyId = xy2BindPhone.verifyId;
                    goToStep(1);
                    ToastUtils.show(context, response.body().msg, 3);
                } else {
                    ToastUtils.show(context, response.body().msg, 2);
                }
            }
        });
    }

    /**
     * URL-encodes the password as UTF-8; an encoding exception would leave it empty. It is sent
     * with uid, token, account, type 2 and the verifyId from the preceding check. Status 0 in the
     * decrypted reply means done. Any other status goes to the inherited showCode with codeType
     * and verifyId, and the same completion runs only when that succeeds.
     */
    public void submitNewPassword() {
        showLoading();
        String pwd = "";
        try {
            pwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();

        builder.append("password=" + pwd)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&account=" + XYSdkPresenter.userInfo.account)
                .append("&type=" + 2)
                .append("&verifyId=" + verifyId);
        String url = StringUtils.AESencryption(context, builder, "https://www.sdkhost.example/sdkv3/profile/pwdEdit");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                dismissLoading();
                XYCommonResp<EncryptedPayload> body = response.body();
                if (response.body().isSuccess()) {
                    EncryptedPayload payload = body.result;
                    String dec = StringUtils.AESdecrypt(payload.data, payload.key);
                    XY2BindPhone xy2BindPhone = new Gson().fromJson(dec, XY2BindPhone.class);
                    if (TextUtils.equals(xy2BindPhone.status, "0")) {
                        // On completion the relogin dialog is shown first, then the account is
                        // saved. Type 0 accounts go through saveAccountLogin with the new
                        // password; all others go through saveTokenLogin with the returned access
                        // token.
                        showReloginDialog();
                        ToastUtils.show(context, response.body().msg, 3);
                        if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                            saveAccountLogin(XYSdkPresenter.userInfo.account, password, xy2BindPhone.access_token);
                        } else {
                            saveTokenLogin(XYSdkPresenter.userInfo.account, xy2BindPhone.access_token);
                        }
                    } else {
                        showCode(Integer.valueOf(xy2BindPhone.status), codeType, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String verifyid) {
                                showReloginDialog();
                                ToastUtils.show(context, response.body().msg, 3);
                                if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                                    // This path passes userInfo.password as pwd. saveAccountLogin
                                    // writes that value to userInfo, builds the stored AccountInfo
                                    // from the password field, then sets userInfo.password to the
                                    // password field too.
                                    saveAccountLogin(XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.password, xy2BindPhone.access_token);
                                } else {
                                    saveTokenLogin(XYSdkPresenter.userInfo.account, xy2BindPhone.access_token);
                                }
                            }

                            @Override
                            public void fail() {
                                ToastUtils.show(context, response.body().msg, 2);
                            }
                        });
                    }
                } else {
                    ToastUtils.show(context, response.body().msg, 2);
                }
            }
        });
    }

    /**
     * Does nothing, not even the status refresh, when account or userInfo.autotoken is empty.
     * Otherwise userInfo gets the new token, the account and type 1. An AccountInfo with the new
     * password, current time, uid, token, type and autotoken is saved through AccountStore, and
     * loadUserStatus refreshes the status flags.
     */
    private void saveTokenLogin(String account, String token) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.autotoken)) {
            return;
        }
        XYSdkPresenter.userInfo.token = token;
        XYSdkPresenter.userInfo.account = account;
        XYSdkPresenter.userInfo.type = "1";
        // The two compared constants differ, so this block runs on every call that gets past the
        // checks above.
        if (!TextUtils.equals("1", "3")) {
            AccountStore accountStore = new AccountStore(context);
            AccountInfo accountInfo = new AccountInfo(XYSdkPresenter.userInfo.account, password, System.currentTimeMillis(), XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            accountInfo.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            accountStore.save(accountInfo);
            XYSdkPresenter.userInfo.password = password;
        }
        loadUserStatus();
    }

    /**
     * Same save as saveTokenLogin, but for type 0 and without the empty checks. The pwd argument
     * is written to userInfo first and later overwritten by the password field, which is also what
     * the stored AccountInfo holds.
     */
    private void saveAccountLogin(String account, String pwd, String token) {
        XYSdkPresenter.userInfo.token = token;
        XYSdkPresenter.userInfo.account = account;
        XYSdkPresenter.userInfo.password = pwd;
        XYSdkPresenter.userInfo.type = "0";
        if (!TextUtils.equals("0", "3")) {
            AccountStore accountStore = new AccountStore(context);
            AccountInfo accountInfo = new AccountInfo(XYSdkPresenter.userInfo.account, password, System.currentTimeMillis(), XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            accountInfo.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            accountStore.save(accountInfo);
            XYSdkPresenter.userInfo.password = password;
        }
        loadUserStatus();
    }

    /**
     * Forward navigation: showStep with isBack false, which pushes the step unless it is already
     * on top.
     */
    public void goToStep(int step) {
        showStep(step, false);
    }

    /**
     * Sends the URL-encoded password with uid and token. The reply's verifyId is stored in both
     * the field and userInfo before the status is checked, so submitNewPassword can send it.
     * Status 0 moves to the new-password step at once; any other status goes through showCode and
     * moves on only when it succeeds.
     */
    public void verifyOldPassword() {
        showLoading();
        String pwd = "";
        try {
            pwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //verifyPwd
        StringBuilder builder = new StringBuilder();
        builder.append("password=" + pwd)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token);

        String url = StringUtils.AESencryption(context, builder, "https://www.sdkhost.example/sdkv3/profile/verifyPwd");
        Soul.loopGet(url)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                },context) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> body = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = body.result;
                            String dec = StringUtils.AESdecrypt(payload.data, payload.key);
                            XY2BindPhone xy2BindPhone = new Gson().fromJson(dec, XY2BindPhone.class);
                            verifyId = xy2BindPhone.verifyId;
                            XYSdkPresenter.userInfo.verifyId = verifyId;
                            if (TextUtils.equals(xy2BindPhone.status, "0")) {
                                goToStep(1);
                                ToastUtils.show(context, response.body().msg, 3);
                            } else {
                                showCode(Integer.valueOf(xy2BindPhone.status), codeType, verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String verifyid) {
                                        goToStep(1);
                                        ToastUtils.show(context, response.body().msg, 3);
                                    }

                                    @Override
                                    public void fail() {
                                        ToastUtils.show(context, response.body().msg, 2);
                                    }
                                });
                            }

                        } else {
                            ToastUtils.show(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Code text captured by the complete button; verifyPhoneCode reads codeView directly, not this
     * field.
     */
    public String verifyCode;

    /**
     * The back key pops the history like the back icon, but without its new-password shortcut.
     * From [20, 2, 1] it shows step 2 with isBack true and leaves [20, 2]. With only the seeded 20
     * left, it falls through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (stepHistory != null && stepHistory.size() > 1) {
            int previousStep = stepHistory.get(stepHistory.size() - 2);
            LogUtils.debug("way : " + previousStep);
            stepHistory.remove(stepHistory.size() - 1);
            KeyboardUtils.hideKeyboard(this);
            showStep(previousStep, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches account status with bd_vid, design_id, token and uid, then copies the phones and the
     * ismodify, isetpass, isbang and islogin flags into StringUtils. It shows no loading
     * indicator, and an unsuccessful result changes nothing. The refreshed isetpass is what
     * showStep(20) reads.
     */
    private void loadUserStatus() {
        StringBuilder builder = new StringBuilder();
        builder.append("bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&uid=" + XYSdkPresenter.userInfo.id);
        String url = StringUtils.AESencryption(context, builder, "https://www.sdkhost.example/sdkv3/profile/getUserStatus");
        Soul.loopGet(url)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                },context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> body = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = body.result;
                            String dec = StringUtils.AESdecrypt(payload.data, payload.key);
                            com.xy.common.xysdk.data.XY2AccountManagement accountManagement = new Gson().fromJson(dec, com.xy.common.xysdk.data.XY2AccountManagement.class);
                            StringUtils.bindPhone = accountManagement.bindPhone;
                            StringUtils.pwdPhone = accountManagement.pwdPhone;
                            StringUtils.loginPhone = accountManagement.loginMobile;
                            StringUtils.ismodify = accountManagement.ismodify;
                            StringUtils.isetpass = accountManagement.isetpass;
                            StringUtils.isbang = accountManagement.isbang;
                            StringUtils.islogin = accountManagement.islogin;
                        }
                    }
                });

    }
    @Override
    public void onDestroy() {
        // Cancels the countdown so its ticks stop changing sendCodeButton after the activity is
        // destroyed.
        super.onDestroy();
        //取消Timer
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }
}
