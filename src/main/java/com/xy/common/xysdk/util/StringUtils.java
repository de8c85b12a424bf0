/*
 * Holds the SDK's process-wide state as mutable static fields, read and written across the SDK:
 * game activity, callbacks, channel and device data, account and real-name data, and flow flags.
 * AESencryption builds outgoing request URLs by putting common parameters first, encrypting the
 * query with a key derived from the current second, and appending both to the URL; AESdecrypt
 * reverses this for payloads that carry their own key. showUserAgrement loads settings when needed
 * and then either opens an agreement page or calls back at once. The rest are stateless masking,
 * validation, network, memory and UI helpers, except isClickAllowed, which keeps one shared
 * timestamp.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.SlidingCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserAgreementActivity;
import com.xy.common.xysdk.ui.XYUserAgreementLandActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK 全局流程状态与通用工具：请求加密（AES 信封）、上报、协议弹窗、手机号/姓名脱敏、网络与设备信息。
 */
public class StringUtils {
    public static final String SDK_VERSION = "14.02";
    public static final String SDK_HOST = "https://www.sdkhost.example";

    // ---- 游戏与会话 ----
    public static Activity gameActivity;
    /**
     * These static references keep the activities and callbacks reachable until they are
     * overwritten.
     */
    public static Activity payActivity;
    public static XY2LoginCallBack loginCallBack;
    public static XY2CodeCallback codeCallback;
    /**
     * Overwritten by each showUserAgrement call, before any check or network request.
     */
    public static XY2UserAgreementCallback xy2UserAgreementCallback;
    public static SlidingCallback xy2SlidingCallback;

    // ---- 渠道与设备 ----
    public static String appid = "";
    public static String aid = "";
    public static String channelLock = "";
    public static String appVersionName = "";
    public static String oaid = "";
    public static String bdVid = "";
    public static String desginId = "";
    public static String total_memory = "";
    public static String run_memory = "";
    /**
     * A string flag that defaults to "0", unlike the boolean isSimulator further down.
     */
    public static String isSimulatorid = "0";
    public static String xattach = "";
    public static String sid = "";
    public static String roleName = "";
    public static String roleId = "";
    public static String openId = "";
    public static int startTime;

    // ---- 账号与实名 ----
    public static String changName = "";
    public static String bindPhone = "";
    public static String loginPhone = "";
    public static String pwdPhone = "";
    public static String ismodify = "";
    public static String isetpass = "";
    public static String isbang = "";
    public static String islogin = "";
    public static String realcard = "";
    public static String realname = "";
    public static String agestatus = "";
    public static String realnameremindcopywriter = "";
    public static String touristsTime = "";
    public static String downloadUrl = "";
    public static String fileMd5 = "";
    public static int loginType;
    public static int antiAddictionType;
    public static int antiAddictionLoginType;
    public static int unsmz_limit_login;
    public static int realnamerules;

    // ---- 流程开关 ----
    public static boolean isLogined;
    public static boolean isUserAgreem;
    public static boolean isNewUserAgreem;
    public static boolean isHideLogin;
    /**
     * Starts true, and init sets it back to true.
     */
    public static boolean isOneClickLogin = true;
    public static boolean isHideFloat;
    public static boolean isMobileShakeActivity = true;
    public static boolean isPayShowWindow;
    public static boolean isLoginShowWindow;
    public static boolean isFloatBallShowWindow;
    public static boolean isCheckSimulator;
    public static boolean isSimulator;
    public static boolean isHadShake;
    public static boolean isAminorID;
    public static boolean isPayAction;
    public static boolean ispayAntiAddiction;
    public static boolean isOpenisclick;
    public static boolean isFromManger;
    public static boolean isRealName;
    public static boolean isrefreshUi;
    public static boolean isLandScape;
    public static boolean isAccountCancel;
    public static boolean showPhoneGiftBadge = true;

    public static String[] permissionsREAD = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Shared by every isClickAllowed caller, so a pass on one control blocks all others for the
     * interval. It starts at 0, so the first call always passes.
     */
    private static long lastClickTime;

    /**
     * 重置实名/支付/防沉迷流程的临时标记；登录回调、登录状态和游戏 Activity 保留。
     */
    public static void init() {
        // Only these five fields are reset; every other static keeps its value.
        antiAddictionType = 0;
        isPayAction = false;
        ispayAntiAddiction = false;
        isFromManger = false;
        isOneClickLogin = true;
    }

    // ---- AES 信封 ----

