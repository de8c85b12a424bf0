// Stand-in for the SDK's bridge to the MSA device-identifier (OAID) SDK, which is not here:
// the device gives no OAID, so the callback gets "" on the main thread.
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OaidUtil {

    public interface OaidCallback {
        void onOaid(String oaid);
    }

    public static void getOaid(Activity activity, final OaidCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onOaid("");
            }
        });
    }
}
