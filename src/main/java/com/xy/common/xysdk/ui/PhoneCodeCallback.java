/*
 * Links a showCode step back to sendMobileCode. The result of the step becomes the verifyToken,
 * the verifyId comes from the previous reply, and the other fields come from the BindPhoneCallback
 * that started the step. A failure goes straight to the caller's original callback.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.data.XY2BindPhone;

public class PhoneCodeCallback implements XY2CodeCallback {
    public final BindPhoneCallback bindPhoneCallback;
    public final XY2BindPhone phone;

    public PhoneCodeCallback(BindPhoneCallback bindPhoneCallback, XY2BindPhone phone) {
        this.bindPhoneCallback = bindPhoneCallback;
        this.phone = phone;
    }

    @Override
    public void fail() {
        this.bindPhoneCallback.callBack.fail();
    }

    @Override
    public void success(String result) {
        // Uses phone.verifyId from the reply that triggered this step, not the verifyId of the
        // earlier request.
        this.bindPhoneCallback.activity.sendMobileCode(this.bindPhoneCallback.account,
                this.bindPhoneCallback.mobile,
                this.bindPhoneCallback.type, this.phone.verifyId, result,
                this.bindPhoneCallback.uid, this.bindPhoneCallback.token,
                this.bindPhoneCallback.callBack);
    }
}
