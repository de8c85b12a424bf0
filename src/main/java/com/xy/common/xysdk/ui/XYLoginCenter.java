/*
 * Coordinates login for the game. login hands off to LoginStarter, and realLogin chooses between
 * auto login, the account list and the login screen. enterGame stores the user in static fields,
 * closes login screens by broadcast, shows the floating ball and notices, then calls the game's
 * callback; logout clears the same state. Most server calls go through query, which encrypts the
 * parameters, decrypts the answer and passes the JSON to a lambda, dropping any failure silently.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.RealNameInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

/**
 * 登录中心：游戏的登录、登录完成、注销，登录前后的公告、实名、防沉迷与角色上报。
 * 单例，登录状态放在静态字段里，各界面共用。
 */
public class XYLoginCenter {
    /**
     * Base address that is joined with every request path used in this class.
     */
    public static final String HOST = "https://www.sdkhost.example";
    private static XYLoginCenter center;

    /** false 时 LoginStarter 直接返回：已登录 */
    public static boolean needsLogin = true;
    /** 游戏的登录回调 */
    public static XYLoginCallback callback;
    /** 登录完成的用户，未登录为 null */
    public static XYUserInfo loggedUser;

    public boolean isStartLoging;
    /** 登录界面已打开，XYLoginThemeActivity 销毁时清掉 */
    public boolean isOpeningLogin;
    /**
     * Set by applyTheme once a theme is chosen, including the xy3default fallback.
     */
    public boolean isXYTheme;
    public XYOtherLoginCallback xyOtherLoginCallback;
    /** SDK 初始化完成（init）之前，登录在 LoginWaiter 里等待 */
    public CountDownLatch initCountDownLatch = new CountDownLatch(1);
    /** 公告与登录礼包，currentPostion 是正在显示的一条 */
    public List<LoginGift.MLoginGift> giftList = new ArrayList<>();
    public int currentPostion;
    /** 剩余可充值金额（getSurPayNum） */
    public String surPayNum;
    /** VIP 客服页地址，用户不是 VIP 时为空（getPayUser） */
    public String vipUrl;
    /** 游客试玩倒计时的提示 */
    public Toast trialToast;

    /** 第三方登录完成的回调 */
    public interface XYOtherLoginCallback {
        void onLoginSuccess();
    }

    /** 解密后的应答 */
    public interface Answer {
        /**
         * Exceptions thrown here are caught and printed inside query, so a malformed answer never
         * reaches the caller.
         */
        void onAnswer(String json, String msg) throws Exception;
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized XYLoginCenter instance() {
        if (center == null) {
            center = new XYLoginCenter();
        }
        return center;
    }

    public void init(Activity activity) {
        // Releases anything waiting on the latch. It starts at 1, so later calls change nothing.
        initCountDownLatch.countDown();
    }

    /** callback 为 null 时沿用游戏之前给的回调 */
    public void login(Context context, XYLoginCallback callback) {
        if (callback != null) {
            XYLoginCenter.callback = callback;
        }
        // Passes the static callback, so a null argument reuses the callback from an earlier
        // login.
        new LoginStarter(this, context, XYLoginCenter.callback, false).run();
    }

    /**
     * 账号合并之后：允许时自动登录最近的账号，有记住的账号时打开账号列表，否则打开登录界面。
     */
    public static void realLogin(final XYLoginCenter center, final Context context, final List<AccountInfo> accounts, final boolean forceLogin, final boolean firstLogin) {
        // Cleared at the start of every branch, including the deferred one.
        SharedPreferencesUtil.setParam(context, "isFirstLogin", false);
        AutoLoginHelper helper = AutoLoginHelper.instance();
        if (accounts == null || accounts.isEmpty()) {
            // isOpeningLogin stops a second login screen from being stacked if realLogin runs
            // again before the first screen is destroyed.
            if (!center.isOpeningLogin) {
                center.isOpeningLogin = true;
                context.startActivity(new Intent(context, XYLoginThemeActivity.class).putExtra("isNeedBack", false));
            }
        } else if (!forceLogin && helper.allowed == null) {
            // 设置还没回来，由 AutoLoginHelper 决定后再继续
            helper.pending = () -> realLogin(center, context, accounts, forceLogin, firstLogin);
        } else if (!forceLogin && helper.allowed) {
            // Picks the account with the greatest login time. For example, times 100, 300 and 200
            // pick the second account; because the comparison is strict, ties keep the earlier
            // entry.
            AccountInfo last = accounts.get(0);
            for (AccountInfo info : accounts) {
                if (info.getLoginTime() > last.getLoginTime()) {
                    last = info;
                }
            }
            helper.run(context, last);
        } else {
            // forceLogin, or auto login being disallowed, opens the account switch list.
            context.startActivity(new Intent(context, XYChangeAccountActivity.class));
        }
    }

