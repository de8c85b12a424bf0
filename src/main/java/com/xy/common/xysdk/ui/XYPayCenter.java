/*
 * Handles payments. pay checks login and builds the order parameters. It then either creates the
 * order at once, or first asks the server for the account's real-name state. createOrder reads
 * order_id from the decrypted answer, sets StringUtils.isPayAction and opens XYPayDialogActivity
 * with the order, product name and amount. Every result reaches the game through the XYPayCallback
 * given to pay. initConfig separately stores the game id and either runs or skips the update
 * check.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.ToastUtils;
import com.google.gson.Gson;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * 支付中心：保存游戏 id、广点通参数和更新回调；pay 在服务器下单后打开支付弹窗 XYPayDialogActivity。
 * 设置要求支付前实名（pay_smz 为 "2" 或 "3"）而用户未实名时，弹窗先隐藏，改走实名表单（isPayAction）。
 */
public class XYPayCenter {
    private static XYPayCenter instance;

    /**
     * Set by initConfig; pay sends its own gameId argument, not this field.
     */
    public String gameId;
    public String gdtId;
    public String gdtSec;
    public String gdtPackage_id;
    public XYUpdateCallback xyUpdateCallback;
    /** 当前这笔支付的回调，支付弹窗用它回报结果 */
    public XYPayCallback payCallback;

    public static synchronized XYPayCenter instance() {
        if (instance == null) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    public void setGDT(String appId, String appSecret, String packageId) {
        gdtId = appId;
        gdtSec = appSecret;
        gdtPackage_id = packageId;
    }

    /**
     * 设置加载后调用：记下游戏 id，按 isCheckUpdate 检查更新；不检查时直接告诉游戏“没有在更新”。
     */
    public void initConfig(Activity activity, String gameId) {
        this.gameId = gameId;
        if (XYSdkPresenter.isCheckUpdate) {
            XYSdkPresenter.checkUpdate(activity);
        } else if (xyUpdateCallback != null) {
            xyUpdateCallback.onUpdateStatus(false);
        }
    }

    public void pay(final Activity activity, final XYPayCallback callback, String roleid, String rolelevel, String rolename,
                    final String amount, String orderId, String productId, final String productName, String gameArea,
                    String gameId, String notifyUrl, String extendInfo) {
        // Saved even when the login check below fails immediately.
        payCallback = callback;
        // Without a logged-in user the error is reported at once and no request is made.
        if (XYLoginCenter.getUser() == null) {
            callback.onPayError("请先登录");
            return;
        }
        // 支付前实名：pay_smz "2"/"3" 且未实名时，支付弹窗打开后先显示实名表单
        XY2Settings settings = XYSdkPresenter.getSettings(activity);
        // With no settings, or a pay_smz other than "2" or "3", there is no real-name rule.
        final boolean realNameRule = settings != null
                && (TextUtils.equals(settings.pay_smz, "2") || TextUtils.equals(settings.pay_smz, "3"));

        final StringBuilder params = new StringBuilder();
        params.append("uid=" + XYSdkPresenter.userInfo.id);
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&gameid=" + gameId);
        params.append("&roleid=" + roleid);
        params.append("&rolelevel=" + rolelevel);
        params.append("&rolename=" + rolename);
        params.append("&amount=" + amount);
        params.append("&cp_order_id=" + orderId);
        params.append("&product_id=" + productId);
        params.append("&product_name=" + productName);
        params.append("&game_area=" + gameArea);
        params.append("&notify_url=" + notifyUrl);
        params.append("&extend_info=" + extendInfo);
        params.append("&bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        final Runnable createOrder = new Runnable() {
            @Override
            public void run() {
                // realNameFirst is computed when the order is created, after the status check may
                // have set isRealName. For example, with the rule on and the server answering
                // isbang "1", it is false and the dialog opens straight to payment.
                createOrder(activity, callback, params, amount, productName, realNameRule && !StringUtils.isRealName);
            }
        };
        // With no rule, or a user already real-named this session, the order is created directly.
        if (!realNameRule || StringUtils.isRealName) {
            createOrder.run();
            return;
        }
        // 本次还没有实名过：先向服务器确认账号的实名状态
        StringBuilder status = new StringBuilder("uid=" + XYSdkPresenter.userInfo.id).append("&token=" + XYSdkPresenter.userInfo.token);
        Soul.loopGet(StringUtils.AESencryption(activity, status, "https://www.sdkhost.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> body = response.body();
                        // A failed status reply leaves isRealName false, and the order still goes
                        // ahead with the real-name form shown first.
                        if (body.isSuccess()) {
                            XY2AccountManagement state = new Gson().fromJson(StringUtils.AESdecrypt(body.result.data, body.result.key), XY2AccountManagement.class);
                            // isbang "1" counts as real-named; the flag then stays set until
                            // logout clears it.
                            StringUtils.isRealName = TextUtils.equals(state.isbang, "1");
                        }
                        createOrder.run();
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        // A network error ends the payment without creating an order.
                        callback.onPayError("网络异常，请检查网络连接");
                    }
                });
    }

    /** 在服务器下单，成功后打开支付弹窗；realNameFirst 时弹窗先显示实名表单 */
    private void createOrder(final Activity activity, final XYPayCallback callback, StringBuilder params, final String amount,
                             final String productName, final boolean realNameFirst) {
        Soul.loopGet(StringUtils.AESencryption(activity, params, "https://www.sdkhost.example/sdkv3/pay/createOrder"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> body = response.body();
                        // A refusal from the server is shown as a toast and reported with the same
                        // body.msg.
                        if (!body.isSuccess()) {
                            ToastUtils.show(activity, body.msg, 2);
                            callback.onPayError(body.msg);
                            return;
                        }
                        String order;
                        try {
                            // Data that cannot be decrypted, or an answer without order_id, is
                            // reported as 下单失败.
                            order = new JSONObject(StringUtils.AESdecrypt(body.result.data, body.result.key)).getString("order_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onPayError("下单失败");
                            return;
                        }
                        // Set just before the dialog opens, so the dialog reads the value for this
                        // order.
                        StringUtils.isPayAction = realNameFirst;
                        activity.startActivity(new Intent(activity, XYPayDialogActivity.class)
                                .putExtra("orderId", order)
                                .putExtra("productName", productName)
                                .putExtra("amount", amount));
                        // Trigger "1" notices are requested alongside the pay dialog.
                        if (StringUtils.isPayShowWindow) {
                            XYLoginCenter.instance().showNoticeWindow(activity, "1");
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        callback.onPayError("网络异常，请检查网络连接");
                    }
                });
    }
}
