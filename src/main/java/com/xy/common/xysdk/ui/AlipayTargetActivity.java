/*
 * Opened with a data URI that carries a payment result. It reads errCode from the URI's query and
 * logs it together with errStr and a derived success or failure text, then finishes without
 * showing anything. onCreate fills the code-to-message map before parsing runs.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xy.common.xysdk.util.LogUtils;

import java.util.HashMap;

public class AlipayTargetActivity extends Activity {

    public HashMap<String, String> resultMessages = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initResultMessages();
        this.parsePayResult();
    }

    private void initResultMessages() {
        resultMessages.put("0000", "支付请求发送成功。商户订单是否成功支付应该以商户后台收到支付结果。");
        resultMessages.put("1000", "用户取消支付");
        resultMessages.put("1001", "参数错误");
        resultMessages.put("1002", "网络连接错误");
        resultMessages.put("1003", "支付客户端未安装");
        resultMessages.put("2001", "订单处理中，支付结果未知(有可能已经支付成功)，请通过后台接口查询订单状态");
        resultMessages.put("2002", "订单号重复");
        resultMessages.put("2003", "订单支付失败");
        resultMessages.put("9999", "其他支付错误");
    }

    private String getPayStatus(final String resultCode) {
        // The code is trimmed before comparison, so " 0000 " counts as success; null, empty and
        // every other code give the failure text.
        String resultStr = !TextUtils.isEmpty(resultCode) ? resultCode.trim() : resultCode;
        if (TextUtils.equals(resultStr, "0000")) {
            return "支付成功";
        } else {
            return "支付失败";
        }
    }

    private void parsePayResult() {
        String payStatus = "";
        if (getIntent() != null) {
            try {
                Uri uri = getIntent().getData();
                // With no data URI, this line throws; the catch swallows the exception and
                // payStatus stays empty.
                uri.toString();
                String errCode = uri.getQueryParameter("errCode");
                LogUtils.debug("支付结果 ===》 errCode = "+errCode+" ------ errStr = "+uri.getQueryParameter("errStr")+"\n 支付状态 ---> "+getPayStatus(errCode));
                payStatus = getPayStatus(errCode);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        TextUtils.isEmpty(payStatus);
        // finish runs on every path, so the activity never stays on screen.
        finish();
    }
}
