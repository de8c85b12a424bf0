/*
 * Runs a one-screen login flow in which phone login, account login, register, SMS code, start
 * game, phone binding and risk re-check are integer page codes that share one set of views.
 * showPage records the page being left on a history stack. It then runs setupTop, switchPage and
 * setupBottom in that order to set the header, the body and the bottom bar, and to rebind the
 * single action button; goBack pops that stack. Each login attempt passes through startLogin,
 * which may route it through RiskControl or a sliding captcha before submitLogin sends the
 * register, account or SMS request. Successful login and register replies are decrypted into the
 * shared XYSdkPresenter.userInfo, which the countdowns and enter-game calls read.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.Interface.PermissionCallback;
import com.xy.common.xysdk.Interface.SlidingCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.RiskControl;
import com.xy.common.xysdk.RiskResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PermissionHelper;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ScreenshotUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.MaxLengthFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * XY账号登录界面
 */
public class XYLoginThemeActivity extends BaseControlActivity {

    //主布局
    public RelativeLayout rootLayout;
    public View backgroundView;

    public RelativeLayout mainLayout;//主ui布局
    public RelativeLayout topLayout;//顶部布局
    public LinearLayout bottomLayout;//底部布局
    public ImageView backButton;//返回
    public ImageView logoImage;//logo
    public TextView titleText;//标题
    public ImageView closeButton;//关闭

    public RelativeLayout phoneInputLayout;//输入手机号布局
    public TextView phoneText;//手机号
    public TextView bindTipText;//绑定手机号提示
    public ImageView phoneIcon;//绑定手机图标
    public TextView sendCodeText;//发送短信
    public TextView accountLoginButton;
    public TextView oneClickLoginButton;//一键登录
    public ImageView accountIcon;
    public ImageView oneClickIcon;
    public CheckBox registerAgreementCheck;//协议勾选-注册
    public CheckBox phoneAgreementCheck;//协议勾选-手机登录
    public TextView registerAgreementText;//协议-注册
    public TextView phoneAgreementText;//协议-手机登录

    public LinearLayout accountLayout;//输入布局
    public RelativeLayout accountInputLayout;//输入账号框
    public EditText accountEdit;//输入账号
    public ImageView accountClearButton;//清空账号
    public RelativeLayout passwordInputLayout;//输入密码框
    public EditText passwordEdit;//输入密码
    public ImageView passwordClearButton;//清空密码
    public ImageView refreshButton;//刷新
    public ImageView eyeButton;//是否可见
    public EditText phoneEdit;//输入手机号

    public LinearLayout accountLoginLayout;//账号登录
    public LinearLayout oneClickLoginLayout;//免密登录
    public TextView forgetPasswordText;//忘记密码
    public TextView registerText;//快速注册

    public RelativeLayout accountLoginBottom;//底部布局-账号登录
    public TextView accountLabel;//账号
    public TextView passwordLabel;//密码
    public View dividerLine;//账号和密码分割线

    public TextView lowLevelText;//密码安全度-low
    public TextView middleLevelText;//密码安全度-middle
    public TextView highLevelText;//密码安全度-high
    public TextView safeLevelText;//密码安全度-文本
    public TextView showLevelText;
    public TextView scanCodeText;//扫码登录

    public LinearLayout safeLevelLayout;//密码安全度布局
    public RelativeLayout safeLevelContainer;//密码安全度
    public LinearLayout registerAgreementLayout;//底部布局-注册登录
    public LinearLayout phoneAgreementLayout;//底部布局-手机登录
    public RelativeLayout phoneLoginBottom;//底部布局-手机号登录
    public TextView switchAccountText;//切换账号
    public TextView actionButton;//确认
    public TextView bindPhoneButton;//快速绑定手机

    public RelativeLayout codeLayout;//输入验证码
    public TextView codeSentText;//验证码发送
    public XY_CodeView codeView;//输入验证码
    public LinearLayout bindSuccessLayout;//绑定成功
    public TextView bindSuccessText;//绑定成功
    public TextView tipText;//绑定成功-tip
    public TextView loggingInText;
    public TextView ageTipText;//页面尾注

    /**
     * Code of the page on screen: 1 phone login, 2 account login, 3 register, 4 SMS code login, 5
     * start game after register, 6 bind success, 7 and 9 phone entry, 8 bind code, 10 risk
     * re-check. It is 0 only before the first showPage, and that 0 becomes the bottom entry of
     * pageHistory.
     */
    public int currentPage = 0;  //当前页面
    /**
     * Stack of earlier page codes, newest at index 0. goBack pops only while the stack holds more
     * than one entry, so the oldest entry, the 0 recorded by the first push, is never shown. With
     * one entry left, back finishes the screen or asks to exit.
     */
    public ArrayList<Integer> pageHistory = new ArrayList<>();

    /**
     * Set by page 7's bottom setup and read when page 5 is set up again. While it is true,
     * returning to page 5 skips the account screenshot and clears the flag instead. Setting up the
     * register page also resets it.
     */
    public boolean bindPhoneMode = false;//是否绑定手机模式
    /**
     * Set by the risk check's action callback. The next switchPage of page 2 or 3 then keeps the
     * account and password fields as typed instead of resetting or refetching them, and clears the
     * flag again.
     */
    public boolean keepInputs = false;//是否保持输入内容
    /**
     * Read from the intent extra isFromForgetPW. When true, page 9 wraps the RiskControl listener,
     * and a passed page 10 check ends this screen with result 22001 instead of logging in.
     */
    public boolean fromForgetPassword = false;//是否是从忘记密码进来的
    /**
     * Read from the intent extra isNeedBack. It shows the back arrow on page 1, and it makes back
     * with an empty history finish this screen instead of offering to exit the game.
     */
    public boolean needBack = false;
    /**
     * Read from the intent extra showAccout. Page 2 uses it once to fill the account field and
     * then empties it. getStringExtra can return null here, which TextUtils.isEmpty treats as
     * empty.
     */
    public String presetAccount = "";//预置账号
    /**
     * Id returned by the bind-code send on page 7; the page 8 bind request sends it back.
     */
    public String verifyId = "";//获取短信验证的id
    /**
     * Phone typed on page 9. Page 10 submits it when the risk type code is not "3", and startLogin
     * empties it at every attempt.
     */
    public String pendingPhone = "";//待验证手机号

    /**
     * Account, password and type code of the latest startLogin call. A passed page 10 check
     * resumes that same login through submitLogin with these values.
     */
    public String pendingAccount = "";
    public String pendingPassword = "";
    public int pendingType;

