// Stand-in for the Shumei anti-fraud (device fingerprint) SDK: a device id made once per install and
// kept in the app's preferences, handed to the server-id callback on create; touch events are only logged.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import java.util.UUID;

public class SmAntiFraud {
    private static String deviceId = "";
    private static IServerSmidCallback serverIdCallback;

    public static class SmOption {
        public String organization, appId, publicKey, area;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setArea(String area) {
            this.area = area;
        }
    }

    public interface IServerSmidCallback {
        void onSuccess(String id);

        void onError(int code);
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    /** 生成（或读出）设备id，并在主线程回调给registerServerIdCallback登记的回调 */
    public static boolean create(Context context, SmOption option) {
        // option is never read, so organization, appId, publicKey and area change nothing, and
        // onError is never called; the real SDK needs these settings to reach its service.
        SharedPreferences sp = context.getSharedPreferences("smantifraud", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        final IServerSmidCallback callback = serverIdCallback;
        final String result = id;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
        return true;
    }

    public static void track(String organization, String areaTag, MotionEvent event) {
        Log.d("SmAntiFraud", "track " + organization + " " + areaTag + " " + event);
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
