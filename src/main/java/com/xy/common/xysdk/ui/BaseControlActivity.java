/*
 * Base activity for the SDK's verification screens. It sends a numeric step type through showCode,
 * asks the server for the user's binding status, and submits codes. Each request is a query string
 * passed through StringUtils.AESencryption and sent with Soul.loopGet, and each reply is decrypted
 * into a data object. The steps share state through static fields: StringUtils.loginCallBack and
 * StringUtils.codeCallback, and XYSdkPresenter.userInfo, whose token, verifyId and status
 * codeverify overwrites. When the server returns a non-zero status, codeverify and
 * BindPhoneCallback call showCode again with that status as the next type. An activity recreated
 * from saved state relaunches the app and ends the process.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Base for the SDK screens. onCreate registers a receiver for "activity_control" broadcasts and
 * builds the loading dialog, and onDestroy unregisters the receiver and dismisses the dialog. A
 * touch outside a focused EditText hides the keyboard.
 */
public class BaseControlActivity extends Activity {
    /**
     * Registered in onCreate and unregistered in onDestroy, so it must be assigned before
     * onDestroy runs.
     */
    public ActivityControlReceiver controlReceiver;

    /**
     * Built in onCreate. The show and dismiss methods catch every exception, so calling them
     * before onCreate only prints a stack trace.
     */
    public AlertDialog loadingDialog;
    /**
     * Sent as isregister by codeverify and reset to "" once a code is accepted, so it applies to
     * one successful verification.
     */
    public String registerState = "";

    /**
     * Extra key on the "activity_control" broadcast; checkUserStatus sends the value 5 under it.
     */
    public static final String CONTROL_CLOSE_ALL = "close_all";
    /**
     * Static, so it holds the value set by whichever activity ran onCreate last: 26 for
     * XYForgetPWActivity and 42 for every other activity.
     */
    public static float cvEditWidth = 42;

    public void initDatas() {

    }

    public void setListeners() {

    }


    /**
     * Saves registerState for codeverify and stores callBack as the static login callback. It then
     * wraps that callback so every fail is forwarded, but a success is forwarded only when openid
     * is "0". The wrapper reads StringUtils.loginCallBack when it fires, so a later overload that
     * replaces the field redirects this wrapper as well.
     */
    public void showCode(int type, String registerState, final int verifyType,
                         final String verifyId, final XY2LoginCallBack callBack) {
        this.registerState = registerState;
        StringUtils.loginCallBack = callBack;
        showCode(type, verifyType, verifyId, new XY2CodeCallback() {
            @Override
            public void fail() {
                StringUtils.loginCallBack.fail();
            }

            @Override
            public void success(String openid) {
                if (openid.equals("0")) {
                    StringUtils.loginCallBack.success(openid);
                }
            }
        });
    }

    /**
     * Same wrapping as the overload above, but registerState is left unchanged.
     */
    public void showCode(int type, int verifyType, final String verifyId, XY2LoginCallBack loginCallBack) {
        StringUtils.loginCallBack = loginCallBack;
        showCode(type, verifyType, verifyId, new XY2CodeCallback() {
            @Override
            public void fail() {
                StringUtils.loginCallBack.fail();
            }

            @Override
            public void success(String openid) {
                if (openid.equals("0")) {
                    StringUtils.loginCallBack.success(openid);
                }
            }
        });
    }

    /**
     * Stores callBack as the static code callback, then dispatches on type. Types 2 and 3 query
     * the user status, 4 opens the dynamic step, 1 only updates lastClickTime, and any other value
     * does nothing beyond storing the callback.
     */
    public void showCode(int type, final int verifyType,
                         final String verifyId, final XY2CodeCallback callBack) {
        StringUtils.codeCallback = callBack;
        switch (type) {
            case 1:
                // only records the click time
                if (!isFastClick()) {

                }
                break;
            case 2:
                checkUserStatus(type);
                break;
            case 3:
                checkUserStatus(type);
                break;
            case 4:
                XYLoginCenter.instance().getDynamic(this);
                break;
        }
    }

