/*
 * Binds a first phone number to the signed-in account, or replaces an already bound login phone or
 * security phone with a new one. onCreate reads the intent extra "code" into bindType, takes the
 * current number from StringUtils, and opens either the number-entry layout or the current-phone
 * layout. showStep then switches between the start screen (20), SMS code entry (1), new-number
 * entry (2) and an update-success screen (3), and records forward steps in pageHistory for the
 * back handlers. A swap runs sendVerifyCode to the old phone, then verifyCode, then sendVerifyCode
 * to the new phone, then submitMobileChange; a first bind runs sendVerifyCode, then
 * submitBindMobile. The fields mobile, verifyId and verifyType carry state between these requests,
 * and requestUserStatus refreshes the cached phone fields in StringUtils and finishes the activity
 * when its reply succeeds.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.ChannelConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;

/**
 * 类 <code>XYIsBindPhoneActivity</code>  是否绑定或切换手机的界面，在判断已绑定的情况下进入该界面验证原手机再绑定新手机
 */
public class XYIsBindPhoneActivity extends BaseControlActivity {
    public LinearLayout inputMobileLayout, inputCodeLayout, titleLayout, inBindPhoneLayout, inBindPhoneOneLayout, encryptedPhoneLayout,
            loginPhoneLayout, bgShapeLayout;
    public RelativeLayout inputShapeLayout, bgLayout;
    public EditText mobileInput;
    /**
     * Number already bound for the kind chosen by bindType: loginPhone for "2" and bindPhone for
     * "3". For any other bindType it is never assigned and stays null, so every later check treats
     * the flow as a first bind.
     */
    public String currentPhone;
    public TextView titleText, explainText, codeSentText, codePhoneText, updateSuccessText,
            bindSuccessText, loginPhoneText, inBindPhoneText, inBindPhoneOneText, encryptedLoginText, encryptedPhoneText;
    public Button inputMobileButton, sendCodeButton, completeButton, inBindPhoneButton;

    /**
     * Raw value of the intent extra "code". "1" is the post-payment upgrade prompt, "2" the login
     * phone and "3" the security phone. Any other value, including a missing extra, sets no title
     * and leaves phoneType at 0.
     */
    public String bindType;

    public XY_CodeView codeView;
    /**
     * Number the latest code was requested for. It is the typed input on number entry, or a copy
     * of currentPhone when the old phone is being verified. Every request sends it as mobile, and
     * the code screen shows it masked.
     */
    public String mobile;
    /**
     * Id of the current SMS verification. Each successful send replaces it, and so does the id
     * returned by verifyCode. Each submit sends whatever value is held at that moment.
     */
    public String verifyId;
    /**
     * Type passed to the last sendVerifyCode call: 4 for a first bind, 5 for a swap. The resend
     * button reuses it, and both submit paths pass it to showCode.
     */
    public int verifyType = 0;

    public ImageView closeIcon, backIcon, accountPhoneIcon, accountBindIcon;
    public View dividerView;

    //界面步骤的历史记录
    public ArrayList<Integer> pageHistory = new ArrayList<>();

    /**
     * Stays 0 until onCreate picks a value. It is sent as type and verify_type in the requests and
     * also selects the toast wording.
     */
    public int phoneType = 0;//1密保手机  2登录手机
    /**
     * Becomes true only after submitMobileChange succeeds. showBindSuccessToast reads it to choose
     * between "bound" and "rebound" wording.
     */
    public boolean bindSuccess = false;

    /**
     * Shows one toast whose wording depends on bindSuccess (bound or rebound) and phoneType
     * (security or login). With phoneType 0 no toast appears. Only the first-bind success paths in
     * submitBindMobile call it.
     */
    private void showBindSuccessToast() {
        if (!bindSuccess && phoneType == 1) {
            ToastUtils.show(context, "密保手机绑定成功", 3);
        } else if (!bindSuccess && phoneType == 2) {
            ToastUtils.show(context, "登录手机绑定成功", 3);
        }
        if (bindSuccess && phoneType == 1) {
            ToastUtils.show(context, "密保手机换绑成功", 3);
        } else if (bindSuccess && phoneType == 2) {
            ToastUtils.show(context, "登录手机换绑成功", 3);
        }
    }

