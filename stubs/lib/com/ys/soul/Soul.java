// Stand-in for the SDK's HTTP client library (an outside library no registry serves under this name):
// only the members the SDK calls, built on OkHttp 3. Requests go to the xysdk.server origin when that
// system property is set.
package com.ys.soul;

import android.app.Application;

import com.ys.soul.request.base.Request;

public class Soul {
    /** When set (e.g. http://127.0.0.1:PORT), every request goes to this origin, path and query kept. */
    public static final String SERVER_PROPERTY = "xysdk.server";
    public static boolean debug;
    public static String userAgent;

    /** 全局初始化：debug 为 true 时记录每个请求的地址 */
    public static void litBonfire(Application application, boolean isDebug) {
        debug = isDebug;
    }

    /** 取得并记下请求所带的 User-Agent */
    public static String getUserAgent(Application application) {
        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
        }
        return userAgent;
    }

    public static <T> Request<T> loopGet(String url) {
        return new Request<>(url);
    }
}
