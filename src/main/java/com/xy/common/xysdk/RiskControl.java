/*
 * Runs a risk-control check on top of the SmAntiFraud device fingerprint and SmCaptchaWebView
 * captcha libraries. init sets up fingerprinting in the main process and later sends an activation
 * report while a stored flag asks for one. checkRisk posts the account to the server, decrypts the
 * verdict, and then either reports success, opens a captcha dialog, asks the host to start a phone
 * step, or reports an error through the RiskListener. The captcha result is checked in a second
 * request that reads the fields checkRisk left behind, so checkRisk has to run first. All state
 * sits in one shared instance.
 */
package com.xy.common.xysdk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.ishumei.smantifraud.SmAntiFraud;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.InitFlagStore;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class RiskControl {
    /**
     * Created lazily by getInstance, and every caller shares the fields below, so a new checkRisk
     * overwrites the context, listener and account of a check still in progress.
     */
    public static RiskControl instance;
    public String organization = "";
    public String appId = "";
    public String mobile = "";
    public Context context;
    public String type = "";//类型 1:手机 2:绑定 3:换绑
    public AlertDialog dialog;
    public View dialogView;
    public RiskListener listener;
    /**
     * Holds the riskLevel of the last risk response and is echoed back as verify_type when the
     * captcha is verified.
     */
    public String verifyType = "";//风控类型
    public String userAction = "";//动作 1：登录 2:下单 3：绑定手机号
    public String account = "";
    public String platform = "";
    /**
     * Token from the last risk response, sent back as last_req in the captcha verify request.
     */
    public String lastReq = "";
    /**
     * Server-assigned id from the fingerprint callback; while it is empty, getDeviceId fills it
     * with the library's local id.
     */
    public String deviceId = "";

    public static RiskControl getInstance() {
        if (instance == null) {
            instance = new RiskControl();
        }
        return instance;
    }

    /**
     * onAction(1) and onAction(2) come from checkRisk, while onAction(0) comes only after a
     * captcha check answers MOBILE_VERIFY_SUCCESS.
     */
    public interface RiskListener {
        /**
         * 0：手机验证通过，1：手机号登录，2：绑定手机号
         *
         * @param type
         */
        void onAction(int type);

        /**
         * 风控成功
         *
         * @param msg
         */
        void onSuccess(String msg);

        /**
         * The code is -1 for request and verdict failures; captcha library errors pass on the
         * library's own code.
         */
        void onError(int code, String msg);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(final Context context, String organization, String appId, String publicKey) {
        // Stored in every process, because showCaptchaMode reads them to configure the captcha
        // view.
        this.organization = organization;
        this.appId = appId;
        String processName = getRunningProcessName(context);
        // 只在主进程中初始化
        if (context.getPackageName().equals(processName)) {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization(organization);
            option.setAppId(appId);
            option.setPublicKey(publicKey);
            option.setArea("bj");
            // The server id overwrites deviceId whenever it arrives; errors are ignored, which
            // leaves getDeviceId on the local id.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String id) {
                    deviceId = id;
                }

                @Override
                public void onError(int code) {

                }
            });
            SmAntiFraud.create(context, option);
            // new Handler() binds to the calling thread's Looper, so init must run on a thread
            // that has one. The activation check runs 2500 ms later, by which time the server id
            // callback may already have filled deviceId.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (InitFlagStore.needsActiveReport(context)) {
                        reportActive(context);
                    }
                }
            }, 2500);
        }
    }

    private String getRunningProcessName(Context context) {
        // Compares this process's pid against the app's running processes and returns the matching
        // name, or null when none matches.
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    private void reportActive(final Context context) {
        // The stored flag is cleared on success and on error alike, so a failed report is not
        // retried on a later init.
        String platform = "";
        // platform stays empty when there are no settings or their risk_control_plat is empty.
        if (XYSdkPresenter.getSettings(context) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(context).risk_control_plat)) {
            platform = XYSdkPresenter.getSettings(context).risk_control_plat;
        }

        StringBuilder sbSubmit = new StringBuilder();
        sbSubmit.append("&device_id=").append(getDeviceId());
        sbSubmit.append("&plat=").append(platform);

        String encParams = StringUtils.AESencryption(context, sbSubmit, "https://www.sdkhost.example/sdkv3/sdkinit/shumeiActive");
        Soul.loopGet(encParams).execute(new JsonCallback<XYCommonResp>(new TypeToken<XYCommonResp>() {
        }) {
            @Override
            public void onSuccess(Response<XYCommonResp> response) {
                InitFlagStore.setNeedsActiveReport(context, false);
            }

            @Override
            public void onError(Response<XYCommonResp> response) {
                super.onError(response);
                InitFlagStore.setNeedsActiveReport(context, false);
            }
        });
    }

    private void setType(int action) {
        // Picks the SMS type code that sendMobileCodeTo sends. With no mobile from the risk
        // response, action 1 gives "2" and any other action gives "1"; with a mobile it gives "3".
        // Action 3 leaves type as it was, for example "" before any phone step.
        if (action != 3) {
            type = TextUtils.isEmpty(mobile) ? action == 1 ? "2" : "1" : "3";
        }
    }

    /**
     * 风控开始
     *
     * @param account    账号
     * @param platform   平台
     * @param userAction 动作 1：登录 2:下单 3：绑定手机号
     * @param callback   回调
     */
    public void checkRisk(final Context context, final String account, final String password, final String platform, final int userAction, final RiskListener callback) {
        // Kept in fields because the captcha verify request and sendMobileCodeTo run later and
        // read them.
        this.context = context;
        this.listener = callback;
        this.account = account;
        this.platform = platform;
        this.userAction = "" + userAction;

        StringBuilder sbSubmit = new StringBuilder();
        sbSubmit.append("&account=" + account);//账号
        sbSubmit.append("&plat=" + platform);//平台
        sbSubmit.append("&user_action=" + userAction);//操作动作 1：登录 2:下单 3：绑定手机号
        sbSubmit.append("&password=" + (userAction == 3 ? "" : password));//密码
        sbSubmit.append("&device_id=" + getDeviceId());//设备号


        // Cleared before the request, so if it fails, getMobile and sendMobileCode see no number
        // left from an earlier check.
        mobile = "";
        String encParams = StringUtils.AESencryption(context, sbSubmit, "https://www.sdkhost.example/sdkv3/account/riskControl");
        Soul.loopGet(encParams).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                if (response.body().isSuccess()) {
                    EncryptedPayload payload = response.body().result;
                    String key = payload.key;
                    String data = payload.data;
                    // The payload carries its own key; the decrypted text is JSON parsed into a
                    // RiskResult.
                    String decData = StringUtils.AESdecrypt(data, key);
                    RiskResult result = new Gson().fromJson(decData, RiskResult.class);
                    // Set before the branch below, so setType and the host's phone step can read
                    // the new number.
                    mobile = result.mobile;

                    lastReq = result.lastReq;
                    verifyType = result.riskLevel;

                    int actionType = -1;
                    // Any level not listed leaves actionType at -1 and is reported through
                    // onError like REJECT.
                    switch (result.riskLevel) {
                        case "PASS":
                            actionType = 0;
                            break;
                        case "VERIFY":
                            actionType = 1;
                            break;
                        case "MOBILE_VERIFY":
                            actionType = 2;
                            break;
                        case "BIND_MOBILE_VERIFY":
                            actionType = 3;
                            break;
                        case "REJECT":
                            actionType = 4;
                            break;
                    }

                    if (actionType == 0) {//PASS  通过
                        if (listener != null) {
                            listener.onSuccess("风控通过");
                        }
                    } else if (actionType == 1) {//VERIFY  强制滑动
                        // The listener hears nothing yet; captchaListener reports once the captcha
                        // has a result.
                        showSlideCaptcha(context);
                    } else if (actionType == 2) {//MOBILE_VERIFY 手机号快捷登录
                        // setType runs before onAction, so getTypeCode already holds the right
                        // code when the host asks for an SMS.
                        setType(userAction);
                        if (listener != null) {
                            listener.onAction(1);
                        }
                    } else if (actionType == 3) {//BIND_MOBILE_VERIFY 风控绑号
                        setType(userAction);
                        if (listener != null) {
                            listener.onAction(2);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(-1, result.message);
                        }
                    }
                } else {
                    // The server reported failure, and its msg is passed on unchanged.
                    if (listener != null) {
                        listener.onError(-1, response.body().msg);
                    }
                }
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                // After super.onError runs, if reading the body's msg throws, the catch still
                // gives the listener the generic message.
                super.onError(response);
                if (listener != null) {
                    try {
                        if(TextUtils.isEmpty(response.body().msg)){
                            listener.onError(-1, "操作异常，请重新再试");
                        }else{
                            listener.onError(-1, response.body().msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(-1, "操作异常，请重新再试");
                    }
                }
            }
        });
    }


    /**
     * 鼠标事件
     *
     * @param organization
     * @param areaTag
     * @param event
     */
    public void trackEvent(String organization, String areaTag, MotionEvent event) {
        // Forwards the touch event, with the organization and area tag, to the fingerprint
        // library.
        SmAntiFraud.track(organization, areaTag, event);
    }

    public String getMobile() {
        return mobile;
    }

    public String getDeviceId() {
        // Prefers the server id from the init callback; otherwise the local id is fetched and
        // cached until that callback overwrites it. Each call logs the result.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SmAntiFraud.getDeviceId();
        }
        LogUtils.debug("deviceId = " + deviceId);
        return deviceId;
    }

    public String getTypeCode() {
        // "1", "2" or "3" once setType has run for a phone step, otherwise whatever it held
        // before, starting as "".
        return type;
    }

    public String getAccount() {
        return account;
    }

    /**
     * 展示滑动验证码
     *
     * @param context
     */
    public void showSlideCaptcha(Context context) {
        // Slide mode, the one checkRisk opens on a VERIFY verdict.
        showCaptchaMode(context, 1);
    }

    /**
     * 展示验证码 1：slide 2：select 3：icon_select
     *
     * @param context
     */
    public void showCaptchaMode(Context context, int mode) {
        // Builds a new dialog on each call and stores it in dialog, replacing any earlier
        // reference; the captcha callbacks dismiss and clear whatever dialog holds at that moment.
        dialog = new AlertDialog.Builder(context).create();
        dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getId(context, "layout", "dialog_xycaptcha"), null);
        ImageView btnClose = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_btn_close_captcha"));
        LinearLayout llContainer = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_ll_xywebview_captcha"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; the listener gets no callback, and dialog
                // keeps its reference until the next showCaptchaMode.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The transparent window background lets only the inflated layout's own look show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither the back key nor an outside tap closes it, so the dialog ends only through the
        // close button or a captcha result.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        SmCaptchaWebView captchaView = new SmCaptchaWebView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        captchaView.setLayoutParams(lp);
        SmCaptchaWebView.SmOption captchaOption = new SmCaptchaWebView.SmOption();
        captchaOption.setOrganization(organization); // 分配给接入方的组织标示符
        captchaOption.setAppId(appId); // 分配给接入方的应用标示符
        // Any mode other than 1, 2 or 3 leaves the option's mode unset.
        switch (mode) {
            case 1:
                captchaOption.setMode("slide");
                break;
            case 2:
                captchaOption.setMode("select");
                break;
            case 3:
                captchaOption.setMode("icon_select");
                break;
        }
        // Results go to captchaListener; a failed init is only logged, and the dialog is still
        // shown.
        int code = captchaView.initWithOption(captchaOption, captchaListener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != code) {
            LogUtils.debug("captcha  init failed:" + code);
        }

        llContainer.addView(captchaView);
        dialog.show();
        // Set after show(), because showing an AlertDialog for the first time installs its own
        // layout, which would replace a view set earlier.
        dialog.setContentView(dialogView);
    }

    /**
     * Shared by every captcha dialog. onSuccess checks the rid with the server using the account,
     * platform, lastReq, verifyType, userAction and context fields stored by checkRisk.
     */
    public SmCaptchaWebView.ResultListener captchaListener = new SmCaptchaWebView.ResultListener() {
        @Override
        public void onReady() {
            LogUtils.debug("onReady");
        }

        @Override
        public void onSuccess(CharSequence rid, boolean tokenRetain) {
            // 获取设备指纹id并调用后台检验rid
            LogUtils.debug("onSuccess rid:" + rid + " pass:" + tokenRetain);
            StringBuilder sbSubmit = new StringBuilder();
            sbSubmit.append("&account=" + account);
            sbSubmit.append("&plat=" + platform);
            sbSubmit.append("&rid=" + rid);//关键后台校验数据
            sbSubmit.append("&device_id=" + getDeviceId());
            sbSubmit.append("&last_req=" + lastReq);//风控请求返回验证码
            sbSubmit.append("&verify_type=" + verifyType);
            sbSubmit.append("&user_action=" + userAction);
            // tokenRetain is sent as slide_status 1 or 0, and below it decides whether a failed
            // verdict closes the dialog.
            sbSubmit.append("&slide_status=" + (tokenRetain ? "1" : "0"));

            String encParams = StringUtils.AESencryption(context, sbSubmit, "https://www.sdkhost.example/sdkv3/account/captchaVerify");

            Soul.loopGet(encParams).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
            }, context) {

                @Override
                public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                    super.onError(response);
                    // A failed verify request closes and forgets the dialog before the generic
                    // error reaches the listener.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    if (listener != null) {
                        listener.onError(-1, "操作异常，请重新再试");
                    }
                }

                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                    if (response.body().isSuccess()) {
                        EncryptedPayload payload = response.body().result;
                        String key = payload.key;
                        String data = payload.data;
                        String decData = StringUtils.AESdecrypt(data, key);

                        RiskResult result = new Gson().fromJson(decData, RiskResult.class);
                        // PASS maps to onSuccess and MOBILE_VERIFY_SUCCESS to onAction(0); any
                        // other level counts as failure.
                        if (TextUtils.equals("PASS", result.riskLevel)) {//验证通过
                            if (listener != null) {
                                listener.onSuccess("风控验证通过");
                            }
                        } else if (TextUtils.equals("MOBILE_VERIFY_SUCCESS", result.riskLevel)) {//MOBILE_VERIFY_SUCCESS
                            if (listener != null) {
                                listener.onAction(0);
                            }
                        } else {
                            // 滑动未通过时保留验证码弹窗
                            if (!tokenRetain) {
                                // Returning here skips the dismissal below and tells the listener
                                // nothing, so the user can retry in the same dialog.
                                return;
                            }
                            //验证失败
                            if (listener != null) {
                                listener.onError(-1, "验证失败，请重新再试");
                            }
                        }

                    } else {
                        if (listener != null) {
                            listener.onError(-1, response.body().msg);
                        }
                    }

                    // Every branch except the early return ends here, so the dialog is closed once
                    // a verdict or a server failure has been reported.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            });

        }

        @Override
        public void onError(int code) {
            LogUtils.debug("onError   code:" + code);
            // Library errors close the dialog; code 1005 gets the network message, and every other
            // code gets the generic one.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
            if (listener != null) {
                String msg = "操作异常，请重新再试！";
                if (code == 1005) {
                    msg = "网络异常，请检查网络连接";
                }
                listener.onError(code, msg);
            }
        }
    };

    public void sendMobileCode(Context context, JsonCallback callback) {
        // Uses the mobile from the last risk response, which is empty if that check failed or
        // returned none.
        sendMobileCodeTo(context, mobile, callback);
    }

    /**
     * 发送验证码
     *
     * @param context
     */
    public void sendMobileCodeTo(Context context, String mobile, JsonCallback callback) {
        // If reading the settings throws while the fragment is built, the exception is printed and
        // the request still goes out with the parts appended so far. The response goes straight to
        // the caller's callback.
        StringBuilder sbSubmit = new StringBuilder();
        try {
            sbSubmit.append("&mobile=" + mobile);
            sbSubmit.append("&type=" + this.type);//1:手机 2:绑定 3:换绑
            sbSubmit.append("&account=" + this.account);//账号
            sbSubmit.append("&plat=" + XYSdkPresenter.getSettings(context).risk_control_plat);//平台
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encParams = StringUtils.AESencryption(context, sbSubmit, "https://www.sdkhost.example/sdkv3/account/riskSendMobileCode");
        Soul.loopGet(encParams).execute(callback);
    }

}
