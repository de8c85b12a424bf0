// Stand-in for the SDK's bridge to the UC (Alibaba ads) attribution SDK, which is not here:
// logs what it would report.
package com.xy.common.xysdk.util;

import android.app.Application;
import android.util.Log;

public class UcReporter {
    private static final String TAG = "UcReporter";

    public static void init(Application application, String appId, String appName) {
        Log.d(TAG, "init appId=" + appId + " appName=" + appName);
    }

    public static void start() {
        Log.d(TAG, "start");
    }

    public static void onReportFailed() {
        Log.d(TAG, "report failed");
    }
}
