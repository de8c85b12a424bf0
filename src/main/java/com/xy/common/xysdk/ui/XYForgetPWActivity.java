/*
 * Runs a password-recovery flow as numbered steps, each shown as one panel of a single layout: 1
 * picks a method, 2 takes the account, 3 verifies the bound phone by SMS code (or reports that
 * none is bound), 4 sets the new password, and 5 shows success and logs in. showStep hides every
 * panel, shows the one for the step and records it in stepHistory, which the back icon and the
 * back key pop to replay earlier steps. Every server call passes its parameter string and endpoint
 * through StringUtils.AESencryption, fetches with Soul.loopGet, and decrypts the result payload
 * with StringUtils.AESdecrypt before parsing it with Gson. The fields account, mobile, phoneBound
 * and password are filled as the steps advance and read by later steps and by the handler's login.
 * At step 5, runRiskControl decides whether a risk check must pass before the handler's delayed
 * message performs the login.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.RiskResult;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYOther;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.RiskControl;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.DeviceUtils;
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
import java.util.List;

import org.json.JSONArray;

public class XYForgetPWActivity extends BaseControlActivity {
    /**
     * Built once on the first showOpenAppDialog call and reused afterwards; dialogView,
     * dialogBackLayout and dialogContentLayout are bound during that same first call.
     */
    private AlertDialog alertDialog;
    /**
     * Most of these are only styled in applyTheme. sendCodeButton also acts as the resend
     * cooldown: step 2 sends a code only while its text equals the label that
     * countDownTimer.onFinish sets.
     */
    private TextView actionButton, titleText, tipSelect, phoneSelect, manualSelect, appSelect, tipAccount, passTip, showAccount, statusText,
            phoneText, sendCodeButton, safetyTip, accountSetPwText, showSafe, resetTip, loggingInText, lowStrength, middleStrength, highStrength,
            changeAccountButton;
    private ImageView closeIcon, backIcon, phoneIcon, manualIcon, appIcon, lockIcon, eyeIcon, accountIcon;
    private RelativeLayout topLayout, dialogContentLayout, dialogBackLayout, passwordRow, successLayout, verifyLayout;
    private LinearLayout selectLayout, accountLayout, passwordLayout, inputAccountLayout, mainLayout, selfHelpButton, supportButton, appButton;
    private EditText accountInput, passwordInput;
    private View line1, line2, fillView1, fillView2;
    private View backgroundView, dialogView;
    private XY_CodeView codeView;
    /**
     * Set by the step 2 response: true once a mobile number is returned, false when the server
     * answers with errNo "204". Step 3 reads it to choose between the code-entry panel and the
     * unbound notice.
     */
    private Boolean phoneBound = false;
    /**
     * Trimmed text from the step 2 input. It is sent in the mobile lookup, authCode, pwdSet and
     * login requests, and is shown on steps 3 and 4.
     */
    private String account = "";
    /**
     * Filled only from a successful getUserMobile response. It is sent with authCode and
     * sendMobileCode, and step 3 shows it formatted through StringUtils.settingphone.
     */
    private String mobile = "";
    /**
     * Trimmed text from the step 4 input, stored before the pwdSet request. The handler later
     * URL-encodes it for the login and copies the plain value into XYSdkPresenter.userInfo.
     */
    private String password = "";
    /**
     * Current step number. It stays 0 until the first showStep call, and onBackPressed ignores the
     * back key while it is 5.
     */
    private int step = 0;
    /**
     * Visited steps in order, the last entry being the current one. For example, 1, 2, 3 becomes
     * 1, 2 on back, and step 2 is replayed with replaying true so it is not appended again.
     * applyTheme seeds the first entry 1.
     */
    private ArrayList<Integer> stepHistory = new ArrayList<>();
    /**
     * 60 000 ms total with a tick every 1 000 ms. Each caller calls cancel() before start(), so a
     * new code always restarts the full minute instead of running two timers.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            XYForgetPWActivity.this.sendCodeButton.setClickable(false);
            // millisUntilFinished is the remaining time in milliseconds, so 59990 shows 59. The int cast cannot
            // overflow because millisUntilFinished is at most 60000.
            XYForgetPWActivity.this.sendCodeButton.setText(((int) millisUntilFinished) / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Restores the resend label and re-enables the button. Step 2's click handler compares
            // against this exact text, so the two strings must stay identical.
            XYForgetPWActivity.this.sendCodeButton.setText("重发验证码");
            XYForgetPWActivity.this.sendCodeButton.setClickable(true);
        }
    };
    // Logs in with the account and the new password once the reset is done
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String encodedPassword;
            try {
                // The password is URL-encoded because it is embedded in an "&key=value" parameter
                // string. If encoding fails, the login request is sent with an empty password.
                encodedPassword = URLEncoder.encode(XYForgetPWActivity.this.password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedPassword = "";
            }
            // The account goes in as typed, unlike in step 2, where it is URL-encoded. bdVid and
            // desginId come from StringUtils statics and is_mini_game is fixed at 1.
            Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder().append("&account=" + XYForgetPWActivity.this.account).append("&password=" + encodedPassword).append("&bd_vid=" + StringUtils.bdVid)
                            .append("&design_id=" + StringUtils.desginId).append("&is_mini_game=1"),
                    "https://api.gamesdk.example/sdkv3/account/login")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
            }, XYForgetPWActivity.this) {
                @Override
                public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                    // Any request error closes this screen and opens XYChangeAccountActivity. The
                    // password change has already succeeded on the server at this point, so only
                    // the automatic login is abandoned.
                    XYForgetPWActivity.this.finish();
                    XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                }

                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                    XYCommonResp<EncryptedPayload> body = response.body();
                    // A server-side failure shows its message and falls back to the same
                    // account-switch screen as onError.
                    if (!response.body().isSuccess()) {
                        ToastUtils.show(XYForgetPWActivity.this, response.body().msg, 2);
                        XYForgetPWActivity.this.finish();
                        XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                        return;
                    }
                    EncryptedPayload encryptedPayload = body.result;
                    // The decrypted JSON replaces the shared XYSdkPresenter.userInfo. account,
                    // password and type are then overwritten with this screen's values, so the
                    // stored password is the one typed in step 4 and not whatever the server
                    // returned.
                    String userJson = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                    XYSdkPresenter.userInfo = new Gson().fromJson(userJson, XYUserInfo.class);
                    XYSdkPresenter.userInfo.account = XYForgetPWActivity.this.account;
                    XYSdkPresenter.userInfo.password = XYForgetPWActivity.this.password;
                    XYSdkPresenter.userInfo.type = "0";
                    // Status "0" means no further check is needed, so the login is reported and
                    // completed at once. Any other status must be numeric, because
                    // Integer.parseInt below throws on other text.
                    if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                        XYLoginCenter.instance().reportLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                        XYLoginCenter.instance().onLoginSuccess(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                        LogUtils.debug("XYForgetPWActivity 22");
                        return;
                    }
                    // The status and verifyId select the extra verification that showCode
                    // presents. Only its success callback completes the login, exactly as the
                    // status "0" path does.
                    XYForgetPWActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                        @Override
                        public void success(String data) {
                            XYLoginCenter.instance().reportLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                            XYLoginCenter.instance().onLoginSuccess(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                            LogUtils.debug("XYForgetPWActivity");
                        }

                        @Override
                        public void fail() {
                            // A failed extra verification picks its destination by whether
                            // AccountStore holds any saved accounts: with saved accounts it opens
                            // the account switcher, with none it opens XYLoginThemeActivity with
                            // code 2. Either way this screen finishes.
                            if (new AccountStore(XYForgetPWActivity.this).getAccounts().size() > 0) {
                                XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                            } else {
                                XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 2));
                            }
                            XYForgetPWActivity.this.finish();
                        }
                    });
                }
            });
            // Returning false leaves the message to the Handler's own processing.
            return false;
        }
    });

    /**
     * Forward navigation: calls showStep with replaying false so the new step is appended to
     * stepHistory and can be returned to with back.
     */
    private void goToStep(int nextStep) {
        showStep(nextStep, false);
    }

    /**
     * Posts the slider measurements with the account and the configured risk_control_plat to
     * captchaVerify. Only a successful response whose decrypted RiskResult.riskLevel equals "PASS"
     * schedules the login.
     */
    private void verifySlider(final int scene, final String account, String password, int slidingTime, String slidingValue, String mValue) {
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder().append("&account=" + account).append("&plat=" + XYSdkPresenter.getSettings(this).risk_control_plat).append("&sliding_time=" + slidingTime).append("&sliding_value=" + slidingValue).append("&m_value=" + mValue),
                "https://api.gamesdk.example/sdkv3/account/captchaVerify")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                if (response.body().isSuccess()) {
                    EncryptedPayload encryptedPayload = response.body().result;
                    if (TextUtils.equals("PASS", new Gson().fromJson(StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key), RiskResult.class).riskLevel)) {
                        XYForgetPWActivity.this.handler.removeMessages(0);
                        XYForgetPWActivity.this.handler.sendEmptyMessageDelayed(0, 3000L);
                        return;
                    }
                }
                // Reached both for a failed response and for a successful one whose level is not
                // "PASS". Either way the server message is shown and no login is scheduled.
                ToastUtils.show(XYForgetPWActivity.this, response.body().msg, 2);
            }
        });
    }

    /**
     * replaying is true when replaying from the back stack, so the step is not appended twice. Every panel
     * and the header are reset first, then each case shows its own panel. actionButton is shared:
     * each case replaces its click listener, so a tap acts only for the current step.
     */
    private void showStep(int newStep, boolean replaying) {
        // Back navigation passes replaying true because the entry is already in stepHistory;
        // onBackPressed and the back icon remove the popped entry themselves.
        if (!replaying) {
            this.stepHistory.add(newStep);
        }
        this.step = newStep;
        this.topLayout.setVisibility(View.VISIBLE);
        this.selectLayout.setVisibility(View.GONE);
        this.accountLayout.setVisibility(View.GONE);
        this.verifyLayout.setVisibility(View.GONE);
        this.passwordLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.GONE);
        this.actionButton.setVisibility(View.VISIBLE);
        this.closeIcon.setVisibility(View.GONE);
        this.backIcon.setVisibility(View.GONE);
        this.titleText.setText("忘记密码");
        // Empty when the theme directory contains "liuyan" in portrait, and the big dialog image
        // otherwise. For liuyan in landscape, every case below also uses a fixed 450 × 370 size
        // instead of the XYTheme dimensions.
        String backgroundImage = (ChannelConfig.themeDir.contains("liuyan") && !DeviceUtils.isLandscape(this)) ? "" : "xyyou2_bigdialogbackground.png";
        switch (newStep) {
        // Method choice. It uses the small dialog size and hides actionButton, because the choices
        // are the selfHelp, support and app buttons wired in bindListeners.
        case 1:
            if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, 450, 370, backgroundImage);
            } else {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, backgroundImage);
            }
            this.selectLayout.setVisibility(View.VISIBLE);
            this.actionButton.setVisibility(View.GONE);
            this.backIcon.setVisibility(View.VISIBLE);
            return;
        // Account entry. From here on, actionButton's listener is replaced on every showStep, so
        // the listener set here is live only while step 2 is shown.
        case 2:
            if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, 450, 370, backgroundImage);
            } else {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            }
            this.accountLayout.setVisibility(View.VISIBLE);
            this.backIcon.setVisibility(View.VISIBLE);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // encodedAccount first serves as the empty argument of the click event, then holds the
                    // encoded account.
                    String encodedAccount = "";
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", encodedAccount, "ForgetAccountFind", "1");
                    // The account is read on each tap and stored before any check, so an empty
                    // input still overwrites the field before the "enter account" toast at the
                    // end.
                    XYForgetPWActivity.this.account = XYForgetPWActivity.this.accountInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(XYForgetPWActivity.this.account)) {
                        // Sending is allowed only while sendCodeButton shows the resend label.
                        // During a countdown it shows the seconds left, so a tap within the minute
                        // gets the "too frequent" toast instead.
                        if (TextUtils.equals("重发验证码", XYForgetPWActivity.this.sendCodeButton.getText().toString())) {
                            XYForgetPWActivity.this.showLoading();
                            try {
                                // If encoding fails, encodedAccount stays "" and the request goes out with
                                // an empty account.
                                encodedAccount = URLEncoder.encode(XYForgetPWActivity.this.account, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Looks up the phone bound to the account. The decrypted payload is
                            // parsed as XYOther, and only its mobile field is read.
                            Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder().append("&account=" + encodedAccount), "https://api.gamesdk.example/sdkv3/profile/getUserMobile")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                            }, XYForgetPWActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                    // The loading indicator is dismissed before the branches, so
                                    // every outcome of this response clears it.
                                    XYForgetPWActivity.this.dismissLoading();
                                    XYCommonResp<EncryptedPayload> body = response.body();
                                    if (response.body().isSuccess()) {
                                        EncryptedPayload encryptedPayload = body.result;
                                        XYOther userMobile = new Gson().fromJson(StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key), XYOther.class);
                                        XYForgetPWActivity.this.mobile = userMobile.mobile;
                                        XYForgetPWActivity.this.phoneBound = true;
                                        // Step 3 is shown before the SMS request is sent, so the
                                        // code boxes are visible while the request runs. A send
                                        // failure leaves the user on step 3 with the resend button
                                        // still showing its label.
                                        XYForgetPWActivity.this.goToStep(3);
                                        // Scene 2 is the same value the resend button and
                                        // runRiskControl use for this flow. On success the code
                                        // boxes are cleared, the first one is focused and the
                                        // cooldown restarts.
                                        XYForgetPWActivity.this.sendMobileCode(XYForgetPWActivity.this.account, XYForgetPWActivity.this.mobile, 2, "", "", "", "", new XY2CodeCallback() {
                                            @Override
                                            public void fail() {
                                            }

                                            @Override
                                            public void success(String data) {
                                                XYForgetPWActivity.this.codeView.clearCode();
                                                XYForgetPWActivity.this.codeView.setFocus(0);
                                                XYForgetPWActivity.this.countDownTimer.cancel();
                                                XYForgetPWActivity.this.countDownTimer.start();
                                            }
                                        });
                                        return;
                                    } else if (TextUtils.equals(response.body().errNo, "204")) {
                                        XYForgetPWActivity.this.phoneBound = false;
                                        XYForgetPWActivity.this.goToStep(3);
                                        return;
                                    } else {
                                        // Any other error keeps the user on step 2 with the
                                        // server's message.
                                        ToastUtils.show(XYForgetPWActivity.this, response.body().msg, 2);
                                        return;
                                    }
                                }
                            });
                            return;
                        }
                        ToastUtils.show(XYForgetPWActivity.this, "操作频繁，请一分钟后再试", 1);
                        return;
                    }
                    ToastUtils.show(XYForgetPWActivity.this, "请输入账号", 2);
                }
            });
            return;
        // Verification panel. showAccount always shows the step 2 account, and phoneBound decides
        // which half of the panel appears.
        case 3:
            if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, 450, 370, backgroundImage);
            } else {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            }
            this.verifyLayout.setVisibility(View.VISIBLE);
            this.backIcon.setVisibility(View.VISIBLE);
            this.showAccount.setText(this.account);
            if (this.phoneBound.booleanValue()) {
                this.statusText.setText("密保手机验证");
                // The bound branch clears and focuses the code boxes on every entry, including a
                // back replay, so a half-typed code is discarded.
                this.phoneText.setText(StringUtils.settingphone(this.mobile));
                this.sendCodeButton.setVisibility(View.VISIBLE);
                this.codeView.clearCode();
                this.codeView.setVisibility(View.VISIBLE);
                this.codeView.setFocus(0);
                this.actionButton.setText("完成验证");
                this.actionButton.setVisibility(View.VISIBLE);
            } else {
                this.statusText.setText("该账号未绑定手机");
                // The resource id of the unbound tip is passed to setText(int), which loads the
                // string resource. actionButton is hidden because there is nothing to submit.
                this.phoneText.setText(ResourceUtils.getIdentifier(this, "string", "xyyou2_bindPhone_tip"));
                this.sendCodeButton.setVisibility(View.GONE);
                this.codeView.setVisibility(View.GONE);
                this.actionButton.setVisibility(View.GONE);
            }
            // Manual submit of the SMS code. It sends the same authCode request as the codeView
            // finish listener in bindListeners and handles the response the same way.
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String codeText = XYForgetPWActivity.this.codeView.getCodeText();
                    // Fewer than 6 characters counts as incomplete, so "12345" is rejected here
                    // without any request being sent.
                    if (TextUtils.isEmpty(codeText) || codeText.length() < 6) {
                        ToastUtils.show(XYForgetPWActivity.this, "请输入验证码", 2);
                        return;
                    }
                    XYForgetPWActivity.this.showLoading();
                    Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder().append("&account=" + XYForgetPWActivity.this.account).append("&mobile=" + XYForgetPWActivity.this.mobile).append("&code=" + codeText),
                            "https://api.gamesdk.example/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                    }, XYForgetPWActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                            XYForgetPWActivity.this.dismissLoading();
                            XYCommonResp<EncryptedPayload> body = response.body();
                            if (!response.body().isSuccess()) {
                                ToastUtils.show(XYForgetPWActivity.this, response.body().msg, 2);
                                return;
                            }
                            EncryptedPayload encryptedPayload = body.result;
                            XY2BindPhone verifyStatus = new Gson().fromJson(StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key), XY2BindPhone.class);
                            // Status "0" moves straight to step 4. Any other status goes through
                            // showCode first, and only its success callback advances, so a failed
                            // check leaves the user on step 3.
                            if (TextUtils.equals(verifyStatus.status, "0")) {
                                XYForgetPWActivity.this.goToStep(4);
                            } else {
                                XYForgetPWActivity.this.showCode(Integer.parseInt(verifyStatus.status), 0, verifyStatus.verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String data) {
                                        XYForgetPWActivity.this.goToStep(4);
                                    }

                                    @Override
                                    public void fail() {
                                    }
                                });
                            }
                        }
                    });
                }
            });
            return;
        // New-password step. The input is cleared and focused on every entry, including a back
        // replay, and bindPasswordStrength ties it to the three strength labels and showSafe.
        case 4:
            this.titleText.setText("设置新密码");
            this.passwordInput.setText("");
            this.accountSetPwText.setText("登录账号：" + this.account);
            this.passwordInput.setFocusable(true);
            this.passwordInput.setFocusableInTouchMode(true);
            this.passwordInput.requestFocus();
            ViewStyleUtils.bindPasswordStrength(this, this.passwordInput, this.lowStrength, this.middleStrength, this.highStrength, this.showSafe);
            if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, 450, 370, backgroundImage);
            } else {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            }
            this.passwordLayout.setVisibility(View.VISIBLE);
            this.backIcon.setVisibility(View.VISIBLE);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The password is stored before the empty check and before the request,
                    // because step 5's runRiskControl and the handler read it later.
                    XYForgetPWActivity.this.password = XYForgetPWActivity.this.passwordInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(XYForgetPWActivity.this.password)) {
                        XYForgetPWActivity.this.showLoading();
                        String encodedPassword = "";
                        try {
                            encodedPassword = URLEncoder.encode(XYForgetPWActivity.this.password, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // pwdSet receives the URL-encoded password. If encoding fails it receives
                        // an empty value, while the field keeps the plain text.
                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder().append("&account=" + XYForgetPWActivity.this.account).append("&password=" + encodedPassword), "https://api.gamesdk.example/sdkv3/profile/pwdSet")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                XYForgetPWActivity.this.dismissLoading();
                                XYCommonResp<EncryptedPayload> body = response.body();
                                if (!response.body().isSuccess()) {
                                    ToastUtils.show(XYForgetPWActivity.this, response.body().msg, 2);
                                    return;
                                }
                                EncryptedPayload encryptedPayload = body.result;
                                XY2BindPhone verifyStatus = new Gson().fromJson(StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key), XY2BindPhone.class);
                                // A status other than "0" needs an extra check from showCode
                                // before reaching step 5. A failed check stays on step 4 so the
                                // user can try again.
                                if (!TextUtils.equals(verifyStatus.status, "0")) {
                                    XYForgetPWActivity.this.showCode(Integer.parseInt(verifyStatus.status), 0, verifyStatus.verifyId, new XY2CodeCallback() {
                                        @Override
                                        public void fail() {
                                        }

                                        @Override
                                        public void success(String data) {
                                            XYForgetPWActivity.this.goToStep(5);
                                        }
                                    });
                                } else {
                                    XYForgetPWActivity.this.goToStep(5);
                                }
                            }
                        });
                        return;
                    }
                    ToastUtils.show(XYForgetPWActivity.this, "请输入密码", 2);
                }
            });
            return;
        // Success step. It broadcasts the action "activity_control" with close_all = 2 for any
        // receiver listening for it, then shows the success panel with the header hidden.
        case 5:
            Intent intent = new Intent("activity_control");
            intent.putExtra("close_all", 2);
            sendBroadcast(intent);
            if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, 450, 370, backgroundImage);
            } else {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, backgroundImage);
            }
            this.successLayout.setVisibility(View.VISIBLE);
            // The header is hidden and backIcon stays gone because the reset at the top of
            // showStep hid it, so neither back control can leave step 5. onBackPressed also
            // ignores the key here.
            this.topLayout.setVisibility(View.GONE);
            this.actionButton.setVisibility(View.GONE);
            // Scene 2 identifies this flow to the risk check. Whichever branch runRiskControl
            // takes, the login only happens through the handler.
            runRiskControl(this.account, this.password, 2);
            return;
        // Any other value shows no panel, yet it is still stored in step and, unless replaying,
        // appended to stepHistory.
        default:
            return;
        }
    }

    /**
     * Chooses how the post-reset login is gated. With risk control off, with no settings, or with
     * scene 2 not selected, the login is scheduled at once; otherwise a platform-specific check
     * must succeed first.
     */
    private void runRiskControl(final String account, final String password, final int scene) {
        if (XYSdkPresenter.getSettings(this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(this).risk_control_status)) {
            try {
                // risk_control_select is parsed as a JSON array and the scene is compared as text;
                // scene 2 matches an entry "2". A parse failure counts as "not selected" and the
                // login goes ahead.
                JSONArray selectedScenes = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
                boolean selected = false;
                for (int index = 0; index < selectedScenes.length(); index++) {
                    if (TextUtils.equals(scene + "", selectedScenes.optString(index))) {
                        selected = true;
                    }
                }
                // The scene is not in the selected list, so no risk check runs and the delayed
                // login is scheduled directly.
                if (!selected) {
                    this.handler.removeMessages(0);
                    this.handler.sendEmptyMessageDelayed(0, 3000L);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.handler.removeMessages(0);
                this.handler.sendEmptyMessageDelayed(0, 3000L);
                return;
            }
            // The "shumei" platform result arrives through RiskListener. Action 1 opens the login
            // theme with code 9. Action 2 first requests an SMS code, then opens it with code 10.
            // Both use request code 10022, handled in onActivityResult. onError only shows the
            // message.
            if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(this).risk_control_plat)) {

                RiskControl.getInstance().checkRisk(this, account, password, XYSdkPresenter.getSettings(this).risk_control_plat, scene, new RiskControl.RiskListener() {
                    @Override
                    public void onSuccess(String msg) {
                        // A passed check schedules the same three-second delayed login as the
                        // unchecked path.
                        XYForgetPWActivity.this.handler.removeMessages(0);
                        XYForgetPWActivity.this.handler.sendEmptyMessageDelayed(0, 3000L);
                    }

                    @Override
                    public void onAction(int type) {
                        if (type == 1) {
                            XYForgetPWActivity.this.startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 9).putExtra("isFromForgetPW", true), 10022);
                        } else if (type == 2) {
                            RiskControl.getInstance().sendMobileCode(XYForgetPWActivity.this, new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                            }, XYForgetPWActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                    // The parent callback runs first, so whatever XYJsonCallback
                                    // does on success still happens before the code below decides
                                    // whether to open the verification screen.
                                    super.onSuccess(response);
                                    if (response.body().isSuccess()) {
                                        XYForgetPWActivity.this.startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 10).putExtra("isFromForgetPW", true), 10022);
                                    } else {
                                        Toast.makeText(XYForgetPWActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(XYForgetPWActivity.this, msg, 2);
                    }
                });

                return;
            } else if (TextUtils.equals("xy", XYSdkPresenter.getSettings(this).risk_control_plat) && XYSdkPresenter.verifyCodeImages != null && XYSdkPresenter.verifyCodeImages.pics.size() > 0) {
                // Opens the slider captcha. The callback assigned next receives its result and
                // hands it to verifySlider, whose PASS result triggers the login.
                XYLoginCenter.instance().swipCaptcha(this);
                // The slider result comes back through a static callback on StringUtils that
                // captures this activity and the scene, account and password until onDestroy.
                StringUtils.xy2SlidingCallback = new com.xy.common.xysdk.Interface.SlidingCallback() {
                    @Override
                    public void onResult(int slidingTime, String slidingValue, String mValue) {
                        XYForgetPWActivity.this.verifySlider(scene, account, password, slidingTime, slidingValue, mValue);
                    }
                };
                return;
            }
        }
        // Reached when risk control is disabled, when settings are null, or when the configured
        // platform matches neither branch.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 3000L);
    }

    @Override
    public void hideKeyboard(IBinder windowToken) {
        super.hideKeyboard(windowToken);
        int childCount = this.codeView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText editText = (EditText) this.codeView.getChildAt(i);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10022 && resultCode == 22001) {
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 3000L);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.step == 5) {
            return;
        }
        if (this.stepHistory != null && this.stepHistory.size() > 1) {
            int previousStep = this.stepHistory.get(this.stepHistory.size() - 2);
            this.stepHistory.remove(this.stepHistory.size() - 1);
            showStep(previousStep, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "activity_xyforget_pw"));
        bindViews();
        applyTheme();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slider's static callback holds this screen; release it with the screen.
        StringUtils.xy2SlidingCallback = null;
    }

    private boolean isAppInstalled(String packageName) {
        // Collects every installed package name returned by getInstalledPackages(0) and checks
        // whether the given name is among them. A null list gives false.
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        ArrayList<String> packageNames = new ArrayList<>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    private void bindViews() {
        // Every id is resolved by its resource name at runtime through
        // ResourceUtils.getIdentifier. Each cast must therefore match the view type the layout
        // declares under that name.
        this.backgroundView = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_view_bg_forgetPW"));
        this.mainLayout = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_ll_mainui_forgetpw"));
        this.actionButton = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_btn_action_forgetpw"));
        this.topLayout = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_layout_top_forgetpw"));
        this.titleText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_title"));
        this.closeIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_close"));
        this.backIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "iv_query_back"));
        this.selectLayout = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_ll_select_forgetpw"));
        this.accountLayout = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_ll_account_forgetpw"));
        this.verifyLayout = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_rl_verify_forgetpw"));
        this.passwordLayout = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_ll_password_forgetpw"));
        this.inputAccountLayout = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_ll_inputaccount_forgetpw"));
        this.successLayout = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_rl_succ_forgetpw"));
        this.tipSelect = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_tipselect_forgetpw"));
        this.phoneSelect = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_phoneselect_forgetpw"));
        this.manualSelect = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_rengongselect_forgetpw"));
        this.appSelect = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_appselect_forgetpw"));
        this.phoneIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_phoneselect_forgetpw"));
        this.manualIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_rengongelect_forgetpw"));
        this.appIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_appselect_forgetpw"));
        this.tipAccount = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_tipaccount_forgetpw"));
        this.passTip = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_tongguo_forgetpw"));
        this.showAccount = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_showaccount_forgetpw"));
        this.statusText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_status_forgetpw"));
        this.phoneText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_phone_forgetpw"));
        this.sendCodeButton = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_send_forgetpw"));
        this.codeView = (XY_CodeView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_cv_code_forgetpw"));
        this.safetyTip = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_anquan_forgetpw"));
        this.accountSetPwText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_accountsetpw_forgetpw"));
        this.lockIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_lock_forgetpw"));
        this.eyeIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_eye_forgetpw"));
        this.lowStrength = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_low_forgetpw"));
        this.middleStrength = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_middle_forgetpw"));
        this.highStrength = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_high_forgetpw"));
        this.showSafe = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_showsafe_forgetpw"));
        this.resetTip = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_chongzhi_forgetpw"));
        this.loggingInText = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_logining_forgetpw"));
        this.changeAccountButton = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_btn_changeAccount_forgetpw"));
        this.accountIcon = (ImageView) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_accounticon_forgetpw"));
        this.selfHelpButton = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_btn_zizhu_forgetpw"));
        this.supportButton = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_btn_rengong_forgetpw"));
        this.appButton = (LinearLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_btn_app_forgetpw"));
        this.fillView1 = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tianchong1_forgetpw"));
        this.fillView2 = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tianchong2_forgetpw"));
        this.accountInput = (EditText) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_et_account_forgetpw"));
        this.passwordRow = (RelativeLayout) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_rl_password_forgetpw"));
        this.passwordInput = (EditText) findViewById(ResourceUtils.getIdentifier(this, "id", "xy_et_password_login"));
        this.line1 = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_v_line1_forgetpw"));
        this.line2 = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_v_line2_forgetpw"));
    }

    private void applyTheme() {
        String backgroundImage;
        // Seeds the history with step 1 without calling showStep, so going back from step 2
        // replays step 1. step itself stays 0 until the first showStep call.
        this.stepHistory.add(1);
        // The background is set here only when themeDir is not exactly "xy3default/". It uses the
        // small dialog size, the same size step 1 uses.
        if (!TextUtils.equals("xy3default/", ChannelConfig.themeDir)) {
            if (!ChannelConfig.themeDir.contains("liuyan") || DeviceUtils.isLandscape(this)) {
                backgroundImage = "xyyou2_bigdialogbackground.png";
            } else {
                backgroundImage = "";
            }
            if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, 450, 370, backgroundImage);
            } else {
                ViewStyleUtils.setBackgroundImage(this, this.backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, backgroundImage);
            }
        }
        GradientDrawable drawable;
        // In landscape liuyan themes the main layout is transparent so the 450 × 370 background
        // image shows through; otherwise it is filled with XYTheme.backgroundColor.
        if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            drawable = ViewStyleUtils.createBackground(this, this.mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius);
        } else {
            drawable = ViewStyleUtils.createBackground(this, this.mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius);
        }
        this.mainLayout.setBackground(drawable);
        // The themed button image is used if ChannelConfig can find it; otherwise a rounded shape
        // in mainColor is drawn in its place.
        if (ChannelConfig.findImage(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyleUtils.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        inputAccountLayout.setBackground(ChannelConfig.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordRow.setBackground(ChannelConfig.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        backIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_new_cloes.png"));
        phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_phone_forget.png"));
        manualIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_artificial_forget.png"));
        appIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_app_forget.png"));
        lockIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_lock.png"));
        accountIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou3_forgetpw_account.png"));
        // The eye tag holds a Boolean meaning "password visible", and the click listener reads it.
        // It starts false here but is overwritten at the end of this method.
        eyeIcon.setTag(false);
        eyeIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_eyesclosed.png"));
        backIcon.setVisibility(View.VISIBLE);
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tipSelect, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(phoneSelect, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(manualSelect, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(appSelect, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(tipAccount, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(passTip, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(showAccount, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(statusText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(accountSetPwText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(showSafe, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(safetyTip, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(resetTip, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(changeAccountButton, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setInputStyle(accountInput, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setInputStyle(passwordInput, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        this.line1.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        this.line2.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        // A MaxLengthFilter built with 20 and 0 replaces any filters the layout set on the
        // password input.
        this.passwordInput.setFilters(new InputFilter[]{new MaxLengthFilter(20, 0)});
        // The final state is an open eye with tag true and the password shown in plain text,
        // overriding the closed state set above.
        this.eyeIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_eyesopen.png"));
        this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        this.eyeIcon.setTag(true);
        this.titleText.setText("忘记密码");
        // When floatSwitchSet contains "5", the app button is shown and the two filler views are
        // hidden; otherwise the filler views take its place.
        if (XYSdkPresenter.getSettings(this) != null && XYSdkPresenter.getSettings(this).floatSwitchSet.contains("5")) {
            this.appButton.setVisibility(View.VISIBLE);
            this.fillView1.setVisibility(View.GONE);
            this.fillView2.setVisibility(View.GONE);
            return;
        }
        this.appButton.setVisibility(View.GONE);
        this.fillView1.setVisibility(View.VISIBLE);
        this.fillView2.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        // Each method button first logs a click event through StringUtils.openisclick with its own
        // event name, then acts.
        this.selfHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-selfHelp", "1");
                XYForgetPWActivity.this.goToStep(2);
            }
        });
        this.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-support", "1");
                XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYServiceActivity.class));
            }
        });
        this.appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-app", "1");
                // If the package checked by isAppInstalled is present, a dialog offers to open it;
                // otherwise XYLoginCenter shows its help for getting the app.
                if (XYForgetPWActivity.this.isAppInstalled("com.xy.mobiletoken")) {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-installed", "1");
                    XYForgetPWActivity.this.showOpenAppDialog();
                    return;
                }
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-null", "1");
                XYLoginCenter.instance().getAppHelp(XYForgetPWActivity.this, "ForgetVipApp_Android");
            }
        });
        this.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pop-and-replay as onBackPressed, without the step 5 guard, because backIcon
                // is hidden on step 5. With one entry left, the screen finishes.
                if (XYForgetPWActivity.this.stepHistory != null && XYForgetPWActivity.this.stepHistory.size() > 1) {
                    int previousStep = XYForgetPWActivity.this.stepHistory.get(XYForgetPWActivity.this.stepHistory.size() - 2);
                    XYForgetPWActivity.this.stepHistory.remove(XYForgetPWActivity.this.stepHistory.size() - 1);
                    XYForgetPWActivity.this.showStep(previousStep, true);
                    return;
                }
                XYForgetPWActivity.this.finish();
            }
        });
        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success this handles a resent code the same way as the first send in step 2:
                // it clears and refocuses the boxes and restarts the minute-long cooldown.
                XY2CodeCallback codeCallback = new XY2CodeCallback() {
                    @Override
                    public void success(String data) {
                        XYForgetPWActivity.this.codeView.clearCode();
                        XYForgetPWActivity.this.codeView.setFocus(0);
                        XYForgetPWActivity.this.countDownTimer.cancel();
                        XYForgetPWActivity.this.countDownTimer.start();
                    }

                    @Override
                    public void fail() {
                    }
                };
                // The button is clickable only after onFinish, because onTick disables it every
                // second of the countdown, so a resend cannot start a second overlapping timer.
                XYForgetPWActivity.this.sendMobileCode(XYForgetPWActivity.this.account, XYForgetPWActivity.this.mobile, 2, "", "", "", "", codeCallback);
            }
        });
        this.changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes any pending login message before leaving, so the handler cannot log in
                // after the user has chosen another account.
                XYForgetPWActivity.this.handler.removeMessages(0);
                XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                XYForgetPWActivity.this.finish();
            }
        });
        this.eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the Boolean tag: a false tag switches to plain text with the open
                // eye, a true tag switches to masked text with the closed eye.
                if (!((Boolean) XYForgetPWActivity.this.eyeIcon.getTag()).booleanValue()) {
                    XYForgetPWActivity.this.eyeIcon.setImageBitmap(ChannelConfig.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesopen.png"));
                    XYForgetPWActivity.this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    XYForgetPWActivity.this.eyeIcon.setTag(true);
                } else {
                    XYForgetPWActivity.this.eyeIcon.setImageBitmap(ChannelConfig.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesclosed.png"));
                    XYForgetPWActivity.this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    XYForgetPWActivity.this.eyeIcon.setTag(false);
                }
                // Changing the transformation method can move the cursor, so it is placed back at
                // the end of the text.
                XYForgetPWActivity.this.passwordInput.setSelection(XYForgetPWActivity.this.passwordInput.getText().length());
            }
        });
        this.codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                // Called by codeView with the entered code. Fewer than 6 characters gets the
                // wrong-code toast, and a full code is submitted without pressing actionButton.
                if (TextUtils.isEmpty(code) || code.length() < 6) {
                    ToastUtils.show(XYForgetPWActivity.this, "短信验证码错误", 2);
                } else {
                    XYForgetPWActivity.this.showLoading();
                    Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder().append("&account=" + XYForgetPWActivity.this.account).append("&mobile=" + XYForgetPWActivity.this.mobile).append("&code=" + code),
                            "https://api.gamesdk.example/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                    }, XYForgetPWActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                            XYForgetPWActivity.this.dismissLoading();
                            XYCommonResp<EncryptedPayload> body = response.body();
                            if (!response.body().isSuccess()) {
                                ToastUtils.show(XYForgetPWActivity.this, response.body().msg, 2);
                                return;
                            }
                            EncryptedPayload encryptedPayload = body.result;
                            XY2BindPhone verifyStatus = new Gson().fromJson(StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key), XY2BindPhone.class);
                            // The same status rule as step 3's button applies: "0" goes to step 4
                            // directly, and anything else must first pass showCode.
                            if (!TextUtils.equals(verifyStatus.status, "0")) {
                                XYForgetPWActivity.this.showCode(Integer.parseInt(verifyStatus.status), 0, verifyStatus.verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void fail() {
                                    }

                                    @Override
                                    public void success(String data) {
                                        XYForgetPWActivity.this.goToStep(4);
                                    }
                                });
                            } else {
                                XYForgetPWActivity.this.goToStep(4);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showOpenAppDialog() {
        // The dialog and its views are built only on the first call. Later calls reuse them but
        // redo the size and backgrounds, so the current orientation and theme are applied each
        // time the dialog is shown.
        String contentColor;
        if (this.alertDialog == null) {
            this.alertDialog = new AlertDialog.Builder(this).create();
            this.dialogView = LayoutInflater.from(this).inflate(ResourceUtils.getIdentifier(this, "layout", "xyyou_dialog_select"), null);
            TextView contentText = (TextView) this.dialogView.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
            TextView dismissButton = (TextView) this.dialogView.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
            // The view with the cancel id acts as the open button and the one with the ok id
            // dismisses, matching the labels set just below.
            TextView openButton = (TextView) this.dialogView.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
            ViewStyleUtils.setTextStyle(contentText, XYTheme.loginTipSize, XYTheme.primaryColor);
            this.dialogBackLayout = (RelativeLayout) this.dialogView.findViewById(ResourceUtils.getIdentifier(this, "id", "rl_dialog_back"));
            this.dialogContentLayout = (RelativeLayout) this.dialogView.findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
            dismissButton.setText("取消");
            openButton.setText("打开");
            ViewStyleUtils.setTextStyle(openButton, XYTheme.buttonSize, XYTheme.buttonColor);
            dismissButton.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(dismissButton, XYTheme.buttonSize, XYTheme.mainColor);
            openButton.setBackground(ViewStyleUtils.createBackground(this, openButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            contentText.setText("是否打开“Demo游戏会员”APP ？");
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Launches the app through its package's launch intent and then dismisses the
                    // dialog.
                    XYForgetPWActivity.this.startActivity(XYForgetPWActivity.this.getPackageManager().getLaunchIntentForPackage("com.xy.mobiletoken"));
                    XYForgetPWActivity.this.alertDialog.dismiss();
                }
            });
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XYForgetPWActivity.this.alertDialog.dismiss();
                }
            });
        }
        // setContentView runs after show() so the inflated view replaces the dialog's default
        // content. The fixed 450 × 370 dp window size applies only to landscape liuyan themes.
        this.alertDialog.show();
        if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            this.alertDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0f), DensityUtils.dp2px(this, 370.0f));
        }
        this.alertDialog.setContentView(this.dialogView);
        // The same background choice as showStep: no image for liuyan in portrait; otherwise the
        // big dialog image with a transparent content area in landscape liuyan, or backgroundColor
        // elsewhere.
        String backgroundImage = (ChannelConfig.themeDir.contains("liuyan") && !DeviceUtils.isLandscape(this)) ? "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, this.dialogBackLayout, 450, 370, backgroundImage);
            contentColor = XYTheme.transparent;
        } else {
            ViewStyleUtils.setBackgroundImage(this, this.dialogBackLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            contentColor = XYTheme.backgroundColor;
        }
        // The content area is drawn with the system dialog size and the colour chosen above, so it
        // matches the background set just before.
        this.dialogContentLayout.setBackground(ViewStyleUtils.createBackground(this, this.dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, contentColor, XYTheme.UIRadius));
    }
}