    //权限申请
    public String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Any message enters the game with the current userInfo. Page 6 posts message 0 with a 3000 ms
     * delay, and the switch-account link removes that message before this screen finishes.
     */
    public Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
            return false;
        }
    });

    //发送验证码
    public CountDownTimer resendTimer = new CountDownTimer(60 * 1000L, 1000L) {
        // After 60 one-second ticks the send link becomes clickable again and shows the resend
        // text. Page 1's action button compares sendCodeText with this exact text, so changing the
        // text here also changes that gate.
        @Override
        public void onFinish() {
            sendCodeText.setText("重发验证码");
            sendCodeText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast binds before the division: 45,700 ms left gives 45700 / 1000 = 45, and the
            // link shows 45 seconds. The link stays unclickable while the timer ticks.
            sendCodeText.setClickable(false);
            sendCodeText.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }
    };

    /**
     * True once the account screenshot reached the gallery. While it is false on page 5 and
     * storage write permission is granted, onResume tries the save again.
     */
    public boolean screenshotSaved = false;

    /**
     * Five-second countdown, started only after a successful screenshot save. Each tick shows the
     * seconds left on the action button. The finish does what a tap on the start button does, and
     * runs the status dialog first when userInfo.status is not "0".
     */
    public CountDownTimer startGameTimer = new CountDownTimer(5 * 1000L, 1000L) {
        @Override
        public void onFinish() {
            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                    @Override
                    public void fail() {
                        //弹验证码失败，清除历史栈，回到账号登录页
                        int loginPosition = pageHistory.indexOf(2);
                        // Drops every history entry up to and including the account-login page.
                        // After registering from account login the stack is [3, 2, 1, 0];
                        // indexOf(2) is 1, two removals leave [1, 0], page 2 is shown next, and
                        // back then reaches page 1. With no 2 in the stack, indexOf gives -1 and
                        // nothing is removed.
                        for (int i = 0; i <= loginPosition; i++) {
                            pageHistory.remove(0);
                        }
                        // addToHistory is false, so page 5 is not pushed. The credentials from the
                        // register reply are then put back into the fields so the user can log in
                        // with them.
                        showPage(2, false);
                        accountEdit.setText(XYSdkPresenter.userInfo.account);
                        passwordEdit.setText(XYSdkPresenter.userInfo.password);
                    }

                    @Override
                    public void success(String account) {
                        actionButton.setText("开始游戏");
                        XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                        XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                    }
                });
            } else {
                actionButton.setText("开始游戏");
                XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            actionButton.setText("开始游戏（" + (int) millisUntilFinished / 1000 + "s）");
        }
    };

    /**
     * findViews has to run before initPage and initListeners, which use the fields it fills.
     * initPage also shows the first page through pushPage, and the last line reports an Open
     * event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xylogin_theme"));

        findViews();//初始化控件
        initPage();//初始化界面
        initListeners();//点击事件处理
        StringUtils.openisclick(this, "0", "", "Open", "1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back follows the page history through goBack instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets XYLoginCenter's isOpeningLogin flag when this screen is destroyed.
        XYLoginCenter.instance().isOpeningLogin = false;
        // The countdowns would otherwise go on updating this closed screen and enter the game.
        resendTimer.cancel();
        startGameTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The whole root layout stays hidden while the screen is paused; onResume shows it again.
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // One-click login is hidden again on every resume while StringUtils.isHideLogin is set.
        if (StringUtils.isHideLogin) {
            oneClickLoginLayout.setVisibility(View.GONE);
        }

        if (currentPage == 3) {
            registerAgreementCheck.setChecked(registerAgreementCheck.isChecked());
        }
        if (currentPage == 1) {
            phoneAgreementCheck.setChecked(phoneAgreementCheck.isChecked());
        }
        rootLayout.setVisibility(View.VISIBLE);

        //判断是否需要保存图片
        if (!screenshotSaved && currentPage == 5
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Tries the save again when page 5 resumes without a saved screenshot and write
            // permission is now granted. A successful save then starts the five-second start
            // countdown.
            saveScreenshot();
        }
    }

    /**
     * Handles only the scan request code, and only grantResults[0], the camera entry of
     * requiredPermissions, decides the outcome. A grant starts the scan. A denial opens this app's
     * settings page and shows a toast that scanning needs the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.log("onRequestPermissionsResult login");
        if (requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN && permissions.length > 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ToastUtils.show(this, "缺少权限无法扫描");
            }
        }
    }

    /**
     * Besides the base behaviour, closes the soft keyboard for each cell of the code view. Every
     * child of codeView is cast to EditText, so the view must hold only EditText children.
     */
    @Override
    public void hideKeyboard(IBinder token) {
        super.hideKeyboard(token);
        int childCount = codeView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText child = (EditText) codeView.getChildAt(i);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(child.getWindowToken(), 0);
        }
    }

    /**
     * Looks up each view by its resource name through ResourceUtils. Each name must exist in the
     * activity_xylogin_theme layout, or findViewById leaves the field null and later calls on it
     * throw.
     */
    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_layout_login"));
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_login"));
        mainLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_mainui_login"));
        topLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_top_login"));
        RelativeLayout middleLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_middle_login"));
        bottomLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_login"));
        logoImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_logo_login"));
        backButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_back_login"));
        closeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_close_login"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_title_login"));
        scanCodeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_or_code_login"));
        phoneInputLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_inputphone_login"));
        phoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phone_login"));
        bindTipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_bindtip_login"));
        phoneIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_icon_phonelogin"));
        sendCodeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_send_login"));
        ageTipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipage_phonelogin"));
        accountLoginButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_account_phonelogin"));
        oneClickLoginButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_mianmi_phonelogin"));
        accountIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accounticon_phonelogin"));
        oneClickIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_mianmiicon_phonelogin"));
        registerAgreementCheck = (CheckBox) findViewById(ResourceUtils.getResId(this, "id", "xy_cb_select_registerlogin"));
        phoneAgreementCheck = (CheckBox) findViewById(ResourceUtils.getResId(this, "id", "xy_cb_select_phonelogin"));
        accountLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_account_login"));
        accountClearButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accountclear_login"));
        passwordClearButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_pwclear_login"));
        refreshButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_refresh_login"));
        eyeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_eye_login"));//可见按钮
        accountEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_account_login"));
        passwordEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_password_login"));
        phoneEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_phone_login"));
        accountLabel = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_account_accountlogin"));
        passwordLabel = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_pw_accountlogin"));
        lowLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_low_login"));//低强度
        middleLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_middle_login"));//中强度
        highLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_high_login"));//高强度
        safeLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_safelevel_login"));//密码强度
        showLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_show_login"));
        accountInputLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_input_accountLogin"));//账号框
        passwordInputLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_input_passwordLogin"));//密码框
        registerAgreementText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_registerlogin"));
        phoneAgreementText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_phonelogin"));
        forgetPasswordText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_forgetpw_login"));
        registerText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_register_login"));
        dividerLine = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line_accountlogin"));
        safeLevelLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_safeLeveltext_login"));//密码强度布局
        safeLevelContainer = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_safeLeveltext_login"));//密码强度布局
        codeLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_code_login"));
        codeSentText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_codefasong_login"));
        codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xy_cv_code_login"));
        bindSuccessLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_succlogin_login"));
        bindSuccessText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_bindsucc_login"));
        tipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip_login"));
        loggingInText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_logining_login"));
        switchAccountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_switch_login"));//切换账号
        actionButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_login"));//确认按钮
        bindPhoneButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_bindPhone_login"));
        accountLoginLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_btnaccount_login"));
        oneClickLoginLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mianmi_login"));
        phoneLoginBottom = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_bottom_phonelogin"));
        accountLoginBottom = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_bottom_accountlogin"));
        registerAgreementLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_registerlogin"));
        phoneAgreementLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_phonelogin"));
    }

    /**
     * 页面处理
     */
    private void initPage() {
        // Values used when the intent cannot be read: start on page 1 with no preset values.
        boolean isSet = false;
        int startPage = 1;
        String presetPhone;
        try {
            Intent intent = getIntent();
            startPage = intent.getIntExtra("code", 1);//1：手机号登录；2：账号登录；3：注册
            isSet = intent.getBooleanExtra("isset", false);
            needBack = intent.getBooleanExtra("isNeedBack", false);
            fromForgetPassword = intent.getBooleanExtra("isFromForgetPW", false);
            presetAccount = intent.getStringExtra("showAccout");
            presetPhone = intent.getStringExtra("showPhone");
        } catch (Exception e) {
            e.printStackTrace();
            presetPhone = "";
        }

        // Preset text is applied only when isset is true, and only to the field of the starting
        // page.
        if (startPage == 2 && isSet) {
            accountEdit.setText(presetAccount);
        } else if (startPage == 1 && isSet) {
            phoneEdit.setText(presetPhone);
        }

        // Starting on account login records page 1 first, so back from page 2 returns to phone
        // login. pushPage(1) stacks the initial 0 to give [0], and pushPage(2) gives [1, 0]. Back
        // then shows page 1 and leaves [0], and another back has no history left.
        if (startPage == 2) {
            pushPage(1);
        }

        pushPage(startPage);
        if (XYSdkPresenter.isPCLogin) {
            scanCodeText.setVisibility(View.VISIBLE);
        }

        //一键登录处理
        if (!StringUtils.isMobile(this) || !StringUtils.isOneClickLogin || XYSdkPresenter.getSettings(this) == null || XYSdkPresenter.getSettings(this).autologin.equals("0")) {
            // One-click login stays only when the device check, the StringUtils flag and a non-"0"
            // autologin setting all allow it. Otherwise the account-login entry is centred in
            // place of the pair.
            oneClickLoginLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accountLoginLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // title
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);

        //logo
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, "") && !TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, null)) {
            // The server logo replaces the layout's image only when the logoIconSet setting is
            // neither empty nor null.
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet).into(logoImage);
        }

        //back
        backButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_gray_back.png"));
        //close
        closeButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_new_cloes.png"));
        //checkbox
        StateListDrawable registerCheckDrawable = new StateListDrawable();
        // Each checkbox gets its own StateListDrawable, and both map the checked and unchecked
        // states to the same pair of channel images.
        registerCheckDrawable.addState(new int[]{android.R.attr.state_checked}, ChannelConfig.getDrawable(this, "xyyou2_pay_checked.png"));
        registerCheckDrawable.addState(new int[]{-android.R.attr.state_checked}, ChannelConfig.getDrawable(this, "xyyou2_pay_uncheck.png"));
        StateListDrawable phoneCheckDrawable = new StateListDrawable();
        phoneCheckDrawable.addState(new int[]{android.R.attr.state_checked}, ChannelConfig.getDrawable(this, "xyyou2_pay_checked.png"));
        phoneCheckDrawable.addState(new int[]{-android.R.attr.state_checked}, ChannelConfig.getDrawable(this, "xyyou2_pay_uncheck.png"));
        registerAgreementCheck.setBackground(registerCheckDrawable);
        phoneAgreementCheck.setBackground(phoneCheckDrawable);
        ViewStyleUtils.setInputStyle(phoneEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(sendCodeText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(accountLoginButton, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(oneClickLoginButton, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(bindTipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(safeLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(showLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);

        if (ChannelConfig.channel.contains("lzzxgame")) {
            ViewStyleUtils.setTextStyle(ageTipText, XYTheme.giftSize, XYTheme.supportColor);
        } else {
            ViewStyleUtils.setTextStyle(ageTipText, XYTheme.buttonSize, XYTheme.supportColor);
        }

        initPhoneAgreement();//登录-协议处理

        phoneInputLayout.setBackground(ChannelConfig.getDrawable(this, "xyyou2_inputbox_bg.png"));
        phoneIcon.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_account_bindphone.png"));
        accountIcon.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou3_account_icon.png"));
        oneClickIcon.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou3_mianmi_icon.png"));
        ViewStyleUtils.setTextStyle(accountLabel, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(passwordLabel, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setInputStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setInputStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(forgetPasswordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(registerText, XYTheme.buttonSize, XYTheme.secondaryColor);
        dividerLine.setBackgroundColor(Color.parseColor(XYTheme.theDividerColor));
        ViewStyleUtils.setTextStyle(phoneAgreementText, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(registerAgreementText, XYTheme.giftSize, XYTheme.secondaryColor);
        passwordEdit.setFilters(new InputFilter[]{new MaxLengthFilter(20, 0)});
        accountClearButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_new_cloes.png"));
        passwordClearButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_new_cloes.png"));
        refreshButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_refresh.png"));
        accountInputLayout.setBackground(ChannelConfig.getDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordInputLayout.setBackground(ChannelConfig.getDrawable(this, "xyyou2_inputbox_bg.png"));
        // The eye button's tag holds whether the password is shown in clear text. The eye click
        // handler casts the tag to Boolean, so the tag must be set before any click.
        eyeButton.setTag(false);
        eyeButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_eyesclosed.png"));

        initRegisterAgreement();//注册协议

        ViewStyleUtils.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(bindSuccessText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(loggingInText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        // Runs after pushPage, so currentPage already holds the start page when
        // refreshActionButton picks the enabled or disabled look.
        refreshActionButton(registerAgreementCheck.isChecked());

        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);

        //显示带颜色的文字
        bindPhoneButton.setText(ResourceUtils.getResId(this, "string", "xyyou2_bindPhone"));
        SpannableStringBuilder style = new SpannableStringBuilder(bindPhoneButton.getText().toString());
        // Colours the bind-phone string from character 9 to its end in the main colour. The string
        // resource must be at least 9 characters long, or setSpan throws.
        style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)), 9, bindPhoneButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindPhoneButton.setText(style);
    }

    /**
     * Sets up the body of a page: it hides every body section, redraws the dialog background, then
     * shows the sections for code. Pages that return early keep the phone input hidden. Only pages
     * 1, 7 and 9 break out of the switch and reach the last line, which shows it. addToHistory is
     * false when the page is reached by going back, and page 9 uses that to keep its phone field.
     */
    private void switchPage(int code, boolean addToHistory) {

        //定义页面样式
        phoneInputLayout.setVisibility(View.GONE);
        bindTipText.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        bindSuccessLayout.setVisibility(View.GONE);
        safeLevelContainer.setVisibility(View.GONE);

        // Other-login mode uses the big dialog background and a main panel 40 units taller.
        // Otherwise one channel in landscape gets its own 680 by 370 image over a transparent
        // panel, and the same channel in portrait gets an empty background image name.
        if (XYSdkPresenter.isOtherLogin) {
            ViewStyleUtils.setBackgroundImage(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight + 40, XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            String name;
            if (ChannelConfig.channel.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
                name = "";
            } else {
                name = "xyyou2_bigdialogbackground.png";
            }
            if (ChannelConfig.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, backgroundView, 680, 370, "xyyou3_liuyan.png");
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                ViewStyleUtils.setBackgroundImage(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, name);
            }
        }

        switch (code) {
            case 1://手机号登录界面
                onInputPageShown(1);
                break;
            case 2://账号登录界面
                onInputPageShown(2);
                accountEdit.setHint("请输入账号或登录手机号");
                passwordEdit.setHint("请输入密码");
                eyeButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_eyesclosed.png"));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeButton.setTag(false);
                accountLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    accountClearButton.setVisibility(View.GONE);
                } else {
                    accountClearButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordClearButton.setVisibility(View.GONE);
                } else {
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
                refreshButton.setVisibility(View.GONE);
                eyeButton.setVisibility(View.VISIBLE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);
                // Unless keepInputs is set, the fields are reset here. The preset account is used
                // once and then cleared, and the password always starts empty.
                if (!keepInputs) {
                    if (!TextUtils.isEmpty(presetAccount)) {
                        accountEdit.setText(presetAccount);
                        presetAccount = "";
                    } else {
                        accountEdit.setText("");
                    }
                    passwordEdit.setText("");
                }
                // keepInputs covers only one page switch, so it is cleared on both the keep path
                // and the reset path.
                keepInputs = false;
                return;
            case 3://注册界面
                safeLevelContainer.setVisibility(View.VISIBLE);
                onInputPageShown(3);
                accountEdit.setHint("6~20位字母数字");
                passwordEdit.setHint("6~20位字母数字符号");
                // Attaches the strength display to the password field. Of the three callbacks,
                // only onShowLevel does anything: it reveals the strength layout.
                ViewStyleUtils.bindPasswordStrength(this, passwordEdit, lowLevelText, middleLevelText, highLevelText, showLevelText, new ViewStyleUtils.PasswordStrengthListener() {
                    @Override
                    public void onShowLevel() {
                        safeLevelLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLevelChanged() {
                    }

                    @Override
                    public void onHideLevel() {
                    }
                });
                // The register page shows the password in clear text and sets the eye tag to true
                // to match.
                eyeButton.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_eyesopen.png"));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeButton.setTag(true);
                // A fresh register page asks the server for a generated account and password. With
                // keepInputs set, the typed values stay, and setting the password again runs the
                // field's text watchers over it.
                if (!keepInputs) {
                    showLoading();
                    StringBuilder params = new StringBuilder();
                    params.append("&imei=" + PreferenceUtils.getIMEI(this));
                    Soul.loopGet(StringUtils.AESencryption(this, params, "https://sdk.gamehub.example/sdkv3/account/getRegAccount"))
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                            }, this) {
                                @Override
                                public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                                    super.onError(response);
                                    accountEdit.setText("");
                                    passwordEdit.setText("");
                                    safeLevelLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                    XYLoginThemeActivity.this.dismissLoading();
                                    XYCommonResp<EncryptedPayload> body = response.body();
                                    // The reply payload is decrypted with the key sent alongside
                                    // it and parsed as XY2BindPhone. With a status other than "0",
                                    // the generated pair is filled in only after the showCode
                                    // dialog succeeds, and a failed dialog leaves the fields as
                                    // they are.
                                    if (response.body().isSuccess()) {
                                        EncryptedPayload payload = body.result;
                                        String result = StringUtils.AESdecrypt(payload.data, payload.key);
                                        final XY2BindPhone bindPhone = new Gson().fromJson(result, XY2BindPhone.class);
                                        if (!TextUtils.equals(bindPhone.status, "0")) {
                                            XYLoginThemeActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                                @Override
                                                public void fail() {
                                                }

                                                @Override
                                                public void success(String data) {
                                                    ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                                    accountEdit.setText(bindPhone.account);
                                                    passwordEdit.setText(bindPhone.password);
                                                }
                                            });
                                            return;
                                        }
                                        ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                        accountEdit.setText(bindPhone.account);
                                        passwordEdit.setText(bindPhone.password);
                                    } else {
                                        // A server refusal clears both fields and shows the
                                        // server's message.
                                        accountEdit.setText("");
                                        passwordEdit.setText("");
                                        ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                                    }
                                }
                            });
                } else {
                    passwordEdit.setText(passwordEdit.getText().toString());
                }
                keepInputs = false;
                accountLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    accountClearButton.setVisibility(View.GONE);
                } else {
                    accountClearButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordClearButton.setVisibility(View.GONE);
                } else {
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
                refreshButton.setVisibility(View.VISIBLE);
                eyeButton.setVisibility(View.VISIBLE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);
                return;
            case 4://验证码界面
            case 8:
                // Pages 4 and 8 share this code body: empty cells, focus on the first cell, and
                // the masked number from the phone field.
                codeView.clear();//清空验证码
                codeView.setFocus(0);//聚焦第一个
                codeLayout.setVisibility(View.VISIBLE);
                phoneText.setText(StringUtils.maskPhone(phoneEdit.getText().toString().trim()));
                // Cancelling before starting restarts the 60-second countdown from full, even if
                // one is already running.
                resendTimer.cancel();
                resendTimer.start();
                return;
            case 5://开始游戏
                accountLayout.setVisibility(View.VISIBLE);
                accountClearButton.setVisibility(View.GONE);
                passwordClearButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                eyeButton.setVisibility(View.GONE);
                accountEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                return;
            case 6://绑定成功页面
                // The bind-success page uses the smaller dialog size.
                if (XYSdkPresenter.isOtherLogin) {
                    ViewStyleUtils.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight + 40, XYTheme.backgroundColor, XYTheme.UIRadius));
                } else {
                    ViewStyleUtils.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }
                bindSuccessLayout.setVisibility(View.VISIBLE);
                // The game is entered by itself three seconds later through loginHandler, unless
                // the switch-account link removes the message first.
                loginHandler.sendEmptyMessageDelayed(0, 3000L);
                return;
            case 7://输入手机号界面
                break;
            case 9://绑定手机号
                bindTipText.setVisibility(View.VISIBLE);
                // With addToHistory the bind page starts with an empty phone field.
                if (addToHistory) {
                    phoneEdit.setText("");
                }
                break;
            case 10://二次验证
                codeView.clear();//清空手机验证码
                codeView.setFocus(0);//聚焦第一个
                codeLayout.setVisibility(View.VISIBLE);
                // For risk type code "3" the number comes from RiskControl instead of the phone
                // field, the same number that page 10's submit sends.
                if (TextUtils.equals("3", RiskControl.getInstance().getTypeCode())) {
                    phoneText.setText(StringUtils.maskPhone(RiskControl.getInstance().getMobile()));
                } else {
                    phoneText.setText(StringUtils.maskPhone(phoneEdit.getText().toString().trim()));
                }
                resendTimer.cancel();
                resendTimer.start();
                return;
            default:
                return;
        }
        // Reached only by pages 1, 7 and 9; every other case returns first.
        phoneInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the bottom bar and rebinds the shared action button's click listener for code,
     * replacing the previous page's listener. The opening lines reset everything, so each case
     * shows only what it needs. Pages 4, 7, 8, 9 and 10 make the register agreement row INVISIBLE,
     * which keeps its space in the layout.
     */
    private void setupBottom(int code) {
        bottomLayout.setVisibility(View.VISIBLE);
        setExtraVisibility(View.VISIBLE);
        bindPhoneButton.setVisibility(View.GONE);
        phoneLoginBottom.setVisibility(View.GONE);
        accountLoginBottom.setVisibility(View.GONE);
        registerAgreementLayout.setVisibility(View.GONE);
        phoneAgreementLayout.setVisibility(View.GONE);
        ageTipText.setVisibility(View.INVISIBLE);
        // Default button look, taken from the phone agreement box. Page 3 redraws it from the
        // register box after unchecking that box.
        refreshActionButton(phoneAgreementCheck.isChecked());

        switch (code) {
            case 1://手机号登录
                refreshActionButton(phoneAgreementCheck.isChecked());
                // The agreement row appears only when the agreementSet setting is non-empty and
                // not "0".
                if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                    phoneAgreementLayout.setVisibility(View.VISIBLE);
                } else {
                    phoneAgreementLayout.setVisibility(View.INVISIBLE);
                }
                // The age notice shows the game_age_notice value; for example, 12 gives a notice
                // for players aged 12 and over. An empty or "0" value hides the notice.
                if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).game_age_notice) && !TextUtils.equals(XYSdkPresenter.getSettings(this).game_age_notice, "0")) {
                    ageTipText.setVisibility(View.VISIBLE);
                    ageTipText.setText("本游戏适合" + XYSdkPresenter.getSettings(this).game_age_notice + "岁以上玩家");
                } else {
                    ageTipText.setVisibility(View.INVISIBLE);
                }
                phoneLoginBottom.setVisibility(View.VISIBLE);
                actionButton.setText("发送验证码");
                // Checks, in order: the agreement is ticked when required, the number is non-empty
                // and exactly 11 characters, and the resend gate is open. A successful type-1 code
                // send then moves to page 4.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "SendSMS", "1");

                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")
                                && !phoneAgreementCheck.isChecked()) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请勾选用户协议", 1);
                            return;
                        }
                        final String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入手机号", 1);
                            return;
                        }
                        if (phone.length() != 11) {
                            ToastUtils.show(XYLoginThemeActivity.this, "手机号格式错误", 2);
                            return;
                        }
                        // The gate opens only while sendCodeText shows the text that the resend
                        // countdown sets when it finishes, so a second send within the 60 seconds
                        // is refused with a toast.
                        if (!TextUtils.equals("重发验证码", sendCodeText.getText().toString())) {
                            ToastUtils.show(XYLoginThemeActivity.this, "操作频繁，请一分钟后再试", 1);
                            return;
                        }
                        sendMobileCode("", phone, 1, "", "", "", "", new XY2CodeCallback() {
                            @Override
                            public void fail() {
                            }

                            @Override
                            public void success(String data) {
                                codeView.clear();//清空验证码
                                codeView.setFocus(0);//聚焦第一个
                                pushPage(4);
                            }
                        });
                    }
                });
                break;
            case 2://账号登录
                accountLoginBottom.setVisibility(View.VISIBLE);
                actionButton.setText("登录");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFastClick from the base activity drops taps it reports as too fast,
                        // before the fields are read.
                        if (isFastClick()) {
                            return;
                        }
                        String account = accountEdit.getText().toString().trim();
                        String password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入账号", 1);
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入密码", 1);
                            return;
                        }
                        //开始登录
                        startLogin(account, password, 2);
                    }
                });
                break;
            case 3://注册
                registerAgreementCheck.setChecked(false);
                refreshActionButton(registerAgreementCheck.isChecked());
                bindPhoneMode = false;
                if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                    registerAgreementLayout.setVisibility(View.VISIBLE);
                } else {
                    registerAgreementLayout.setVisibility(View.INVISIBLE);
                }
                actionButton.setText("一键注册");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //开始注册
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")
                                && !registerAgreementCheck.isChecked()) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请勾选用户协议", 1);
                            return;
                        }
                        String account = accountEdit.getText().toString().trim();
                        String password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入账号", 1);
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入密码", 1);
                            return;
                        }
                        // Register rules: both values are 6 to 20 characters after trimming, and
                        // the account is not all digits. For example, "abc12" fails the length
                        // check and "1234567" fails the digit check.
                        if (account.length() > 20 || account.length() < 6) {
                            ToastUtils.show(XYLoginThemeActivity.this, "账号格式错误", 2);
                            return;
                        }
                        if (password.length() > 20 || password.length() < 6) {
                            ToastUtils.show(XYLoginThemeActivity.this, "密码格式错误", 2);
                            return;
                        }
                        if (isAllDigits(account)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "账号不能是纯数字", 2);
                            return;
                        }
                        // Type 1 means register, both in submitLogin and in the
                        // risk_control_select list.
                        startLogin(account, password, 1);
                    }
                });
                break;
            case 4://验证码登录
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                setExtraVisibility(View.GONE);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) {
                            return;
                        }
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        // Type 3 sends the phone in the account slot and the SMS code in the
                        // password slot, and mobileLogin receives them in that order.
                        startLogin(phone, code, 3);
                    }
                });
                break;
            case 5://开始游戏
                actionButton.setText("开始游戏");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping the countdown on a tap keeps its finish from entering the game
                        // a second time.
                        startGameTimer.cancel();
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "GameStart", "1");
                        // When userInfo.status is not "0", showCode must succeed before the login
                        // is recorded as a register and the game is entered. A failed dialog
                        // returns to account login with the new credentials filled in.
                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                @Override
                                public void fail() {
                                    //弹验证码失败，清除历史栈，回到账号登录页
                                    int loginPosition = pageHistory.indexOf(2);
                                    for (int i = 0; i <= loginPosition; i++) {
                                        pageHistory.remove(0);
                                    }
                                    showPage(2, false);
                                    accountEdit.setText(XYSdkPresenter.userInfo.account);
                                    passwordEdit.setText(XYSdkPresenter.userInfo.password);
                                }

                                @Override
                                public void success(String account) {
                                    XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                    XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                }
                            });
                        } else {
                            XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                            XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                        }
                    }
                });
                bindPhoneButton.setVisibility(View.VISIBLE);
                setExtraVisibility(View.GONE);
                // When the storage permission request flag is off, the save runs at once. When it
                // is on, the save waits for PermissionHelper to report success, and a failed
                // request does nothing. On either path, a return from the bind flow (bindPhoneMode
                // true) skips the save and clears the flag.
                if (!XYSdkPresenter.isRequestWriteStoragePermission) {
                    if (!bindPhoneMode) {
                        screenshotSaved = false;
                        saveScreenshot();
                        return;
                    }
                    bindPhoneMode = false;
                    return;
                }
                PermissionHelper.getInstance().request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (!bindPhoneMode) {
                            screenshotSaved = false;
                            saveScreenshot();
                        } else {
                            bindPhoneMode = false;
                        }
                    }
                });
                return;
            case 6://绑定成功
                bottomLayout.setVisibility(View.GONE);
                return;
            case 7://输入手机号
                // Marks the bind flow, so page 5 does not take a new screenshot when it is shown
                // again after binding.
                bindPhoneMode = true;
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                setExtraVisibility(View.GONE);
                actionButton.setText("确定");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        // The bind code is sent as type 4 with the logged-in account, id and
                        // token. On success the returned id is kept in verifyId for page 8. The
                        // code cells are cleared whether the send succeeds or fails.
                        XYUserInfo userInfo = XYSdkPresenter.userInfo;
                        //发送绑定手机验证码
                        sendMobileCode(userInfo.account, phone, 4, "", "", userInfo.id, userInfo.token, new XY2CodeCallback() {
                            @Override
                            public void fail() {
                                codeView.clear();
                                codeView.setFocus(0);
                            }

                            @Override
                            public void success(String data) {
                                codeView.clear();
                                codeView.setFocus(0);
                                verifyId = data;
                                pushPage(8);
                            }
                        });
                    }
                });
                break;
            case 8://绑定手机号验证码
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                setExtraVisibility(View.GONE);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            return;
                        }
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        // The bind request carries the entered code and phone, the stored
                        // verifyId, and the current user's account, id and token.
                        showLoading();
                        StringBuilder params = new StringBuilder();
                        params.append("&account=" + XYSdkPresenter.userInfo.account);
                        params.append("&code=" + code);
                        params.append("&mobile=" + phone);
                        params.append("&type=1");
                        params.append("&uid=" + XYSdkPresenter.userInfo.id);
                        params.append("&token=" + XYSdkPresenter.userInfo.token);
                        params.append("&verifyId=" + verifyId);
                        Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, params, "https://sdk.gamehub.example/sdkv3/profile/bindMobileV2"))
                                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                                }, XYLoginThemeActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        XYLoginThemeActivity.this.dismissLoading();
                                        XYCommonResp<EncryptedPayload> body = response.body();
                                        if (response.body().isSuccess()) {
                                            EncryptedPayload payload = body.result;
                                            String result = StringUtils.AESdecrypt(payload.data, payload.key);
                                            XY2BindPhone bindPhone = new Gson().fromJson(result, XY2BindPhone.class);
                                            // islogin "1" means the bound phone can also be used
                                            // for SMS login, and the success text says so. Any
                                            // other value binds the phone for password recovery
                                            // only.
                                            if (TextUtils.equals(bindPhone.islogin, "1")) {
                                                bindSuccessText.setText("恭喜，手机绑定成功！");
                                                tipText.setText("该手机可用于手机短信登录、密码找回");
                                            } else {
                                                bindSuccessText.setText("恭喜，密保手机绑定成功！");
                                                tipText.setText("该手机可用于密码找回");
                                            }
                                            // A status other than "0" holds back the return to
                                            // page 5 until the showCode dialog succeeds.
                                            if (!TextUtils.equals(bindPhone.status, "0")) {
                                                XYLoginThemeActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2LoginCallBack() {
                                                    @Override
                                                    public void fail() {
                                                    }

                                                    @Override
                                                    public void success(String account) {
                                                        pageHistory.remove(0);
                                                        goBack();
                                                    }
                                                });
                                                return;
                                            }
                                            // Drops page 7 from the stack and goes back, landing
                                            // on page 5. From page 5 with [3, 2, 1, 0], pushing 7
                                            // and then 8 gives [7, 5, 3, 2, 1, 0]. Removing index
                                            // 0 leaves [5, 3, 2, 1, 0], and goBack shows page 5
                                            // with [3, 2, 1, 0].
                                            pageHistory.remove(0);
                                            goBack();
                                        } else {
                                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });
                    }
                });
                break;
            case 9://绑定手机号
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                setExtraVisibility(View.GONE);
                actionButton.setText("确定");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        codeView.clear();//清空验证码
                        codeView.setFocus(0);//聚焦第一个
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        // This is the number page 10 later submits when the risk type code is not
                        // "3".
                        pendingPhone = phone;
                        if (fromForgetPassword) {
                            // RiskControl still reports to the forgot-password screen, which has no
                            // phone for a passed captcha (action 0); this screen sends the code and
                            // shows page 10, and hands the other results on.
                            final RiskControl.RiskListener forgetListener = RiskControl.getInstance().listener;
                            RiskControl.getInstance().listener = new RiskControl.RiskListener() {
                                @Override
                                public void onAction(int actionCode) {
                                    if (actionCode == 0) {
                                        sendCodeToPendingPhone();
                                    } else {
                                        forgetListener.onAction(actionCode);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    forgetListener.onError(errorCode, msg);
                                }

                                @Override
                                public void onSuccess(String result) {
                                    forgetListener.onSuccess(result);
                                }
                            };
                        }
                        // The slide captcha is shown in both cases. Without the forgot-password
                        // flag, its result goes to whatever listener RiskControl already holds.
                        RiskControl.getInstance().showSlideCaptcha(XYLoginThemeActivity.this);
                    }
                });
                break;
            case 10://二次验证
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                setExtraVisibility(View.GONE);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) {
                            return;
                        }
                        // For risk type code "3" the number comes from RiskControl, otherwise from
                        // pendingPhone. An empty number stops here with a toast.
                        String phone;
                        //安全验证返回
                        if (TextUtils.equals("3", RiskControl.getInstance().getTypeCode())) {
                            phone = RiskControl.getInstance().getMobile();
                        } else {
                            phone = pendingPhone;
                        }
                        if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(XYLoginThemeActivity.this, "验证失败，请重新再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        showLoading();
                        StringBuilder params = new StringBuilder();
                        params.append("&mobile=" + phone);
                        params.append("&code=" + code);
                        // The re-check is keyed by RiskControl's type code and account and by the
                        // configured risk platform read from the settings.
                        params.append("&type=" + RiskControl.getInstance().getTypeCode());
                        params.append("&account=" + RiskControl.getInstance().getAccount());
                        params.append("&plat=" + XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat);
                        Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, params, "https://sdk.gamehub.example/sdkv3/account/riskMobileHandle"))
                                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                                }, XYLoginThemeActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        XYLoginThemeActivity.this.dismissLoading();
                                        // The code cells are reset on every reply, so a refused
                                        // code has to be typed in again.
                                        codeView.resetInput();
                                        if (response.body().isSuccess()) {
                                            // A passed check either ends this screen with result
                                            // 22001 for the forgot-password caller, or resumes the
                                            // login that startLogin saved.
                                            if (fromForgetPassword) {
                                                XYLoginThemeActivity.this.setResult(22001);
                                                XYLoginThemeActivity.this.finish();
                                            } else {
                                                submitLogin(pendingAccount, pendingPassword, pendingType);
                                            }
                                        } else {
                                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });
                    }
                });
                break;
            default:
                break;
        }
    }

    /** A passed risk captcha (action 0): sends the login code to the phone typed on page 9, then shows page 10. */
    private void sendCodeToPendingPhone() {
        //发送登录验证码
        RiskControl.getInstance().sendMobileCodeTo(XYLoginThemeActivity.this, pendingPhone, openPage10WhenSent());
    }

    /** The callback of a sent login code: page 10 takes the code, a refusal is toasted. */
    private XYJsonCallback<XYCommonResp<EncryptedPayload>> openPage10WhenSent() {
        return new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, XYLoginThemeActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                super.onSuccess(response);
                // If page 10 is already showing, pushPage(10) only clears the cells and restarts
                // the countdown.
                if (response.body().isSuccess()) {
                    pushPage(10);//二次验证
                } else {
                    Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void pushPage(int code) {
        showPage(code, true);
    }

    private void setExtraVisibility(int visibility) {
        // 空实现
    }

    private void onInputPageShown(int code) {
        // 空实现
    }

    private void startScan() {
        // 空实现
    }

    /**
     * Shows a page by running setupTop, switchPage and setupBottom. currentPage is set before them
     * because switchPage and refreshActionButton read it. Asking for the page already on screen
     * does nothing, except on page 10, where the code cells are cleared and the resend countdown
     * restarts; this is how a resent risk code refreshes that page.
     */
    private void showPage(int code, boolean addToHistory) {
        int previous = currentPage;
        if (previous == code) {
            if (previous == 10) {
                codeView.clear();//清空手机验证码
                codeView.setFocus(0);//聚焦第一个
                resendTimer.cancel();
                resendTimer.start();
            }
            return;
        }
        if (addToHistory) {
            // The history is a stack with the newest entry at index 0. addToHistory=false is used by
            // goBack and the failure paths, so returning to a page never re-records the page being
            // left.
            pageHistory.add(0, previous);
        }
        currentPage = code;
        setupTop(code);
        switchPage(code, addToHistory);
        setupBottom(code);
    }

    /**
     * Sets up the header: everything is hidden first, then the back arrow, close button, logo or
     * title is shown per page. Page 1 shows back only when needBack is set. Code pages 4, 8 and 10
     * share one title, and page 6 hides the whole header. Pages 7 and 9 offer close instead of
     * back; both buttons call goBack.
     */
    private void setupTop(int code) {

        //定义页面样式
        topLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        switch (code) {
            case 1:
                if (needBack) {
                    backButton.setVisibility(View.VISIBLE);
                }
                logoImage.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
                backButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                break;
            case 4://验证码
            case 8:
            case 10:
                titleText.setText("输入短信验证码");
                titleText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                logoImage.setVisibility(View.VISIBLE);
                break;
            case 6:
                topLayout.setVisibility(View.GONE);
                break;
            case 7:
                titleText.setText("输入手机号");
                titleText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case 9:
                //绑定手机号
                titleText.setText("绑定手机号");
                titleText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Wires the listeners that stay for the screen's lifetime. The action button is not wired
     * here, because setupBottom replaces its listener on every page.
     */
    private void initListeners() {
        //同意协议
        phoneAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneAgreementCheck.toggle();
            }
        });
        //同意协议
        registerAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerAgreementCheck.toggle();
            }
        });
        // Either box's change redraws the action button, which shows the disabled look only on
        // pages 1 and 3.
        registerAgreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshActionButton(isChecked);
            }
        });
        phoneAgreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshActionButton(isChecked);
            }
        });
        //短信验证码输入框
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                // A completed code triggers whatever listener the current page's setupBottom put
                // on the action button, so pages 4, 8 and 10 submit without a tap.
                actionButton.performClick();
            }
        });

        accountLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushPage(2);
            }
        });
        oneClickLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "OneclickLogin", "1");
                XYLoginCenter.instance().tyOrJy(XYLoginThemeActivity.this, true);
            }
        });
        //忘记密码
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "ForgetPsd", "1");
                startActivity(new Intent(XYLoginThemeActivity.this, XYForgetPWActivity.class));
            }
        });

        //点击注册切换界面
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushPage(3);
            }
        });

        //移除账号内容
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });

        //移除密码内容
        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
            }
        });

        //刷新
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches another generated account and password, as the register page does. With
                // a status other than "0", the pair is filled in only after showCode succeeds, and
                // a refusal shows the server message.
                showLoading();
                StringBuilder params = new StringBuilder();
                Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, params, "https://sdk.gamehub.example/sdkv3/account/getRegAccount"))
                        .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYLoginThemeActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                XYLoginThemeActivity.this.dismissLoading();
                                StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "AccountRefresh", "1");
                                XYCommonResp<EncryptedPayload> body = response.body();
                                if (response.body().isSuccess()) {
                                    EncryptedPayload payload = body.result;
                                    String result = StringUtils.AESdecrypt(payload.data, payload.key);
                                    final XY2BindPhone bindPhone = new Gson().fromJson(result, XY2BindPhone.class);
                                    if (!TextUtils.equals(bindPhone.status, "0")) {
                                        XYLoginThemeActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void fail() {
                                            }

                                            @Override
                                            public void success(String data) {
                                                ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                                accountEdit.setText(bindPhone.account);
                                                passwordEdit.setText(bindPhone.password);
                                            }
                                        });
                                    } else {
                                        ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                        accountEdit.setText(bindPhone.account);
                                        passwordEdit.setText(bindPhone.password);
                                    }
                                } else {
                                    ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                                }
                            }
                        });
            }
        });

        //可见
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the current visibility: a false tag switches to clear text, a true
                // tag switches back to masked, and the icon and tag follow.
                if (!(Boolean) eyeButton.getTag()) {
                    eyeButton.setImageBitmap(ChannelConfig.getBitmap(XYLoginThemeActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeButton.setTag(true);
                } else {
                    eyeButton.setImageBitmap(ChannelConfig.getBitmap(XYLoginThemeActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeButton.setTag(false);
                }
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        //关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        //绑定手机号
        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGameTimer.cancel();
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "QuickBindPhone", "1");
                pushPage(7);
            }
        });

        //输入账号
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //去掉空格
                if (s.toString().contains(" ")) {
                    // Splitting on spaces and joining the parts removes every space. The setText
                    // call runs this watcher again, which then finds no space and stops. Typing a
                    // space after "abc" gives start 3, the field becomes "abc", and the cursor
                    // goes back to 3.
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int n = 0; n < parts.length; n++) {
                        joined += parts[n];
                    }
                    accountEdit.setText(joined);
                    accountEdit.setSelection(start);
                }
            }
        });

        //输入密码
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //去掉空格
                if (s.toString().contains(" ")) {
                    // The password gets the same space stripping as the account, so neither field
                    // can hold a space.
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int n = 0; n < parts.length; n++) {
                        joined += parts[n];
                    }
                    passwordEdit.setText(joined);
                    passwordEdit.setSelection(start);
                }
            }
        });

        //发送验证码
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneEdit.getText().toString().trim();
                XY2CodeCallback callback;
                // The send link acts by page. Page 8 resends the bind code as type 4, page 10
                // resends the risk code, and any other page resends the type-1 login code. The
                // bind and login paths restart the 60-second countdown on success.
                if (currentPage == 8) {//绑定手机号获取验证码
                    callback = new XY2CodeCallback() {
                        @Override
                        public void fail() {
                        }

                        @Override
                        public void success(String data) {
                            codeView.clear();//清空验证码
                            codeView.setFocus(0);//聚焦第一个
                            resendTimer.cancel();
                            resendTimer.start();
                        }
                    };
                    XYUserInfo userInfo = XYSdkPresenter.userInfo;
                    sendMobileCode(userInfo.account, phone, 4, "", "", userInfo.id, userInfo.token, callback);
                } else if (currentPage == 10) {
                    if (TextUtils.equals("3", RiskControl.getInstance().getTypeCode())) {//风控登录的验证码通过风控接口发送
                        RiskControl.getInstance().sendMobileCode(XYLoginThemeActivity.this, new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYLoginThemeActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                super.onSuccess(response);
                                if (response.body().isSuccess()) {
                                    codeView.clear();//清空验证码
                                    codeView.setFocus(0);//聚焦第一个
                                    // Page 10 is already showing, so showPage only clears the
                                    // cells and restarts the countdown here.
                                    pushPage(10);
                                } else {
                                    Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return;
                    }
                    // Other risk types go through the slide captcha again, and its result reaches
                    // the listener RiskControl holds.
                    RiskControl.getInstance().showSlideCaptcha(XYLoginThemeActivity.this);
                } else {
                    callback = new XY2CodeCallback() {
                        @Override
                        public void fail() {
                        }

                        @Override
                        public void success(String data) {
                            codeView.clear();//清空验证码
                            codeView.setFocus(0);//聚焦第一个
                            resendTimer.cancel();
                            resendTimer.start();
                        }
                    };
                    sendMobileCode("", phone, 1, "", "", "", "", callback);
                }
            }
        });

        //已存在账号  切换账号
        switchAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Removing the pending message keeps a bind-success page from entering the game
                // after this screen has finished.
                loginHandler.removeMessages(0);
                startActivity(new Intent(XYLoginThemeActivity.this, XYChangeAccountActivity.class).putExtra("isBack", true));
                dismissLoading();
                finish();
            }
        });

        scanCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed package lookup leaves 0, which skips the permission check and starts
                // the scan directly.
                int targetSdkVersion = 0;
                try {
                    targetSdkVersion = XYLoginThemeActivity.this.getPackageManager().getPackageInfo(XYLoginThemeActivity.this.getPackageName(), 0).applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    // 读取失败时按 0 处理
                }
                //系统6.0以上且targetVersion >= 23时需检查权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M
                        && (ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // Camera and storage read are requested together, and
                    // onRequestPermissionsResult handles the answer under the same request code.
                    requestPermissions(requiredPermissions, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN);
                } else {
                    startScan();
                }
            }
        });
    }

    private void saveScreenshot() {
        showLoading();
        // The capture runs one second later on a Handler of the calling thread, and the loading
        // view is dismissed before the capture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // A saved shot marks screenshotSaved, shows a toast and restarts the five-second
                // start countdown. A failed capture or save clears the flag, shows the plain start
                // text and suggests a manual screenshot.
                Bitmap bitmap = ScreenshotUtils.capture(XYLoginThemeActivity.this);
                //存储
                if (bitmap != null && ScreenshotUtils.saveToGallery(XYLoginThemeActivity.this, bitmap)) {
                    screenshotSaved = true;
                    try {
                        ToastUtils.show(XYLoginThemeActivity.this, "账号截图已保存到系统相册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //倒计时显示
                    startGameTimer.cancel();
                    startGameTimer.start();
                } else {
                    screenshotSaved = false;
                    actionButton.setText("开始游戏");
                    try {
                        ToastUtils.show(XYLoginThemeActivity.this, "建议您截图保存账号");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000L);
    }

    private void goBack() {
        // With more than one history entry, back stops the start countdown and shows the newest
        // entry without recording the page being left. Otherwise the screen finishes when needBack
        // is set, or an exit dialog appears whose confirm finishes StringUtils.gameActivity.
        if (pageHistory != null && pageHistory.size() > 1) {
            if (startGameTimer != null) {
                startGameTimer.cancel();
            }
            // showPage reads index 0 before the removal; removing first would show the entry below
            // it.
            showPage(pageHistory.get(0), false);
            pageHistory.remove(0);
        } else if (needBack) {
            finish();
        } else {
            DeviceUtils.showExitDialog(this, new XYExitCallback() {
                @Override
                public void onExitCancel() {
                }

                @Override
                public void onExitSuccess() {
                    StringUtils.gameActivity.finish();
                }
            });
        }
    }

    /**
     * Decides whether a login of type code (1 register, 2 account, 3 SMS) needs a risk step before
     * submitLogin. The credentials are saved first, so page 10 can resume the same login later.
     * The login is sent directly when risk control is off, the settings are missing, the platform
     * matches neither branch, or the xy platform has no captcha images.
     */
    private void startLogin(final String account, final String password, final int code) {
        pendingPhone = "";//预先置空
        pendingAccount = account;
        pendingPassword = password;
        pendingType = code;
        //根据设置判断是否需要执行风控验证
        if (XYSdkPresenter.getSettings(this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(this).risk_control_status)) {
            try {
                // risk_control_select is a JSON array of type codes. With ["2","3"], an account
                // login (2) is checked and a register (1) goes straight through. A value that does
                // not parse also sends the login directly.
                JSONArray array = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
                boolean hasSelected = false;
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i);
                    if (TextUtils.equals("" + code, item)) {
                        hasSelected = true;
                    }
                }
                if (!hasSelected) {
                    submitLogin(account, password, code);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                submitLogin(account, password, code);
                return;
            }

            // This platform's check answers through the listener. Action 0 calls
            // sendCodeToPendingPhone, action 1 opens phone binding on page 9, action 2 has
            // RiskControl send the code and then opens page 10, and success sends the login. Every
            // action sets keepInputs, so the typed credentials survive the next display of page 2
            // or 3.
            if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(this).risk_control_plat)) {
                RiskControl.getInstance().checkRisk(this, account, password, XYSdkPresenter.getSettings(this).risk_control_plat, code, new RiskControl.RiskListener() {
                    @Override
                    public void onAction(int actionCode) {
                        keepInputs = true;
                        if (actionCode == 0) {
                            sendCodeToPendingPhone();
                        } else if (actionCode == 1) {
                            pushPage(9);//绑定手机号
                        } else if (actionCode == 2) {
                            RiskControl.getInstance().sendMobileCode(XYLoginThemeActivity.this, openPage10WhenSent());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtils.show(XYLoginThemeActivity.this, msg, 2);
                    }

                    @Override
                    public void onSuccess(String result) {//验证成功，继续执行登录操作
                        submitLogin(account, password, code);
                    }
                });
                return;
            }
            if (TextUtils.equals("xy", XYSdkPresenter.getSettings(this).risk_control_plat)) {
                //xy滑动验证码
                XY2Pics pics = XYSdkPresenter.verifyCodeImages;
                // The xy platform needs captcha images from XYSdkPresenter.verifyCodeImages. The
                // slide result arrives through StringUtils.xy2SlidingCallback and is checked by
                // verifyCaptcha.
                if (pics != null && pics.pics.size() > 0) {
                    XYLoginCenter.instance().swipCaptcha(this);
                    StringUtils.xy2SlidingCallback = new SlidingCallback() {
                        @Override
                        public void onResult(int slidingTime, String slidingValue, String mValue) {
                            verifyCaptcha(code, account, password, slidingTime, slidingValue, mValue);
                        }
                    };
                    return;
                }
            }
        }
        submitLogin(account, password, code);
    }

    /**
     * Checks the fields again, URL-encodes the password as UTF-8 and sends the account login. On
     * success the decrypted XYUserInfo becomes XYSdkPresenter.userInfo with the typed account and
     * password, type "0" and isreg "0". The login is then recorded and the game entered, after
     * showCode succeeds when the status is not "0".
     */
    private void accountLogin(final String account, final String password) {
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(this, "请输入账号", 1);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码", 1);
            return;
        }
        // Length 6 to 20, the same bounds the register page applies.
        if (password.length() > 20 || password.length() < 6) {
            ToastUtils.show(this, "密码格式错误", 2);
            return;
        }
        showLoading();
        String passwordEnc;
        try {
            // Java requires UTF-8 support, so the empty-password fallback in the catch is not
            // reached in practice.
            passwordEnc = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            passwordEnc = "";
        }
        StringBuilder params = new StringBuilder();
        params.append("&account=" + account);
        params.append("&password=" + passwordEnc);
        params.append("&bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        params.append("&model=" + Build.MODEL);
        params.append("&is_mini_game=1");
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://sdk.gamehub.example/sdkv3/account/login"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYLoginThemeActivity.this.dismissLoading();
                        XYCommonResp<EncryptedPayload> body = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = body.result;
                            String result = StringUtils.AESdecrypt(payload.data, payload.key);
                            XYUserInfo info = new Gson().fromJson(result, XYUserInfo.class);
                            XYSdkPresenter.userInfo = info;
                            info.account = account;
                            info.password = password;
                            info.type = "0";
                            info.isreg = "0";
                            // A status other than "0" needs the showCode dialog. Its success
                            // records the login, as a register when userInfo.isRegistered() says
                            // so, and a failure leaves the user on this page.
                            if (!TextUtils.equals(info.status, "0")) {
                                XYLoginThemeActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void fail() {
                                    }

                                    @Override
                                    public void success(String data) {
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                        } else {
                                            XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                        }
                                        XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                    }
                                });
                                return;
                            }
                            XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                            XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);

                            //埋点
                            if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)
                                    && TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)) {
                                // With risk control on and the platform handled by checkRisk, a
                                // successful login reports a click event carrying the action
                                // button's id.
                                RiskControl.getInstance().trackEvent("onClick", "" + actionButton.getId(), null);
                            }
                        } else if (TextUtils.equals("222", response.body().errNo)
                                && XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null
                                && (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) || !isRiskSelected("2"))) {
                            // Error number "222", when risk control is off or account login (type
                            // 2) is not in risk_control_select, gets a reopen-the-game toast and
                            // an error event instead of the server message.
                            StringUtils.openisclick(XYLoginThemeActivity.this, "1", account, "ShuMeiError", "1");
                            ToastUtils.show(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Maps the type code to its request: 1 register, 2 account login, 3 SMS login with the code in
     * the password slot. Any other value does nothing.
     */
    private void submitLogin(String account, String password, int code) {
        switch (code) {
            case 1://注册
                register(account, password);
                break;
            case 2://账号登录
                accountLogin(account, password);
                break;
            case 3://验证码登录
                mobileLogin(account, password);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the slide time and values from the sliding callback for server checking. Only a
     * decrypted riskLevel of PASS sends the login; every other reply, including a success without
     * PASS, shows the server message.
     */
    private void verifyCaptcha(final int code, final String account, final String password, int slidingTime, String slidingValue, String mValue) {
        StringBuilder params = new StringBuilder();
        params.append("&account=" + account);
        params.append("&plat=" + XYSdkPresenter.getSettings(this).risk_control_plat);
        params.append("&sliding_time=" + slidingTime);
        params.append("&sliding_value=" + slidingValue);
        params.append("&m_value=" + mValue);

        Soul.loopGet(StringUtils.AESencryption(this, params, "https://sdk.gamehub.example/sdkv3/account/captchaVerify"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = response.body().result;
                            String aesInfo = StringUtils.AESdecrypt(payload.data, payload.key);
                            RiskResult riskResult = new Gson().fromJson(aesInfo, RiskResult.class);
                            if (TextUtils.equals("PASS", riskResult.riskLevel)) {
                                submitLogin(account, password, code);
                                return;
                            }
                        }
                        ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                    }
                });
    }

    private boolean isAllDigits(String s) {
        // The pattern also matches zero digits, so an empty string counts as all digits. The
        // register check reaches this only with 6 to 20 characters.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(s).matches();
    }

    /**
     * Draws the action button as enabled or disabled. The disabled look is used only on pages 1
     * and 3, when the agreement setting is active and isChecked is false; it changes only the
     * look, since the click handlers do their own agreement check. If the enabled-state channel
     * image exists, images are used; otherwise rounded drawables in the main or auxiliary colour.
     */
    private void refreshActionButton(boolean isChecked) {
        // The text style is reset first, because the disabled path for one channel changes the
        // text colour.
        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        boolean agreementEnabled = XYSdkPresenter.getSettings(this) != null
                && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementSet)
                && !TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0");
        if (ChannelConfig.findImage(this, "xyyou2_clickbutton.png") != null) {
            if (agreementEnabled && (currentPage == 3 || currentPage == 1) && !isChecked) {
                if (ChannelConfig.channel.contains("lzzxgame")) {
                    ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);
                }
                ViewStyleUtils.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_noclickbutton.png");
                return;
            }
            ViewStyleUtils.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            GradientDrawable drawable;
            if (agreementEnabled && (currentPage == 3 || currentPage == 1) && !isChecked) {
                if (ChannelConfig.channel.contains("lzzxgame")) {
                    ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);
                }
                drawable = ViewStyleUtils.createRoundDrawable(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.thematicAuxiliaryColor, XYTheme.buttonRadius);
            } else {
                drawable = ViewStyleUtils.createRoundDrawable(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius);
            }
            actionButton.setBackground(drawable);
        }
    }

    /**
     * True when type is one of the strings in risk_control_select. Any failure, including missing
     * settings, gives false. With ["1","3"], isRiskSelected("2") is false.
     */
    private boolean isRiskSelected(String type) {
        try {
            JSONArray array = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
            boolean selected = false;
            for (int i = 0; i < array.length(); i++) {
                String item = array.optString(i);
                if (TextUtils.equals(type, item)) {
                    selected = true;
                }
            }
            return selected;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //短信验证码登录
    private void mobileLogin(final String phone, String code) {
        // Sends the SMS login with an empty token and type 1. The keyboard is hidden before the
        // reply is used. On success userInfo takes the phone as its account and type "1". The
        // login is recorded, as a register when isRegistered() says so, and then the game is
        // entered.
        showLoading();
        StringBuilder params = new StringBuilder();
        params.append("&mobile=" + phone);
        params.append("&token=");
        params.append("&code=" + code);
        params.append("&type=1");
        params.append("&bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://sdk.gamehub.example/sdkv3/account/mobileLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYLoginThemeActivity.this.hideKeyboard(codeView.getWindowToken());
                        XYLoginThemeActivity.this.dismissLoading();
                        XYCommonResp<EncryptedPayload> body = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = body.result;
                            String result = StringUtils.AESdecrypt(payload.data, payload.key);
                            XYUserInfo info = new Gson().fromJson(result, XYUserInfo.class);
                            XYSdkPresenter.userInfo = info;
                            info.account = phone;
                            info.type = "1";
                            if (!TextUtils.equals(info.status, "0")) {
                                XYLoginThemeActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void fail() {
                                        // A failed status dialog clears StringUtils.openId and
                                        // goes back one page.
                                        StringUtils.openId = "";
                                        goBack();
                                    }

                                    @Override
                                    public void success(String account) {
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                        } else {
                                            XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                        }
                                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");
                                        XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                    }
                                });
                                return;
                            }
                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                            } else {
                                XYLoginCenter.instance().recordLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                            }
                            StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");
                            XYLoginCenter.instance().enterGame(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                            //埋点
                            if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)
                                    && TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)) {
                                RiskControl.getInstance().trackEvent("onClick", "" + actionButton.getId(), null);
                            }
                        } else {
                            // Every refusal clears StringUtils.openId. Error "222", with risk
                            // control off or SMS login (type 3) not selected, asks the user to
                            // reopen the game.
                            StringUtils.openId = "";
                            if (TextUtils.equals("222", response.body().errNo)
                                    && XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null
                                    && (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) || !isRiskSelected("3"))) {
                                StringUtils.openisclick(XYLoginThemeActivity.this, "1", phone, "ShuMeiError", "1");
                                ToastUtils.show(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                            } else {
                                ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                            }
                        }
                    }
                });
    }

    //注册
    private void register(final String account, String password) {
        showLoading();
        String passwordEnc;
        try {
            passwordEnc = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            passwordEnc = "";
        }

        StringBuilder params = new StringBuilder();
        params.append("&account=" + account);
        params.append("&password=" + passwordEnc);
        params.append("&bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        params.append("&macaddr=" + PreferenceUtils.getMacAddr(this));
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://sdk.gamehub.example/sdkv3/account/register"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYLoginThemeActivity.this.dismissLoading();
                        XYCommonResp<EncryptedPayload> body = response.body();
                        // Success also needs a body with non-empty encrypted data and key; any
                        // other reply is handled as a failure.
                        if (response.body().isSuccess() && body != null && !StringUtils.isEmpty(body.result.data) && !StringUtils.isEmpty(body.result.key)) {
                            EncryptedPayload payload = body.result;
                            String result = StringUtils.AESdecrypt(payload.data, payload.key);
                            XYSdkPresenter.userInfo = new Gson().fromJson(result, XYUserInfo.class);
                            // The stored account and password are read from the fields when the
                            // reply arrives, not taken from the method arguments.
                            XYSdkPresenter.userInfo.account = accountEdit.getText().toString().trim();
                            XYSdkPresenter.userInfo.password = passwordEdit.getText().toString().trim();
                            XYUserInfo userInfo = XYSdkPresenter.userInfo;
                            userInfo.type = "0";
                            userInfo.isreg = "1";
                            // isreg "1" marks a new account. Page 5 then shows the credentials
                            // and, unless the storage permission flag makes it wait, saves the
                            // screenshot.
                            pushPage(5);
                            //埋点
                            if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)
                                    && TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)) {
                                RiskControl.getInstance().trackEvent("onClick", "" + actionButton.getId(), null);
                            }
                        } else if (TextUtils.equals("222", response.body().errNo)
                                && XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null
                                && (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) || !isRiskSelected("1"))) {
                            StringUtils.openisclick(XYLoginThemeActivity.this, "1", account, "ShuMeiError", "1");
                            ToastUtils.show(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Builds the agreement sentence with two tappable titles. Both open
     * XYUserAgreementPrivacyActivity with code "1" and are drawn in the highlight colour without
     * underline. LinkMovementMethod is what lets the spans receive taps.
     */
    private void initPhoneAgreement() {
        phoneAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneAgreementCheck.toggle();
            }
        });

        String xieyi = "我已阅读并同意《用户协议》及《隐私协议》";
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(xieyi);
        //协议点击事件
        ClickableSpan userAgreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        // Offsets index into the sentence: 8 to 12, with 12 exclusive, are the four characters of
        // the user agreement title after the first 《. Changing the sentence means recomputing both
        // ranges.
        spanableInfo.setSpan(userAgreementSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyAgreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        // 15 to 19, with 19 exclusive, are the four characters of the privacy title after the
        // second 《.
        spanableInfo.setSpan(privacyAgreementSpan, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneAgreementText.setText(spanableInfo);
        // A fully transparent highlight keeps a tapped span from flashing a background.
        phoneAgreementText.setHighlightColor(Color.parseColor("#00000000"));
    }

    /**
     * Uses the same sentence and span offsets as the phone agreement, bound to the register
     * checkbox and text instead.
     */
    private void initRegisterAgreement() {
        registerAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerAgreementCheck.toggle();
            }
        });

        String xieyi = "我已阅读并同意《用户协议》及《隐私协议》";
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(xieyi);
        //协议点击事件
        ClickableSpan userAgreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        spanableInfo.setSpan(userAgreementSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyAgreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        spanableInfo.setSpan(privacyAgreementSpan, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        registerAgreementText.setText(spanableInfo);
        registerAgreementText.setHighlightColor(Color.parseColor("#00000000"));
    }
}
