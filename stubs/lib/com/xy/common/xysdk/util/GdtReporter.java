// Stand-in for the SDK's bridge to the GDT (Tencent ads) attribution SDK, which is not here:
// logs what it would report.
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.util.Log;

public class GdtReporter {
    private static final String TAG = "GdtReporter";

    public static void init(Activity activity, String id, String secret, String packageId) {
        Log.d(TAG, "init id=" + id + " packageId=" + packageId);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }
}