    private void checkUserStatus(final int type) {
        // With no logged-in user the method returns without calling any callback.
        if (XYSdkPresenter.userInfo == null) {
            return;
        }
        Soul
                .loopGet(StringUtils.AESencryption(this, new StringBuilder("bd_vid=" + StringUtils.bdVid)
                        .append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdkPresenter.userInfo.token)
                        .append("&uid=" + XYSdkPresenter.userInfo.id),
                        "https://www.gamesdk.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        // A failed response is ignored here. A bound account ("1") reports success
                        // "0" and broadcasts close_all with value 5. Any other value sets
                        // antiAddictionType to 4 and opens the real-name step.
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload encryptedResult = result.result;
                            String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            XY2AccountManagement userStatus = new Gson().fromJson(json, XY2AccountManagement.class);
                            if (TextUtils.equals(userStatus.isbang, "1")) {
                                StringUtils.loginCallBack.success("0");
                                Intent intent = new Intent("activity_control");
                                intent.putExtra(BaseControlActivity.CONTROL_CLOSE_ALL, 5);
                                sendBroadcast(intent);
                            } else {
                                StringUtils.antiAddictionType = 4;
                                XYLoginCenter.instance().getRealName(BaseControlActivity.this);
                            }
                        }
                    }
                });
    }


    /**
     * Always non-cancelable. An already showing dialog is dismissed first so a repeated call shows
     * it again. The layout is set after show so that it replaces the content the dialog installs
     * when it is shown.
     */
    public void showLoading() {
        try {
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
            loadingDialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showLoading, except that back-press and outside-touch cancelation follow isCancel.
     */
    public void showLoadingDialog(boolean isCancel) {
        try {
            loadingDialog.setCancelable(isCancel);
            loadingDialog.setCanceledOnTouchOutside(isCancel);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
            loadingDialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from onDestroy, so it must tolerate a dialog that is not showing.
     */
    public void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(IBinder token) {
        // A null token, for example when nothing has focus, leaves the keyboard as it is.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so each gesture is tested once. The event always reaches
        // super, so the tapped view still receives the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//获取当前获得焦点的View
            if (isTouchOutside(v, ev)) {//调用方法判断是否点击的是输入框以外的区域
                hideKeyboard(v.getWindowToken());//隐藏键盘
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 判断当前点击是否是EditText以外的区域，如果是输入框以外的区域则隐藏软键盘
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public Resources getResources() {//禁止fontSize改变
        // Resetting to a default Configuration on every call keeps the font scale at its default
        // whatever the system setting, and also resets the other configuration fields.
        final Resources res = super.getResources();
        final Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar. With sticky immersion, a swipe shows it only briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        controlReceiver = new ActivityControlReceiver(this);
        loadingDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        IntentFilter filter = new IntentFilter("activity_control");
        registerReceiver(controlReceiver, filter);
        if (this instanceof XYForgetPWActivity) {
            cvEditWidth = 26;
        } else {
            cvEditWidth = 42;
        }
        LogUtils.d("savedInstanceState =" + (savedInstanceState != null));
        // A non-null bundle means the activity is being recreated, for example after the process
        // was killed. The static session state is then gone, so the app is restarted.
        if (savedInstanceState != null) {
            LogUtils.d("finish ");
            restartApp(this);
        }
    }


    public static void restartApp(Context context) {
        // With no launch intent for the package the method returns without exiting the process.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        // CLEAR_TASK together with NEW_TASK removes the existing activities of the task before the
        // launcher activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        // Ends the process so that every static field, including the user info and callbacks,
        // starts empty in the relaunched app.
        System.exit(0);
    }

    /**
     * Returns registerState so the call can be used inline.
     */
    public static String setRegisterState(BaseControlActivity activity, String registerState) {
        activity.registerState = registerState;
        return registerState;
    }

    public void codeverify(final int type, String code, final String verifyId, final XY2CodeCallback callBack) {
        // Reads XYSdkPresenter.userInfo without a null check, so it must only be called while a
        // user is logged in.
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder("verifyId=" + verifyId)
                .append("&verifyToken=" + code)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&type=" + type)
                .append("&isregister=" + registerState), "https://www.gamesdk.example/sdkv3/account/security"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload encryptedResult = result.result;
                            String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            LogUtils.d("====code");
                            XY2BindPhone phone = new Gson().fromJson(json, XY2BindPhone.class);
                            // The server's reply replaces the session token, verifyId and status
                            // in place for later requests.
                            XYSdkPresenter.userInfo.token = phone.access_token;
                            XYSdkPresenter.userInfo.verifyId = phone.verifyId;
                            XYSdkPresenter.userInfo.status = phone.status;
                            registerState = "";
                            // On status "0" the callback receives that status, "0", after a toast
                            // with the server message.
                            if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                ToastUtils.show(BaseControlActivity.this, response.body().msg, 3);
                                callBack.success(phone.status);
                            } else {
                                // A non-zero status becomes the next showCode type, with type and
                                // verifyId passed as verifyType and verifyId. The empty callback
                                // replaces StringUtils.codeCallback, and callBack is not called on
                                // this path. A null or non-numeric status throws
                                // NumberFormatException.
                                showCode(Integer.valueOf(phone.status), type,
                                        verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void fail() {

                                            }

                                            @Override
                                            public void success(String newphone) {

                                            }
                                        });
                            }
                        } else {
                            // A failed response shows the server message, and callBack is not
                            // called.
                            ToastUtils.show(BaseControlActivity.this, response.body().msg,
                                    2);
                        }
                    }
                });
    }

    /**
     * BindPhoneCallback may call showCode and, through
     * PhoneCodeCallback, come back here with a new verifyId, repeating until the status is "0".
     */
    public void sendMobileCode(String account, String mobile, final int type,
                               String verifyId, String verifyToken, String uid,
                               String token,
                               final XY2CodeCallback callBack) {
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder("account=" + account)
                .append("&mobile=" + mobile)
                .append("&verifyToken=" + verifyToken)
                .append("&uid=" + uid)
                .append("&token=" + token)
                .append("&verifyId=" + verifyId)
                .append("&type=" + type), "https://www.gamesdk.example/sdkv3/account/sendMobileCode"))
                .execute(new BindPhoneCallback(this, new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this, account, mobile, type, uid, token, callBack, verifyId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtils.clear(this);
        // Must pair with the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(controlReceiver);
        dismissLoading();
    }

    /**
     * Static, so a tap in any of these activities counts for all of them.
     */
    public static long lastClickTime;


    /**
     * Every call updates lastClickTime. With taps at 5000 and then 5600 ms, elapsed is 600 and the
     * result is true. The first call, with lastClickTime 0, and two calls in the same millisecond
     * both return false.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        lastClickTime = time;
        return 0 < elapsed && elapsed < 1000;
    }
}
