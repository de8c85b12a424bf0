/*
 * Sends a GET to the given URL when run, and passes itself to ReportCallback so the callback can
 * see which user was reported.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;

public class UserInfoReporter implements Runnable {
    public final XYUserInfo userInfo;
    public final String url;

    public UserInfoReporter(XYLoginCenter center, String url, XYUserInfo userInfo) {
        this.url=url;
        this.userInfo=userInfo;
    }

    @Override
    public void run() {
        // The anonymous TypeToken subclass tells the JSON callback to parse the body as
        // XYCommonResp.
        Soul.loopGet(url).execute(new ReportCallback(this, new TypeToken<XYCommonResp>() {
        }));
    }
}