    /**
     * 登录完成：记住账号，设为已登录用户，关闭登录界面，显示悬浮球与登录弹窗，通知游戏。
     */
    public void enterGame(Activity activity, XYUserInfo user) {
        // Must run first: it sets XYSdkPresenter.userInfo, whose token getPayUser reads.
        loginMultiple(activity, user);
        getPayUser(activity, user.id, user.from);
        // Screens listening on activity_control close on their own close_all codes; codes 2 and 10
        // are sent here.
        activity.sendBroadcast(new Intent("activity_control").putExtra("close_all", 2));
        activity.sendBroadcast(new Intent("activity_control").putExtra("close_all", 10));
        // The ball and notices attach to StringUtils.gameActivity, not to the closing activity
        // that was passed in.
        showFloatball(StringUtils.gameActivity);
        if (StringUtils.isLoginShowWindow) {
            showNoticeWindow(StringUtils.gameActivity, "2");
        }
        // The callback is null if the game never passed one to login.
        if (callback != null) {
            callback.onLoginSuccess(user);
        }
    }

    /**
     * Another entry point that only calls enterGame.
     */
    public void finishLogin(Activity activity, XYUserInfo user) {
        enterGame(activity, user);
    }

    /**
     * Another entry point that only calls enterGame.
     */
    public void onLoginSuccess(Activity activity, XYUserInfo user) {
        enterGame(activity, user);
    }

    /** 记住登录的账号并设为当前用户 */
    public void loginMultiple(Context context, XYUserInfo user) {
        // Sets both the presenter's user and loggedUser, which isLogined, getUser and the reports
        // read.
        XYSdkPresenter.userInfo = loggedUser = user;
        needsLogin = false;
        StringUtils.isLogined = true;
        // Saves the account with the current time as its login time; realLogin later uses that
        // time to pick the most recent account.
        new AccountStore(context).save(new AccountInfo(user.account, user.password, System.currentTimeMillis(), user.id, user.token, user.type));
    }

    /** 上报登录，event 为 "login" 或 "register" */
    public void recordLogin(Context context, XYUserInfo user, String event) {
        StringBuilder params = new StringBuilder("&uid=" + user.id).append("&token=" + user.token)
                .append("&event=" + event).append("&type=" + user.type)
                .append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId);
        new UserInfoReporter(this, StringUtils.AESencryption(context, params, HOST + "/sdkv3/account/loginReport"), user).run();
    }

    public void recordLogin(Context context, XYUserInfo user) {
        recordLogin(context, user, "login");
    }

    public void reportLogin(Context context, XYUserInfo user) {
        recordLogin(context, user, "login");
    }

    /**
     * Any event string is passed through unchanged, for example "register".
     */
    public void reportEvent(Context context, XYUserInfo user, String event) {
        recordLogin(context, user, event);
    }

    public static XYUserInfo getUser() {
        return loggedUser;
    }

    public XYUserInfo getLoggedUser() {
        return loggedUser;
    }

    /**
     * True between loginMultiple and logout; needsLogin and StringUtils.isLogined change at the
     * same points.
     */
    public boolean isLogined() {
        return loggedUser != null;
    }

    /**
     * Undoes loginMultiple's flags but leaves XYSdkPresenter.userInfo and the saved account in
     * place. Clearing StringUtils.isRealName makes the next payment ask the server again.
     */
    public void logout(Context context) {
        loggedUser = null;
        needsLogin = true;
        StringUtils.isLogined = false;
        StringUtils.isRealName = false;
        XYFloatingItems.destroy();
        deltouristsToast();
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * Only tears down the ball and the trial toast; login state is untouched.
     */
    public void onDestroy(Activity activity) {
        XYFloatingItems.destroy();
        deltouristsToast();
    }

    /**
     * 应用主题 name（assets 下的目录），没有这个主题时用 xy3default。主题目录里的 theme.json
     * 按字段名覆盖 XYTheme 的默认值。
     */
    public void applyTheme(Context context, String name) {
        try {
            // An empty name, a name with no asset directory, or a failure while listing all fall
            // back to xy3default.
            if (TextUtils.isEmpty(name) || context.getAssets().list(name).length == 0) {
                name = "xy3default";
            }
        } catch (Exception e) {
            name = "xy3default";
        }
        ChannelConfig.setTheme(name);
        isXYTheme = true;
        try (InputStream in = context.getAssets().open(name + "/theme.json")) {
            // The \A delimiter makes next() return the whole file as one string.
            JSONObject theme = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> it = theme.keys(); it.hasNext(); ) {
                String key = it.next();
                // Each key must name a public static XYTheme field. An unknown key throws and ends
                // the loop, leaving the keys already applied in place.
                Field field = XYTheme.class.getField(key);
                // int fields are read with getInt, which also accepts a numeric string such as
                // "16"; all other fields are read as strings.
                field.set(null, field.getType() == int.class ? theme.getInt(key) : theme.getString(key));
            }
        } catch (Exception e) {
            // 没有 theme.json 时保持默认主题
        }
    }

