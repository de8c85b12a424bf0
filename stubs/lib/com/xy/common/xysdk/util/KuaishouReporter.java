// Stand-in for the SDK's bridge to the Kuaishou attribution SDK, which is not here:
// logs what it would report.
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.util.Log;

public class KuaishouReporter {
    private static final String TAG = "KuaishouReporter";

    public static void init(Activity activity, String appId, String appName) {
        Log.d(TAG, "init appId=" + appId + " appName=" + appName);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }
}
