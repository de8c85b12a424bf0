// Stand-in for the vendor black-app checker (com.ys.blackapp): fetches the list of forbidden package
// names from the SDK's blackApp URL (the SDK's encrypted envelope; its result is {"apps":[package names]})
// and, when one of them is installed, tells the player and, if asked to, closes the game.
package com.ys.blackapp.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BA {
    private static final BA INSTANCE = new BA();

    public static BA instance() {
        return INSTANCE;
    }

    /**
     * @param closeOnFound 发现黑名单应用时是否关闭游戏
     * @param url          黑名单接口（已加密的请求地址）
     */
    public void init(final Activity activity, final boolean closeOnFound, String url) {
        Soul.loopGet(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject body = new JSONObject(response.body());
                    if (!"0".equals(body.optString("errNo"))) {
                        return;
                    }
                    JSONObject result = body.getJSONObject("result");
                    JSONArray names = new JSONObject(StringUtils.AESdecrypt(result.getString("o"), result.getString("t"))).getJSONArray("apps");
                    for (int i = 0; i < names.length(); i++) {
                        if (isInstalled(activity, names.getString(i))) {
                            onFound(activity, names.getString(i), closeOnFound);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.w("BA", "black app list unreadable", e);
                }
            }
        });
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void onFound(Activity activity, String packageName, boolean close) {
        Log.w("BA", "black app installed: " + packageName);
        Toast.makeText(activity, "检测到违规应用，请卸载后再进入游戏", Toast.LENGTH_LONG).show();
        if (close) {
            activity.finish();
        }
    }
}