    /** 用户协议；游戏已发起的登录在同意后继续（isUserAgreem） */
    public void userAgreement(Activity activity, String s) {
        StringUtils.isUserAgreem = callback != null;
        // code "1" opens the agreement on its own; getPayUser opens the same screens with "3" to
        // ask for an update.
        activity.startActivity(new Intent(activity, DeviceUtils.isLandscape(activity) ? XYUserAgreementLandActivity.class
                : XYUserAgreementPortraitActivity.class).putExtra("code", "1"));
    }

    public void updateLevel(Activity activity, String uid, String roleId, String level) {
        report(activity, "/sdkv3/role/updateLevel", new StringBuilder("&uid=" + uid).append("&roleid=" + roleId)
                .append("&rolelevel=" + level));
    }

    public void reportPlayLog(Activity activity, String uid, String gameId, String roleName, String roleLevel, String rolePay, String roleVip) {
        report(activity, "/sdkv3/role/playLog", new StringBuilder("&uid=" + uid).append("&roleid=" + StringUtils.roleId).append("&gameid=" + gameId)
                .append("&rolename=" + roleName).append("&rolelevel=" + roleLevel).append("&rolepay=" + rolePay)
                .append("&rolevip=" + roleVip));
    }

    public void createRole(Activity activity, String uid, String gameId, String roleName, String roleLevel, String rolePay) {
        report(activity, "/sdkv3/role/createRole", new StringBuilder("&uid=" + uid).append("&roleid=" + StringUtils.roleId).append("&gameid=" + gameId)
                .append("&rolename=" + roleName).append("&rolelevel=" + roleLevel).append("&rolepay=" + rolePay));
    }

    /** 角色上报，带上游戏给的区服 */
    private void report(Context context, String path, StringBuilder params) {
        // Every role report appends the current server id from StringUtils.sid after the caller's
        // fields.
        params.append("&sid=" + StringUtils.sid);
        // Reports with loggedUser, which is null when nobody is logged in.
        new UserInfoReporter(this, StringUtils.AESencryption(context, params, HOST + path), loggedUser).run();
    }

    /** 定时检查外挂：服务器判定违规（status "1"）时提示并注销 */
    public void detectOffendingPlugins(final Context context, String uid) {
        // Needs both a uid and a logged-in user, because the request carries loggedUser's token.
        if (TextUtils.isEmpty(uid) || loggedUser == null) {
            return;
        }
        query(context, "/sdkv3/sdkinit/checkPlugin", new StringBuilder("&uid=" + uid).append("&token=" + loggedUser.token)
                .append("&is_simulator=" + StringUtils.isSimulatorid), (json, msg) -> {
            // loggedUser is checked again because the user may have logged out while the request
            // was pending. The toast shows the server's msg after the logout.
            if ("1".equals(new JSONObject(json).optString("status")) && loggedUser != null) {
                logout(context);
                ToastUtils.show(context, msg, 2);
            }
        });
    }

