/*
 * Asks the forced-update endpoint whether the installed build must be replaced and reports the
 * answer through XYPayCenter's update callback. checkUpdate builds the query and lets
 * StringUtils.AESencryption turn it into the request URL. It then runs the request asynchronously
 * and decrypts the response's result into JSON. An update starts only when is_update is "1" and a
 * download URL is present; every other outcome reports false.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * 强制更新检查：问服务器当前安装包是否需要强制更新。需要时打开强更界面（DownloadUpActivity），
 * 并在主线程回调 onUpdateStatus(true)；不需要或检查失败时回调 onUpdateStatus(false)，游戏继续加载。
 */
public class DownloadTask2 {
    public Activity activity;
    public boolean isManual; // 启动时的自动检查传 false

    public DownloadTask2(Activity activity, boolean isManual) {
        this.activity = activity;
        this.isManual = isManual;
    }

    /**
     * 下载进度回调（主线程）
     */
    public interface DownloadListener {
        void onProgress(int progress, String currSize, String totalSize);

        void onComplete();

        /**
         * @param resultCode  1 存储空间不足，2 下载或校验失败
         * @param requiredSpace 存储空间不足时为所需大小（MB）
         */
        void onFailed(int resultCode, int requiredSpace);
    }

    /**
     * gameId 由 AESencryption 的公共参数带上
     */
    public void checkUpdate(String gameId, String gameType) {
        StringBuilder params = new StringBuilder();
        params.append("&game_type=" + gameType);
        // versionCode() gives 0 when package info cannot be read.
        params.append("&version_code=" + versionCode());
        params.append("&version_name=" + VersionUtils.getVersionName(activity));
        String url = StringUtils.AESencryption(activity, params, "https://www.sdkhost.example/sdkv3/forcedupdate/checkUpdate");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> resp = response.body();
                if (resp != null && resp.isSuccess()) {
                    try {
                        // The cipher text and the key both come from the response; any decryption
                        // or JSON error falls through to report(false).
                        JSONObject info = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                        String downloadUrl = info.optString("download_url");
                        if ("1".equals(info.optString("is_update")) && !TextUtils.isEmpty(downloadUrl)) {
                            // The URL and MD5 are kept in StringUtils statics as well as passed as
                            // extras, so other screens can read them.
                            StringUtils.downloadUrl = downloadUrl;
                            StringUtils.fileMd5 = info.optString("file_md5");
                            Intent intent = new Intent(activity, DownloadUpActivity.class);
                            intent.putExtra("downloadUrl", downloadUrl);
                            intent.putExtra("fileMd5", StringUtils.fileMd5);
                            activity.startActivity(intent);
                            // The return keeps the report(false) below from running as well, so
                            // each response gives exactly one report.
                            report(true);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                report(false);
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                // The base error handling runs first, then false is reported so loading can go on.
                super.onError(response);
                report(false);
            }
        });
    }

    public int versionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public void report(boolean updating) {
        LogUtils.debug("forced update: " + updating);
        // The callback is read at report time; when it is null the result is only logged.
        XYUpdateCallback callback = XYPayCenter.instance().xyUpdateCallback;
        if (callback != null) {
            callback.onUpdateStatus(updating);
        }
    }
}
