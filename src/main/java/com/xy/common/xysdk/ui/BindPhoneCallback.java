/*
 * Handles the reply to sendMobileCode. A successful reply is decrypted into an XY2BindPhone.
 * Status "0" ends the flow by passing the request's own verifyId to the caller's callback. Any
 * other status starts another showCode step whose callback is a PhoneCodeCallback, so the flow can
 * repeat until the status is "0".
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.model.Response;

public class BindPhoneCallback extends XYJsonCallback<XYCommonResp<EncryptedPayload>> {
    /**
     * These fields keep the arguments of the original request so that PhoneCodeCallback can send
     * the request again with a new verifyId and verifyToken.
     */
    public final BaseControlActivity activity;
    public final String account;
    public final String mobile;
    public final int type;
    public final String uid;
    public final String token;
    public final XY2CodeCallback callBack;
    public final String verifyId;

    public BindPhoneCallback(BaseControlActivity activity, TypeToken<XYCommonResp<EncryptedPayload>> typeToken, Context context, String account, String mobile, int type, String uid, String token, XY2CodeCallback callBack, String verifyId) {
        super(typeToken, context);
        this.activity = activity;
        this.account = account;
        this.mobile = mobile;
        this.type = type;
        this.uid = uid;
        this.token = token;
        this.callBack = callBack;
        this.verifyId = verifyId;
    }

    @Override
    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
        XYCommonResp<EncryptedPayload> result = response.body();
        if (response.body().isSuccess()) {
            EncryptedPayload encryptedResult = result.result;
            String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
            XY2BindPhone phone = new Gson().fromJson(json, XY2BindPhone.class);
            if (!TextUtils.equals(phone.status, "0")) {
                // A non-zero status starts another code step of that type, with 6 and the
                // response's verifyId as verifyType and verifyId. A null or non-numeric status
                // throws NumberFormatException.
                activity.showCode(Integer.parseInt(phone.status),
                        6, phone.verifyId,
                        new PhoneCodeCallback(this, phone));
            } else {
                ToastUtils.show(activity, response.body().msg, 3);
                // The success value is the verifyId this request was sent with, not the one in the
                // reply.
                callBack.success(verifyId);
            }
        } else {
            // A failed response shows the server message, and callBack is neither succeeded nor
            // failed.
            ToastUtils.show(activity, response.body().msg, 2);
        }
    }
}