    /** 发出请求，成功时把解密后的 JSON 交给 answer；失败不提示 */
    public static void query(Context context, String path, StringBuilder params, final Answer answer) {
        Soul.loopGet(StringUtils.AESencryption(context, params, HOST + path)).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, null) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> body = response.body();
                // Only a successful body that carries a result reaches answer; every other outcome
                // is ignored.
                if (body != null && body.isSuccess() && body.result != null) {
                    try {
                        // Decrypts with the data and key carried in the same response and passes
                        // the server's msg along.
                        answer.onAnswer(StringUtils.AESdecrypt(body.result.data, body.result.key), body.msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void swipCaptcha(Activity activity) {
        activity.startActivity(new Intent(activity, XYSwipCaptchaActivity.class));
    }

    /** 本机号码一键登录需要运营商服务，这里没有，提示改用验证码登录 */
    public void tyOrJy(Activity activity, boolean b) {
        ToastUtils.show(activity, "本机号码一键登录暂不可用，请使用验证码登录", 1);
    }

    /** 实名认证：设置里有实名界面图片时用新版界面 */
    public void getRealName(Activity activity) {
        XY2Settings settings = XYSdkPresenter.getSettings(activity);
        // Missing settings or an empty realname_auth_icon select the older XYRealNameActivity.
        boolean isNew = settings != null && !TextUtils.isEmpty(settings.realname_auth_icon);
        activity.startActivity(new Intent(activity, isNew ? XYNewRealNameActivity.class : XYRealNameActivity.class));
    }

    /** 动态密码验证 */
    public void getDynamic(Activity activity) {
        activity.startActivity(new Intent(activity, XYDynamicPaswActivity.class));
    }

    public void getAppHelp(Activity activity, String extraId) {
        activity.startActivity(new Intent(activity, XYHelpActivity.class).putExtra("10001", extraId));
    }

    /** 申请设备权限前的说明 */
    public void getPesmisonActivity(Activity activity) {
        activity.startActivity(new Intent(activity, XYPermisonActivity.class));
    }

    /** VIP 用户的专属客服提示，用户选了不再提醒时不显示 */
    public void getVipService(Context context, int code) {
        // Shown only when there is a VIP address, a logged-in user, and the per-user preference is
        // still 0. For example, user 42 reads isShowWXKefu42, and any non-zero value suppresses
        // the prompt.
        if (TextUtils.isEmpty(vipUrl) || loggedUser == null
                || (Integer) SharedPreferencesUtil.getParam(context, "isShowWXKefu" + loggedUser.id, 0) != 0) {
            return;
        }
        context.startActivity(new Intent(context, DeviceUtils.isLandscape(context) ? XYThinkMemberLandsacpeActivity.class
                : XYThinkMemberActivity.class).putExtra("code", code));
    }

    /** 查询用户是否为 VIP，得到专属客服页地址 */
    public void getPayUser(Context context, String uid, String from) {
        XYUserInfo user = XYSdkPresenter.userInfo;
        // Uses the uid argument but the token from XYSdkPresenter.userInfo, so it must run after
        // loginMultiple.
        query(context, "/sdkv3/profile/getPayUser", new StringBuilder("&uid=" + uid).append("&token=" + user.token)
                .append("&from=" + from), (json, msg) -> {
            JSONObject data = new JSONObject(json);
            // vip "1" stores vipUrl; any other value resets it to null, so getVipService stays
            // silent.
            vipUrl = "1".equals(data.optString("vip")) ? data.optString("vipUrl") : null;
            // 协议有新版本（isNewUserAgreem）时，登录后请用户同意更新（code "3"），同意后再看 VIP 客服
            if (StringUtils.isNewUserAgreem) {
                // Cleared before opening the screen, so the update request is shown once per time
                // the flag is set.
                StringUtils.isNewUserAgreem = false;
                context.startActivity(new Intent(context, DeviceUtils.isLandscape(context) ? XYUserAgreementLandActivity.class
                        : XYUserAgreementPortraitActivity.class).putExtra("code", "3"));
            }
        });
    }

    /** 未成年人的剩余可充值金额 */
    public void getSurPayNum(Context context, String money) {
        XYUserInfo user = XYSdkPresenter.userInfo;
        // A failed request leaves surPayNum at its previous value.
        query(context, "/sdkv3/profile/getSurPayNum", new StringBuilder("&uid=" + user.id).append("&token=" + user.token)
                .append("&money=" + money), (json, msg) -> surPayNum = new JSONObject(json).optString("surPayNum"));
    }

    /**
     * 查询在线时长限制：达到限制时弹出防沉迷提示；未成年人还有可玩时间（touristsTime 分钟）时，
     * 打开试玩倒计时的实名提醒并显示倒计时。
     */
    public void getGameOnlineTimeInfo(Context context) {
        XYUserInfo user = XYSdkPresenter.userInfo;
        query(context, "/sdkv3/profile/getGameOnlineTimeInfo", new StringBuilder("&uid=" + user.id).append("&token=" + user.token), (json, msg) -> {
            // The answer is parsed twice: Gson for the limit flags and JSONObject for
            // touristsTime, which becomes an empty string when absent.
            RealNameInfo info = new Gson().fromJson(json, RealNameInfo.class);
            StringUtils.touristsTime = new JSONObject(json).optString("touristsTime");
            // A limit takes precedence over the trial countdown; scene 1 marks the in-game case.
            if (info.durationLimit == 1 || info.periodLimit == 1) {
                showAntiAddictionDialog(StringUtils.gameActivity, info.loginType, 1, info.durationLimit, info.periodLimit, info.limitLogin);
            } else if (!TextUtils.isEmpty(StringUtils.touristsTime) && StringUtils.gameActivity != null) {
                StringUtils.isAminorID = true;
                getRealName(StringUtils.gameActivity);
                touristsToast(StringUtils.gameActivity);
            }
        });
    }

    /**
     * 防沉迷限制提示。scene 1 游戏中，2 登录时，3 充值时。loginType 与 limitLogin 都为 1 时可以继续
     * （登录时完成登录），否则不能游戏，确定后注销。
     */
    public void showAntiAddictionDialog(final Activity activity, int loginType, final int scene, int durationLimit, int periodLimit, int limitLogin) {
        // For example, loginType 1 with limitLogin 0 is not allowed, so confirming logs the user
        // out.
        final boolean allowed = loginType == 1 && limitLogin == 1;
        // The duration limit takes precedence in the text; with both limits at 1 the duration
        // message is shown.
        String text = (durationLimit == 1 ? "您今日的游戏时长已达上限" : periodLimit == 1 ? "当前时段不能进行游戏" : "您的游戏时间受防沉迷限制")
                + (allowed ? "，请合理安排游戏时间。" : "，请注意休息。");
        // Not cancelable, so the confirm button is the only way to dismiss the dialog.
        new AlertDialog.Builder(activity).setTitle("防沉迷提示").setMessage(text).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!allowed) {
                            logout(activity);
                        } else if (scene == 2) {
                            enterGame(activity, XYSdkPresenter.userInfo);
                        }
                    }
                }).show();
    }

    /** 游客试玩倒计时提示 */
    public void touristsToast(Activity activity) {
        // Cancels any earlier toast first, so only one countdown is shown.
        deltouristsToast();
        if (!TextUtils.isEmpty(StringUtils.touristsTime)) {
            // For example, touristsTime "30" shows 试玩倒计时：30分钟.
            trialToast = Toast.makeText(activity, "试玩倒计时：" + StringUtils.touristsTime + "分钟", Toast.LENGTH_LONG);
            trialToast.show();
        }
    }

    public void deltouristsToast() {
        if (trialToast != null) {
            trialToast.cancel();
            trialToast = null;
        }
    }

    /**
     * 公告与礼包弹窗：trigger "0" 启动公告，"1" 充值，"2" 登录，"3" 悬浮球。
     */
    public void showNoticeWindow(final Activity activity, final String trigger) {
        if ("0".equals(trigger)) {
            // 公告挡住的登录在这次调用返回后继续（XYSdkPresenter.showNotice 的第二次调用）
            new Handler(Looper.getMainLooper()).post(() -> XYSdkPresenter.showNotice(activity));
        }
        // Without a logged-in user the uid is sent empty, as for the startup trigger before login.
        XYUserInfo user = loggedUser;
        query(activity, "/sdkv3/notice/getNotice", new StringBuilder("&trigger=" + trigger)
                .append("&uid=" + (user != null ? user.id : "")), (json, msg) -> {
            List<LoginGift.MLoginGift> list = new Gson().fromJson(json, new TypeToken<List<LoginGift.MLoginGift>>() {
            }.getType());
            if (list != null && !list.isEmpty()) {
                // A non-empty answer replaces the old list and restarts at the first entry; an
                // empty answer keeps the previous list.
                giftList = list;
                currentPostion = 0;
                // The first entry's type picks the screen: "1" opens the gift screen, and any
                // other value opens the notice centre.
                if ("1".equals(list.get(0).type)) {
                    showLoginGift(activity);
                } else {
                    showPublicCenter(activity);
                }
            }
        });
    }

    public void getNotice(Activity activity, boolean afterLogin) {
        // afterLogin maps to trigger "2", otherwise to the startup trigger "0".
        showNoticeWindow(activity, afterLogin ? "2" : "0");
    }

    public void showLoginGift(Activity activity) {
        activity.startActivity(new Intent(activity, XYLoginGiftActivity.class));
    }

    public void showPublicCenter(Activity activity) {
        activity.startActivity(new Intent(activity, XYPublicCenterActivity.class));
    }

    /** 登录后显示悬浮球，用户隐藏了悬浮球时不显示 */
    public static void showFloatball(Activity activity) {
        // Skipped when there is no activity or user, or when the ball was hidden for this session
        // or permanently.
        if (activity == null || loggedUser == null || StringUtils.isHideFloat
                || (Boolean) SharedPreferencesUtil.getParam(activity, "isForeverHideFloat", false)) {
            return;
        }
        XYSdkPresenter.getFloatBall(activity);
    }

    public static void hideFloatball(Activity activity) {
        // Removes the ball entirely, so it has to be created again before it can reappear.
        XYFloatingItems.destroy();
    }
}