    /**
     * Starts the status refresh. For a login-phone swap on an account whose userInfo.type is "1",
     * it also rewrites the saved account entry so it is stored under the new number.
     */
    private void saveAccountSession(String newAccount) {
        // The refresh is asynchronous, so the store update below runs before its reply arrives.
        // The reply's success path finishes the activity.
        requestUserStatus(3);
        // An empty new number or a missing autotoken skips the store update; the refresh started
        // above still goes ahead.
        if (TextUtils.isEmpty(newAccount)) {
            return;
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.autotoken)) {
            return;
        }

        if (TextUtils.equals(bindType, "2")) {
            if (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
                // The old entry is removed under userInfo.account before that field is overwritten
                // below. Reversing the order would remove the new name and leave the old entry
                // stored.
                AccountStore accountStore = new AccountStore(context);
                accountStore.removeAccount(XYSdkPresenter.userInfo.account);
                // The rebuilt entry keeps the password, id, token, type and autotoken. Only the
                // account name changes to the new number, and the timestamp becomes the current
                // time.
                AccountInfo accountInfo = new AccountInfo(newAccount, XYSdkPresenter.userInfo.password, System.currentTimeMillis(),
                        XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
                accountInfo.setAutoToken(XYSdkPresenter.userInfo.autotoken);
                XYSdkPresenter.userInfo.account = newAccount;
                accountStore.saveAccount(accountInfo);
            }
        }

    }

    /**
     * Resend cooldown of 60 seconds with one tick per second. onFinish writes the text "重发验证码",
     * which the number-entry and swap buttons compare against to decide whether a send is allowed.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            // Remaining time is shown in whole seconds by integer division. For example, 59999 ms
            // left displays 59秒后重发.
            sendCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重发验证码");

        }
    };


    /**
     * Set to this activity in onCreate. Toasts, keyboard helpers and the request callbacks all use
     * it.
     */
    public Context context;

