/*
 * Shows the product and amount of one order from the intent extras. The pay button asks the server
 * for that order's status, reports paid or unpaid through XYPayCenter's pay callback, then closes.
 * The static current reference lets showPayFrame bring back the pay panel, which onCreate hides
 * while the real-name form runs. The reported flag means onDestroy sends the cancel error only
 * when no query result has gone out. Both static references are cleared in onDestroy only if they
 * still point to this instance.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * 支付弹窗：显示商品和金额；点“立即支付”向服务器查询订单状态，已支付回调 onPayComplete，
 * 未支付回调 onPayError，然后关闭。支付前需实名时先隐藏支付框并打开实名表单，
 * 表单关闭后由 showPayFrame() 重新显示。没有结果就被关闭时回调 onPayError。
 */
public class XYPayDialogActivity extends BaseControlActivity {
    /**
     * Most recently created instance, used by showPayFrame; it is reset in onDestroy only when it
     * is still this one.
     */
    public static XYPayDialogActivity current;

    public View payFrame;
    public TextView productText;
    public TextView amountText;
    public TextView payButton;
    public String orderId;
    /**
     * Set by report, so onDestroy can tell whether a result was already delivered before the
     * dialog closed.
     */
    public boolean reported;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "layout", "xyyou_activity_pay"));
        current = this;
        StringUtils.payActivity = this;
        orderId = getIntent().getStringExtra("orderId");
        payFrame = findViewById(ResourceUtils.getId(this, "id", "xyyou_ll_pay"));
        productText = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_pay_product"));
        amountText = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_pay_amount"));
        payButton = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_pay_confirm"));
        productText.setText(getIntent().getStringExtra("productName"));
        amountText.setText(getIntent().getStringExtra("amount") + "元");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryOrder();
            }
        });
        // When a real-name check must come before payment, the panel is made invisible, which
        // keeps its layout space, while the form is open. The anti-addiction flags mark that the
        // form was opened from payment, with type 3.
        if (StringUtils.isPayAction) {
            payFrame.setVisibility(View.INVISIBLE);
            StringUtils.ispayAntiAddiction = true;
            StringUtils.antiAddictionType = 3;
            XYLoginCenter.instance().getRealName(this);
        }
    }

    /** 实名表单关闭后重新显示支付框 */
    public static void showPayFrame() {
        if (current != null) {
            current.payFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a uid, token and order_id query string, passes it with the status endpoint through
     * StringUtils.AESencryption, and sends it with Soul.loopGet; only onSuccess is overridden
     * here.
     */
    public void queryOrder() {
        showLoading();
        StringBuilder params = new StringBuilder();
        params.append("uid=" + XYSdkPresenter.userInfo.id);
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&order_id=" + orderId);
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://www.sdkhost.example/sdkv3/pay/orderStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> body = response.body();
                        // Status stays empty when the server reports failure or when decrypting or
                        // parsing throws, so both cases fall through to the unpaid branch.
                        String status = "";
                        if (body.isSuccess()) {
                            try {
                                // The payload carries encrypted data together with its key; the
                                // status field of the decrypted JSON is read, and "1" means paid.
                                status = new JSONObject(StringUtils.AESdecrypt(body.result.data, body.result.key)).optString("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if ("1".equals(status)) {
                            report(true, "支付成功");
                        } else {
                            // A successful response with any other status reports 订单未支付; a failed
                            // response passes the server's msg instead.
                            report(false, body.isSuccess() ? "订单未支付" : body.msg);
                        }
                        // finish leads to onDestroy, where reported is already true, so no cancel
                        // error is added after this result.
                        finish();
                    }
                });
    }

    public void report(boolean paid, String message) {
        // The flag is set before the null check, so even with no callback registered, onDestroy
        // will not report a second time.
        reported = true;
        XYPayCallback callback = XYPayCenter.instance().payCallback;
        if (callback == null) {
            return;
        }
        if (paid) {
            callback.onPayComplete(message);
        } else {
            callback.onPayError(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any close that happens before a query result counts as a cancellation.
        if (!reported) {
            report(false, "支付已取消");
        }
        // These checks keep a newer instance's references intact if an older instance is destroyed
        // later.
        if (current == this) {
            current = null;
        }
        if (StringUtils.payActivity == this) {
            StringUtils.payActivity = null;
        }
    }
}