    /**
     * 加上公共参数后加密，返回 url?t=..&o=..
     */
    public static String AESencryption(Context context, StringBuilder params, String url) {
        // Common parameters always come first, and gameid is read from XYSdkPresenter when the
        // call is made.
        StringBuilder query = new StringBuilder()
                .append("appid=").append(appid)
                .append("&aid=").append(aid)
                .append("&gameid=").append(XYSdkPresenter.gameId)
                .append("&version=").append(SDK_VERSION)
                .append("&oaid=").append(oaid);
        // Caller parameters may start with "&" or not, since a missing "&" is added, so "uid=1"
        // and "&uid=1" give the same query. Values are inserted as they are, without URL encoding.
        String p = params == null ? "" : params.toString();
        if (p.length() > 0) {
            query.append(p.startsWith("&") ? "" : "&").append(p);
        }
        return AESencryption(query.toString(), url);
    }

    /**
     * 按原样加密参数（调用方自带全部参数），返回 url?t=<10位秒>&o=<密文>
     */
    public static String AESencryption(String params, String url) {
        // t is whole seconds, e.g. 12345678 ms gives "12345". It is sent in clear text and is also
        // the string aes derives the key and IV from.
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            return url + "?t=" + t + "&o=" + aes(Cipher.ENCRYPT_MODE, params, t);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the bare URL is returned, without t or o.
            return url;
        }
    }

    /**
     * key is the t-style string sent with the data, such as payload.key in showUserAgrement. Any
     * failure, including bad Base64 or bad padding, gives the empty string.
     */
    public static String AESdecrypt(String data, String key) {
        try {
            return aes(Cipher.DECRYPT_MODE, data, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String aes(int mode, String text, String t) throws Exception {
        // The MD5 of the fixed prefix plus t is turned into 32 lower-case hex characters. The
        // first 16 characters become the AES-128 key bytes and the last 16 the IV, so one value of
        // t always gives the same pair and the pair changes every second.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("xysdk" + t).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(hex.substring(16, 32).getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            // URL-safe Base64 without padding lets the ciphertext sit in the query unescaped. The
            // decrypt branch uses the URL decoder, which accepts unpadded input.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // ---- 上报 ----

    /**
     * 在线状态上报：state "1" 上线、"0" 离线；exit 为 true 时上报结束后退出游戏。
     */
    public static void gameonlineout(final Activity activity, String state, String uid, String token, final boolean exit) {
        StringBuilder params = new StringBuilder().append("&uid=").append(uid).append("&token=").append(token).append("&status=").append(state);
        Soul.loopGet(AESencryption(activity, params, SDK_HOST + "/sdkv3/account/gameOnline")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Success and error both lead to exitIf, so an exit request is carried out
                // whatever the report's outcome.
                exitIf();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                exitIf();
            }

            private void exitIf() {
                if (exit) {
                    // finish closes this activity, finishAffinity the rest of its task, and
                    // System.exit(0) then ends the process, so nothing after this runs.
                    activity.finish();
                    activity.finishAffinity();
                    System.exit(0);
                }
            }
        });
    }

    /**
     * 事件上报：flag "0" 为打开、"1" 为点击。
     */
    public static void openisclick(Context context, String flag, String uid, String event, String num) {
        StringBuilder params = new StringBuilder().append("&isclick=").append(flag).append("&uid=").append(uid)
                .append("&event=").append(event).append("&num=").append(num);
        // The response is ignored; onError is not overridden, so failures get the default
        // StringCallback handling.
        Soul.loopGet(AESencryption(context, params, SDK_HOST + "/sdkv3/sdkinit/openisclick")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    // ---- 用户协议 ----

    /**
     * 启动页的用户协议：agreementSet 为 "2" 且未同意过时按方向打开协议页（code "2"，同意后回调 success）；
     * 否则直接 success。设置尚未加载时先取一次设置。
     */
    public static void showUserAgrement(final Activity activity, final XY2UserAgreementCallback callback) {
        xy2UserAgreementCallback = callback;
        // When settings are already loaded, no request is made.
        if (XYSdkPresenter.currentSettings() != null) {
            agreementGate(activity, callback);
            return;
        }
        // Empty params, so only the common parameters are sent.
        Soul.loopGet(AESencryption(activity, new StringBuilder(), SDK_HOST + "/sdkv3/sdkinit/sdkSettings"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        // A failed body stores nothing, but agreementGate still runs; with no
                        // settings it calls success, so a settings failure never holds up startup.
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = response.body().result;
                            // If decryption gives the empty string, Gson returns null for it, and
                            // null is what gets stored.
                            XYSdkPresenter.storeSettings(new Gson().fromJson(AESdecrypt(payload.data, payload.key), XY2Settings.class));
                        }
                        agreementGate(activity, callback);
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        agreementGate(activity, callback);
                    }
                });
    }

    private static void agreementGate(Activity activity, XY2UserAgreementCallback callback) {
        XY2Settings settings = XYSdkPresenter.currentSettings();
        // Calls success at once when settings are missing, agreementSet is anything but "2", or a
        // non-zero agreement is stored. For example, agreementSet "1" means no page is shown.
        if (settings == null || !"2".equals(settings.agreementSet) || PreferenceUtils.getUserAgreem(activity) != 0) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        Class<?> page;
        // Uses the requested orientation, not the current one: SENSOR_LANDSCAPE picks the
        // landscape page, and UNSPECIFIED falls through to the default page.
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                page = XYUserAgreementLandActivity.class;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                page = XYUserAgreementPortraitActivity.class;
                break;
            default:
                // 方向不固定时用随设备方向排版的协议页
                page = XYUserAgreementActivity.class;
        }
        // The callback is not called on this path.
        activity.startActivity(new Intent(activity, page).putExtra("code", "2"));
    }

    public static void getFloatBallPermsion(Activity activity) {
        XYSdkPresenter.getFloatBallPermsion(activity);
    }

    // ---- 通用工具 ----

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 距上次放行至少 ms 毫秒时返回 true 并记下时间，否则 false。
     */
    public static boolean isClickAllowed(int ms) {
        long now = System.currentTimeMillis();
        // With ms 500 and a last pass at 1000, a call at 1400 gives false and leaves the stamp
        // unchanged, so quick repeats do not stretch the wait; a call at 1500 passes.
        if (now - lastClickTime >= ms) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /** [min, max) 内的随机数 */
    public static int randomInt(int min, int max) {
        // min 3 and max 7 give 3 to 6. max ≤ min returns min. If max - min overflows int, the
        // bound turns negative and nextInt throws.
        return max <= min ? min : min + new Random().nextInt(max - min);
    }

    /** 11 位手机号显示为 138****1234，其他账号原样 */
    public static String maskPhone(String phone) {
        // Matches exactly 11 digits that start with 1, keeping the first 3 and the last 4:
        // "13812345678" gives "138****5678".
        if (phone != null && phone.matches("^1\\d{10}$")) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone == null ? "" : phone;
    }

    public static String settingphone(String phone) {
        return maskPhone(phone);
    }

    /** 姓名只显示最后一个字 */
    public static String maskName(String name) {
        // Names of 0 or 1 characters come back unchanged, and null becomes "".
        if (name == null || name.length() < 2) {
            return name == null ? "" : name;
        }
        StringBuilder sb = new StringBuilder();
        // One star for each character but the last: "ABC" gives "**C". Counting is by UTF-16 char,
        // so a supplementary character counts as two.
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    /** 保留前 head 位和后 tail 位，中间换成 mask */
    public static String maskMiddle(String src, String mask, int head, int tail) {
        // src comes back unchanged, null included, when it is too short to hide anything. "abcdef"
        // with head 2 and tail 2 gives "ab" + mask + "ef"; with head 3 and tail 3 it is unchanged.
        if (src == null || src.length() <= head + tail) {
            return src;
        }
        return src.substring(0, head) + mask + src.substring(src.length() - tail);
    }

    /** 2~15 位中文姓名，可含间隔号 */
    public static boolean isLegalName(String name) {
        // Allows 2 to 15 characters from the CJK unified ideograph range plus two middle-dot
        // characters; spaces, digits or Latin letters fail.
        return name != null && name.matches("^[\\u4e00-\\u9fa5·•]{2,15}$");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** 有可用 SIM 卡时才能运营商一键登录 */
    public static boolean isMobile(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; an absent, locked or unknown SIM gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean getOrentaionLandscape(Context context) {
        // Reads the current configuration, unlike agreementGate, which uses the requested
        // orientation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void closeSoftKeyboard(Activity activity) {
        KeyboardUtils.hideKeyboard(activity);
    }

    public static void copyText(String text, Context context, String toast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.show(context, toast, 3);
    }

    /** 可在任意线程调用的提示 */
    public static void toastActivity(final Context context, final String msg) {
        // Posting to the main looper lets any thread call this; the toast appears later, not
        // during the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, msg, 2);
            }
        });
    }

    /** 任一权限未授予时返回 true */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission; an empty array gives false.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** 内部存储可用空间，MB */
    public static long availROMSize() {
        // Integer division by 1048576 truncates, so 1.9 MB available gives 1.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / (1024 * 1024);
    }

    /** 总内存，MB */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem / (1024 * 1024);
    }

    /** 可用内存，MB */
    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem / (1024 * 1024);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // A fresh MemoryInfo is filled on each call, so the two memory getters read the system
        // separately.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** 当前时间，秒 */
    public static int currentSeconds() {
        // Milliseconds are truncated to whole seconds and then narrowed to int.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