    /**
     * Binds the views, applies theme styling, chooses the first screen from bindType and
     * currentPhone, and wires the button and code-entry listeners that drive the step flow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Seeds the history with the start screen. showStep reads the last entry on every forward
        // move, so the list must never be empty.
        pageHistory.add(20);
        // Sticky immersive mode hides the navigation bar; a swipe reveals it only for a short
        // time.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_isbind_phone"));
        RelativeLayout rlQueryTitle = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_payquery_title"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        dividerView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_view"));
        //获取返回按钮
        backIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));

        dividerView.setVisibility(View.GONE);
        titleLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_tile"));
        bgShapeLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_isbindphone_bg_shape"));
        bgLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_isbind_phone"));
        titleLayout.setVisibility(View.VISIBLE);
        inputMobileLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_input_mobile"));
        explainText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_explain"));
        accountPhoneIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_account_phone"));
        inputShapeLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_gray_input_shape_phone"));
        mobileInput = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xyyou_edit_input_mobile"));
        inputMobileButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_input_mobile"));

        inputCodeLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inputcode"));
        codeSentText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_verification_code_sent"));
        codePhoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_code_phone"));
        codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_verificationcodeview"));
        sendCodeButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_send_code"));
        completeButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_complete"));

        inBindPhoneLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inbind_phone"));
        inBindPhoneOneLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou2_ll_inbind_phoneone"));
        encryptedPhoneLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "lly_xyyou_encryptedphone"));
        loginPhoneLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "lly_xyyou_loginphone"));
        loginPhoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_loginphone"));

        accountBindIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_account_bindphone"));
        inBindPhoneOneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_inbind_phoneone"));
        encryptedLoginText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_encrypted_loginphone"));
        encryptedPhoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_encrypted_phone"));
        inBindPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_inbind_phone"));
        updateSuccessText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_update_successfully"));
        inBindPhoneButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_inbind_phone"));
        bindSuccessText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_successfully"));


        //设置界面样式
        String backgroundImage = "xyyou2_bigdialogbackground.png";
        // For channel names containing liuyan: on a non-compact screen the image name is blanked
        // and the else branch runs; on a compact screen the background is a fixed 450 by 370 image
        // with a transparent panel.
        if (ChannelConfig.channelName.contains("liuyan") && !DeviceUtils.isCompactScreen(this)) {
            backgroundImage = "";
        }
        if (ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isCompactScreen(this)) {
            ViewStyleUtils.setSizedBackgroundImage(this, bgLayout, 450, 370, backgroundImage);
            bgShapeLayout.setBackground(ViewStyleUtils.createShapeBackground(this, bgShapeLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setSizedBackgroundImage(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            bgShapeLayout.setBackground(ViewStyleUtils.createShapeBackground(this, bgShapeLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // This asset background on the input box is replaced a few lines below by the drawable
        // resource of the same name, because the later call wins.
        ViewStyleUtils.setBackgroundImage(this, inputShapeLayout, "xyyou2_inputbox_bg.png");

        backIcon.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_new_cloes.png"));
        accountPhoneIcon.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_account_bindphone.png"));
        accountBindIcon.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_account_bindphone.png"));
        inputShapeLayout.setBackgroundResource(ResourceUtils.getResId(this, "drawable", "xyyou2_inputbox_bg"));

        ViewStyleUtils.setTextStyle(inputMobileButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(inBindPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);

        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(explainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(mobileInput, XYTheme.buttonSize, XYTheme.primaryColor);
        mobileInput.setHintTextColor(Color.parseColor(XYTheme.supportColor));

        ViewStyleUtils.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);

        ViewStyleUtils.setTextStyle(loginPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);//当前绑定的手机号
        ViewStyleUtils.setTextStyle(inBindPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(encryptedLoginText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(encryptedPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(inBindPhoneOneText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        // If the asset xyyou2_clickbutton.png exists, the three action buttons use it as a sized
        // image. Otherwise each button gets a rounded shape in the theme's main color.
        if (ChannelConfig.findAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setSizedBackgroundImage(this, inputMobileButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setSizedBackgroundImage(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setSizedBackgroundImage(this, inBindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {

            inputMobileButton.setBackground(ViewStyleUtils.createShapeBackground(this, inputMobileButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            completeButton.setBackground(ViewStyleUtils.createShapeBackground(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            inBindPhoneButton.setBackground(ViewStyleUtils.createShapeBackground(this, inBindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

        }
        ViewStyleUtils.setTextStyle(updateSuccessText, XYTheme.buttonSize, XYTheme.supportColor);//绑定手机更新成功后面提示
        ViewStyleUtils.setTextStyle(bindSuccessText, XYTheme.giftSize, XYTheme.supportColor);

        // A missing extra yields null, which matches none of the cases below.
        bindType = getIntent().getStringExtra("code");

        if (TextUtils.equals(bindType, "2")) {//更改登录手机
            currentPhone = StringUtils.loginPhone;
        } else if (TextUtils.equals(bindType, "3")) {//更改密保手机
            currentPhone = StringUtils.bindPhone;

        }
        backIcon.setVisibility(View.VISIBLE);
        LogUtils.debug("===bindPhone" + currentPhone + "code" + bindType);
        // An empty currentPhone means nothing is bound for this kind, so the number-entry layout
        // opens directly. For bindType "1" the back icon is also swapped for the close icon, so
        // the user can only close the prompt.
        if (TextUtils.isEmpty(currentPhone)) {//如果没有手机号//没有绑定手机
            inputMobileLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(bindType, "1")) {
                closeIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                titleText.setText("充值成功请升级账号");
                explainText.setText("请绑定手机，以防账号遗失，确保资金安全。");
                phoneType = 1;
            } else if (TextUtils.equals(bindType, "2")) {
                titleText.setText("绑定登录手机");
                explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n手机号及短信登录。");
                phoneType = 2;
            } else if (TextUtils.equals(bindType, "3")) {
                titleText.setText("绑定密保手机");
                explainText.setText("绑定密保手机，可用于账号安全验证。");
                phoneType = 1;
            }
        } else {//已绑定手机，显示旧，新手机绑定界面
            // With a number already bound, the start screen shows the masked current number and a
            // 立即换绑 button that sends a code to that number.
            inputMobileLayout.setVisibility(View.GONE);
            inBindPhoneLayout.setVisibility(View.VISIBLE);
            inBindPhoneText.setVisibility(View.GONE);
            loginPhoneText.setText("当前绑定的手机号是：");
            encryptedPhoneLayout.setVisibility(View.GONE);//查看密保手机（隐藏）

            bindSuccessText.setVisibility(View.GONE);

            loginPhoneText.setTextSize(13);

            loginPhoneLayout.setVisibility(View.VISIBLE);
            inBindPhoneOneLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(bindType, "2")
                    && !TextUtils.isEmpty(currentPhone)) {
                titleText.setText("换绑登录手机");//换绑登录手机
                inBindPhoneOneText.setText(StringUtils.maskPhone(currentPhone));
                inBindPhoneButton.setText("立即换绑");
                phoneType = 2;

            } else if (TextUtils.equals(bindType, "3")
                    && !TextUtils.isEmpty(currentPhone)) {
                titleText.setText("换绑密保手机");
                inBindPhoneOneText.setText(StringUtils.maskPhone(currentPhone));
                inBindPhoneButton.setText("立即换绑");
                phoneType = 1;
            }

            // The hint asks for the new number, because this input is reused in step 2 of a swap.
            SpannableString ss = new SpannableString("请输入新手机号");
            mobileInput.setHint(ss);
        }

        // Back icon: with more than one history entry it steps back, except on the new-number
        // screen, where it closes the whole flow.
        backIcon.setOnClickListener(new View.OnClickListener() {//返回键点击事件
            @Override
            public void onClick(View v) {
                if (pageHistory != null && pageHistory.size() > 1) {
                    // The new-number screen is recognised only by its exact title. For example,
                    // history [20, 1, 2] with title 绑定新登录手机 finishes the activity, while history
                    // [20, 1] pops to [20] and redraws step 20.
                    if (titleText.getText().toString().equals("绑定新登录手机") || titleText.getText().toString().equals("绑定新密保手机")) {
                        KeyboardUtils.hideSoftInput(mobileInput, context);
                        finish();
                    } else {
                        // Reads the previous step before removing the current one, so showStep
                        // receives the entry that is left on top.
                        int previousStep = pageHistory.get(pageHistory.size() - 2);
                        LogUtils.debug("way : " + previousStep);
                        pageHistory.remove(pageHistory.size() - 1);
                        KeyboardUtils.hideKeyboard(XYIsBindPhoneActivity.this);
                        showStep(previousStep, true);
                    }
                } else {
                    KeyboardUtils.hideSoftInput(mobileInput, context);
                    finish();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//关闭点击事件
                KeyboardUtils.hideSoftInput(mobileInput, context);
                finish();
            }
        });
        inputMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//发送验证码
                // Stores the typed number in mobile before sending, so step 1 and the later submit
                // both use it.
                mobile = mobileInput.getText().toString().trim();
                // Only the length is checked. An 11-character input passes, while a 10-digit
                // number shows the format error.
                if (!"".equals(mobile) && mobile != null) {
                    if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
                        ToastUtils.show(context, "手机号格式错误", 2);
                        return;
                    }
                    // Sending is allowed only when the resend button reads 重发验证码. That happens
                    // once the cooldown has ended, or after showStep(2) has called onFinish
                    // directly. During the countdown the user is told to wait.
                    if (sendCodeButton.getText().toString().equals("重发验证码")) {
                        // With no current number, a first-bind code (type 4) is sent. Otherwise a
                        // swap code (type 5) is sent, and it is refused if the new number equals
                        // the old one.
                        if (TextUtils.equals(currentPhone, null) || TextUtils.equals(currentPhone, "")) {
                            sendVerifyCode(4);
                        } else {
                            if (!mobile.equals(currentPhone)) {
                                sendVerifyCode(5);
                            } else {
                                ToastUtils.show(context, "新手机不能与老手机相同", 2);
                            }
                        }
                    } else {
                        ToastUtils.show(context, "操作频繁，请一分钟后再试", 1);
                    }
                } else {
                    ToastUtils.show(context, "请输入手机号", 1);
                }
            }
        });
        // Resend clears the entered digits, restarts the 60-second cooldown and repeats the last
        // send type to mobile. On success, goToStep(1) adds no duplicate history entry, because
        // step 1 is already on top.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//发送验证码
                codeView.clearCode();
                codeView.setFocus(0);
                countDownTimer.cancel();
                countDownTimer.start();
                sendVerifyCode(verifyType);

            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires exactly six characters. Shorter input shows the wrong-code toast and
                // sends no request.
                if (codeView.getCodeText().length() == 6) {
                    // The completion route is chosen by comparing explainText with the exact
                    // strings set by step 2. Those have the line break before "该" and the security
                    // text has no final "。", unlike the onCreate and back-to-step-1 texts. So only
                    // codes entered after step 2 reach submitMobileChange; all other codes verify the
                    // old phone or bind a first phone. Changing either copy of these strings
                    // changes the routing.
                    if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。") || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")) {
                        submitMobileChange(5);
                    } else {
                        // Outside the step-2 route, an empty currentPhone submits a first bind
                        // directly. A non-empty one sends the code to verifyCode to prove
                        // ownership of the old phone.
                        if (TextUtils.equals(currentPhone, null) || TextUtils.equals(currentPhone, "")) {
                            submitBindMobile(4);
                            StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);
                            codeView.releaseFocus();
                        } else {
                            verifyCode(5);
                        }
                    }
                } else {
                    ToastUtils.show(context, "短信验证码错误", 2);
                }
            }
        });
        // Applies the same routing as the complete button, but runs automatically when the code
        // view reports a finished entry. It accepts six or more characters.
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                if (!TextUtils.isEmpty(code) && code.length() >= 6) {//短信验证码
                    if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。") || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")) {
                        submitMobileChange(5);
                    } else {
                        if (TextUtils.equals(currentPhone, null) || TextUtils.equals(currentPhone, "")) {
                            submitBindMobile(4);
                            StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);
                            codeView.releaseFocus();
                        } else {
                            verifyCode(5);
                        }
                    }

                } else {
                    ToastUtils.show(context, "短信验证码错误", 2);
                }
            }
        });

        inBindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击更换完成
                // The button reads 好的 only after showStep case 3 sets it on the success screen;
                // there it just closes the flow.
                if (inBindPhoneButton.getText().toString().equals("好的")) {
                    finish();
                } else {
                    // Sends a swap code to the old number by copying currentPhone into mobile. The
                    // same cooldown gate applies here as on number entry.
                    if (sendCodeButton.getText().toString().equals("重发验证码")) {
                        mobile = currentPhone;
                        sendVerifyCode(5);
                    } else {
                        ToastUtils.show(context, "操作频繁，请一分钟后再试", 1);
                    }
                }
            }
        });

    }

    /**
     * Cancelling the countdown stops its callbacks from updating the resend button after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        //取消倒计时
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Besides the base behaviour, hides the soft keyboard from each code box. Every child of
     * codeView must be an EditText, or the cast below fails.
     */
    @Override
    public void hideKeyboard(final IBinder token) {//隐藏软键盘
        super.hideKeyboard(token);
        int childCount = codeView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText et = (EditText) codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * Switches the visible layout to step 20 (start), 1 (code entry), 2 (new number) or 3 (update
     * success). A forward move (isBack false) appends the step unless it equals the last history
     * entry; for example, [20, 1] plus step 1 stays [20, 1]. A back move leaves the history
     * untouched, since the caller has already popped it. The number and code layouts are hidden
     * first and each case shows what it needs; any other step value only hides those two layouts.
     */
    public void showStep(int step, boolean isBack) { //根据不同的step显示不同的界面
        if (isBack == false) {
            int i = pageHistory.get(pageHistory.size() - 1);
            LogUtils.debug("config : " + step + "    i : " + i);
            if (i != step) {
                LogUtils.debug("add : " + step);
                pageHistory.add(step);
            }
        } else {
            LogUtils.debug("isBack : " + step);
        }
        inputMobileLayout.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.GONE);
        switch (step) {
            // Redraws the start screen: the number-entry layout if nothing is bound, otherwise the
            // current-phone layout with the title matching bindType. Both branches clear the code
            // view and drop its focus.
            case 20://输入手机号
                if (TextUtils.equals(currentPhone, null) || TextUtils.equals(currentPhone, "")) {//没手机号 绑定
                    if (TextUtils.equals(bindType, "1")) {//充值成功绑定
                        backIcon.setVisibility(View.GONE);
                        closeIcon.setVisibility(View.VISIBLE);
                        titleText.setText("充值成功请升级账号");
                    } else if (TextUtils.equals(bindType, "2")) {
                        titleText.setText("绑定登录手机");
                    } else if (TextUtils.equals(bindType, "3")) {
                        titleText.setText("绑定密保手机");
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    inputMobileLayout.setVisibility(View.VISIBLE);
                } else {//显示旧，新手机绑定界面
                    inputMobileLayout.setVisibility(View.GONE);
                    if (TextUtils.equals(bindType, "2") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("换绑登录手机");//换绑
                    } else if (TextUtils.equals(bindType, "3") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("换绑密保手机");
                    }
                    inBindPhoneLayout.setVisibility(View.VISIBLE);
                    inBindPhoneText.setText(StringUtils.maskPhone(currentPhone));
                }
                codeView.clearCode();
                codeView.releaseFocus();
                break;
            // Success screen: shows the masked new number and turns the action button into 好的. The
            // wording depends on the account type and on islogin. An account of type "1" whose
            // islogin is not "1" keeps whatever text updateSuccessText already had.
            case 3://绑定手机更新成功
                titleText.setText("绑定手机更新成功");
                loginPhoneLayout.setVisibility(View.GONE);
                encryptedPhoneLayout.setVisibility(View.GONE);//查看密保手机（隐藏）
                inBindPhoneOneLayout.setVisibility(View.VISIBLE);
                inBindPhoneOneText.setText(StringUtils.maskPhone(mobile));
                inBindPhoneButton.setText("好的");

                inBindPhoneLayout.setVisibility(View.VISIBLE);
                loginPhoneText.setVisibility(View.GONE);
                updateSuccessText.setVisibility(View.VISIBLE);
                bindSuccessText.setVisibility(View.GONE);

                if (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        updateSuccessText.setText("可使用该手机号登录本账号。");
                    }
                } else {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        updateSuccessText.setText("当前手机可用于登录和密保。");
                    } else {
                        updateSuccessText.setText("当前手机号可用于密保。");
                    }
                }
                break;
            case 1://输入验证码界面
                // Shows the masked number the code was sent to.
                codePhoneText.setText(StringUtils.maskPhone(mobile));
                if (TextUtils.equals(bindType, "1")) {
                    closeIcon.setVisibility(View.GONE);
                    backIcon.setVisibility(View.VISIBLE);
                }
                inputCodeLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");
                // A forward arrival clears the boxes, focuses the first one and restarts the
                // cooldown to match the send that just happened.
                if (isBack == false) {
                    codeView.clearCode();
                    inBindPhoneLayout.setVisibility(View.GONE);
                    codeView.setFocus(0);
                    countDownTimer.cancel();
                    countDownTimer.start();
                } else {
                    // Going back to code entry stops the cooldown and calls onFinish directly, so
                    // the gated buttons can send again at once. The shown number becomes the
                    // masked currentPhone instead of mobile.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    codeView.clearCode();
                    codePhoneText.setText(StringUtils.maskPhone(currentPhone));
                    codeView.releaseFocus();
                    updateSuccessText.setVisibility(View.GONE);
                    inBindPhoneLayout.setVisibility(View.GONE);
                    // Returning to the code step rewrites explainText to the onCreate wording.
                    // That wording does not match the step-2 strings, so the next completed code
                    // goes to verifyCode for the old phone rather than to submitMobileChange.
                    inBindPhoneButton.setText("发送验证码");
                    if (TextUtils.equals(bindType, "2")) {
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n手机号及短信登录。");
                    } else if (TextUtils.equals(bindType, "3")) {
                        explainText.setText("绑定密保手机，可用于账号安全验证。");
                    }


                }
                break;
            case 2://输入新手机号
                // New-number entry for a swap. Title and explainText change only when currentPhone
                // is non-empty and bindType is "2" or "3". The explainText strings set here are
                // the exact ones the code listeners match to route the next code to
                // submitMobileChange.
                inputMobileLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals(bindType, "2") && !TextUtils.isEmpty(currentPhone)) {
                    titleText.setText("绑定新登录手机");
                    explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。");
                } else if (TextUtils.equals(bindType, "3") && !TextUtils.isEmpty(currentPhone)) {
                    titleText.setText("绑定新密保手机");
                    explainText.setText("绑定密保手机，可用于账号安全验证");
                }
                // A forward arrival ends the cooldown at once, which opens the send gate on the
                // number-entry button for the new number.
                if (isBack == false) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                codeView.clearCode();
                inputCodeLayout.setVisibility(View.GONE);
                // Makes the number input focusable again and focuses it, ready for the new number.
                mobileInput.setFocusable(true);
                mobileInput.setFocusableInTouchMode(true);
                mobileInput.requestFocus();
                break;

        }
    }

    /**
     * Records the send type, then asks sendMobileCode to text a code to mobile using the signed-in
     * account name, id and token. On success the returned id goes into the shared user info and
     * into verifyId, replacing any id verifyCode stored earlier, and the screen moves to code
     * entry. The fail callback does nothing, so the current screen stays.
     */
    public void sendVerifyCode(int type) {//发送验证码
        verifyType = type;
        XYUserInfo userInfo = XYSdkPresenter.userInfo;
        sendMobileCode(userInfo.account, mobile, type, "", "", userInfo.id, userInfo.token, new XY2CodeCallback() {
            @Override
            public void success(String vid) {
                XYSdkPresenter.userInfo.verifyId = vid;
                verifyId = vid;
                goToStep(1);
            }

            @Override
            public void fail() {
            }
        });
    }

    /**
     * Forward navigation: calls showStep with isBack false, so the step is appended to history
     * unless it is already on top.
     */
    public void goToStep(int step) {//更改界面信息

        showStep(step, false);
    }

    /**
     * Submits a first bind. The verification id, the entered code, the session uid and token,
     * phoneType as type, the number and the account name are joined into a query string.
     * StringUtils.AESencryption turns that string into the request for the bind endpoint, and the
     * reply's payload is decrypted with its own key into XY2BindPhone.
     */
    public void submitBindMobile(int type) {//绑定手机信息

        showLoading();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("verifyId=" + verifyId);
        stringBuilder.append("&code=" + codeView.getCodeText());
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        stringBuilder.append("&token=" + XYSdkPresenter.userInfo.token);
        stringBuilder.append("&type=" + phoneType);
        stringBuilder.append("&mobile=" + mobile);
        stringBuilder.append("&account=" + XYSdkPresenter.userInfo.account);
        String aesencryption = StringUtils.AESencryption(context, stringBuilder, "https://www.sdk-service.example/sdkv3/profile/bindMobileV2");
        Soul.loopGet(aesencryption)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload encryptedPayload = resp.result;
                            String decrypt = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                            final XY2BindPhone bindPhone = new Gson().fromJson(decrypt, XY2BindPhone.class);
                            // Status "0" moves to step 2, starts requestUserStatus (whose success
                            // finishes the activity), stores islogin and shows the "bound" toast.
                            if (TextUtils.equals(bindPhone.status, "0")) {//成功
                                goToStep(2);
                                requestUserStatus(2);
                                StringUtils.islogin = bindPhone.islogin;
                                showBindSuccessToast();
                            } else {
                                // Any other status must be numeric for Integer.valueOf. It is
                                // passed with verifyType and verifyId to showCode, whose success
                                // callback repeats the status-0 steps and whose failure shows the
                                // server message.
                                showCode(Integer.valueOf(bindPhone.status), verifyType, verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String vid) {
                                        goToStep(2);
                                        requestUserStatus(2);
                                        StringUtils.islogin = bindPhone.islogin;
                                        showBindSuccessToast();
                                    }

                                    @Override
                                    public void fail() {
                                        ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 2);
                                    }
                                });

                            }
                        } else {
                            // A failed reply shows the server message and stays on the code
                            // screen, so the user can retry or resend.
                            ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 2);
                        }
                    }
                });


    }

    /**
     * Checks the code sent to the old phone. The code is sent as verifyToken, the type argument as
     * type and phoneType as verify_type. On success the server's verifyId replaces the local one
     * and the screen moves to new-number entry with the server message; on failure only the
     * message is shown and the step stays.
     */
    public void verifyCode(int type) {
        showLoading();
        StringBuilder sb = new StringBuilder();
        sb.append("verifyId=" + verifyId);
        sb.append("&verifyToken=" + codeView.getCodeText());
        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
        sb.append("&token=" + XYSdkPresenter.userInfo.token);
        sb.append("&type=" + type);
        sb.append("&verify_type=" + phoneType);
        sb.append("&mobile=" + mobile);
        String aesencryption = StringUtils.AESencryption(context, sb, "https://www.sdk-service.example/sdkv3/profile/verifyCode");
        Soul.loopGet(aesencryption)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload encryptedPayload = resp.result;
                            String decrypt = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                            XY2BindPhone bindPhone = new Gson().fromJson(decrypt, XY2BindPhone.class);
                            //保存验证token
                            verifyId = bindPhone.verifyId;
                            goToStep(2);
                            ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 3);
                        } else {
                            ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Completes a swap using the code sent to the new number. phoneType is sent as both type and
     * verify_type, together with a fixed is_mini_game=1.
     */
    public void submitMobileChange(int type) {
        showLoading();
        StringBuilder builder = new StringBuilder();
        builder.append("verifyId=" + verifyId);
        builder.append("&code=" + codeView.getCodeText());
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&token=" + XYSdkPresenter.userInfo.token);
        builder.append("&type=" + phoneType);
        builder.append("&mobile=" + mobile);
        builder.append("&account=" + XYSdkPresenter.userInfo.account);
        builder.append("&verify_type=" + phoneType);
        builder.append("&is_mini_game=1");
        String aesencryption = StringUtils.AESencryption(context, builder, "https://www.sdk-service.example/sdkv3/profile/changeMobilev2");
        Soul.loopGet(aesencryption)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(final Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload encryptedPayload = resp.result;
                            String decrypt = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                            final XY2BindPhone bindPhone = new Gson().fromJson(decrypt, XY2BindPhone.class);
                            // Status "0" stores islogin, calls saveAccountSession (which refreshes
                            // status and finishes the activity) and sets bindSuccess before
                            // showing the server message.
                            if (TextUtils.equals(bindPhone.status, "0")) {//成功
                                StringUtils.islogin = bindPhone.islogin;
                                saveAccountSession(mobile);
                                bindSuccess = true;
                                ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 3);
                            } else {
                                // A non-zero status goes through showCode as in submitBindMobile,
                                // and its success callback runs the same steps as status "0".
                                showCode(Integer.valueOf(bindPhone.status), verifyType, verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String vid) {
                                        StringUtils.islogin = bindPhone.islogin;
                                        saveAccountSession(mobile);
                                        bindSuccess = true;
                                        ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 3);
                                    }

                                    @Override
                                    public void fail() {
                                        ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 2);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.show(XYIsBindPhoneActivity.this.context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * On the update-success screen, recognised only by its title, the back key is reported as
     * handled. It neither pops history nor closes the screen, which leaves the 好的 button to close
     * it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (titleText.getText().toString().equals("绑定手机更新成功")) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hardware back pops one history entry and redraws the previous step with isBack true; when
     * only the seed entry is left, it closes. Unlike the back icon it has no new-number shortcut,
     * so from [20, 1, 2] it returns to step 1, whose back branch resets explainText.
     */
    @Override
    public void onBackPressed() {
        if (pageHistory != null && pageHistory.size() > 1) {
            int previousStep = pageHistory.get(pageHistory.size() - 2);
            LogUtils.debug("way : " + previousStep);
            pageHistory.remove(pageHistory.size() - 1);
            KeyboardUtils.hideKeyboard(this);
            showStep(previousStep, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the account status using the session token and uid plus bd_vid and the design id
     * from StringUtils. On a successful reply it decrypts the payload into XY2AccountManagement
     * and overwrites the cached phones and flags in StringUtils that onCreate and showStep read.
     * It then hides the code-view keyboard and finishes the activity. A failed reply changes
     * nothing and leaves the screen open.
     */
    private void requestUserStatus(int type) {  //更新本地用户信息
        StringBuilder sb = new StringBuilder();
        sb.append("bd_vid=" + StringUtils.bdVid);
        sb.append("&design_id=" + StringUtils.desginId);
        sb.append("&token=" + XYSdkPresenter.userInfo.token);
        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
        String aesencryption = StringUtils.AESencryption(this, sb, "https://www.sdk-service.example/sdkv3/profile/getUserStatus");
        Soul.loopGet(aesencryption)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload encryptedPayload = resp.result;
                            String decrypt = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                            Gson gson = new Gson();
                            XY2AccountManagement accountManagement = gson.fromJson(decrypt, XY2AccountManagement.class);
                            //写入新的绑定手机号
                            StringUtils.bindPhone = accountManagement.bindPhone;
                            StringUtils.loginPhone = accountManagement.loginMobile;

                            StringUtils.pwdPhone = accountManagement.pwdPhone;
                            StringUtils.ismodify = accountManagement.ismodify;
                            StringUtils.isetpass = accountManagement.isetpass;
                            StringUtils.isbang = accountManagement.isbang;
                            StringUtils.islogin = accountManagement.islogin;
                            // Hides the keyboard before finishing, so it does not stay up over the
                            // screen underneath.
                            hideKeyboard(codeView.getWindowToken());
                            finish();
                        }
                    }
                });
    }
}
