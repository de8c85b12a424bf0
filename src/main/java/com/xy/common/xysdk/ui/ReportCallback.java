/*
 * Handles the response of the user-info report sent by UserInfoReporter. It signals UcReporter
 * only when the server's errNo is not "0" and the reported user is a UC user.
 */
package com.xy.common.xysdk.ui;

import android.text.TextUtils;

import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.util.UcReporter;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class ReportCallback extends JsonCallback<XYCommonResp> {
    public final UserInfoReporter reporter;

    public ReportCallback(UserInfoReporter reporter, TypeToken typeToken) {
        super(typeToken);
        this.reporter = reporter;
    }

    @Override
    public void onSuccess(Response<XYCommonResp> response) {
        try {
            // Any exception raised while reading the body or user info is printed and swallowed,
            // so a bad response never escapes this callback.
            if (!TextUtils.equals(response.body().errNo, "0") && this.reporter.userInfo.isUC()) {
                UcReporter.onReportFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
