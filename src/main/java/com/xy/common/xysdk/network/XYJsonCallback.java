/*
 * Base JSON callback that leaves success to subclasses and handles errors itself. On an error, it
 * first tries to read the response body as an XYCommonResp and toast its msg. If that throws, it
 * cuts the request URL into pieces, sends them with the HTTP status to an error-log endpoint, and
 * toasts a fixed network-error message. Finally, when the context is a BaseControlActivity, it
 * dismisses that activity's loading indicator.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class XYJsonCallback<T> extends JsonCallback<T> {
    public Boolean errorReported = false;
    public Context context;
    public String url;
    public int req_result;
    public int req_server_code;

    public XYJsonCallback(TypeToken<T> type, Context context) {
        super(type);
        this.context = context;
    }

    /**
     * Left empty so subclasses override only what they need; with this base class alone, success
     * does nothing.
     */
    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // Without a context there is nothing to toast or dismiss, so the error ends after the
        // superclass call.
        if (context == null) {
            return;
        }
        try {

            Gson gson = new Gson();
            errorReported = false;
            // A null body, or a body that is not XYCommonResp JSON, throws here and sends control
            // to the reporting path below.
            XYCommonResp xysdkResp = gson.fromJson(response.body().toString(), XYCommonResp.class);
            ToastUtils.show(context, xysdkResp.msg, 2);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                req_server_code = response.getRawResponse().code();
                url = response.getRawResponse().request().url().toString();
                String req_url = url.substring(0, url.indexOf("?"));
                String req_t = url.substring(req_url.length() + 3, req_url.length() + 13);
                String req_o = url.substring(req_url.length() + 16, url.length());
                // A response with status 200 whose body still failed to parse is logged with
                // result 1; any other status is logged with 0.
                if (req_server_code == 200) {
                    req_result = 1;
                } else {
                    req_result = 0;
                }
                // Reports the failed request to the error log endpoint
                String logUrl = "https://www.gamesdk.example/api/insdk/anderrlog?&req_url=" + req_url + "&req_t=" + req_t + "&req_o=" + req_o + "&req_msg=网络异常，请检查网络连接&req_result=" + req_result + "&req_server_code=" + req_server_code;
                if (errorReported) {
                    return;
                }
                // The inner callback overrides both outcomes only to set errorReported on the
                // outer instance, so a failed log request is neither reported again nor toasted.
                Soul.loopGet(logUrl).execute(new XYJsonCallback<String>(new TypeToken<String>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        XYJsonCallback.this.errorReported = true;
                    }

                    @Override
                    public void onError(Response<String> response) {
                        XYJsonCallback.this.errorReported = true;

                    }
                });

            } catch (Exception ed) {
                ed.printStackTrace();

            }
            // The fixed message is shown even if building or sending the report threw.
            ToastUtils.show(context, "网络异常，请检查网络连接", 2);

        }
        if (context instanceof BaseControlActivity) {
            ((BaseControlActivity) context).dismissLoading();
        }
    }
}
