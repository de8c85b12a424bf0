// Stand-in for the SDK's bridge to the Toutiao (Ocean Engine) attribution SDK, which is not here:
// logs what it would report.
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.util.Log;

public class ToutiaoReporter {
    private static final String TAG = "ToutiaoReporter";

    public static void init(Activity activity, String appId, String channel) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channel);
    }

    public static void reportLevel(Activity activity, String uid, String level) {
        Log.d(TAG, "level uid=" + uid + " level=" + level);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }
}
