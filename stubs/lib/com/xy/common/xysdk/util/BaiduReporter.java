// Stand-in for the SDK's bridge to the Baidu attribution SDK, which is not here:
// logs what it would report.
package com.xy.common.xysdk.util;

import android.app.Application;
import android.util.Log;

import java.util.Arrays;

public class BaiduReporter {
    private static final String TAG = "BaiduReporter";

    public static void init(Application application, long appId, String appName) {
        Log.d(TAG, "init appId=" + appId + " appName=" + appName);
    }

    public static void start() {
        Log.d(TAG, "start");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "permissions " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
