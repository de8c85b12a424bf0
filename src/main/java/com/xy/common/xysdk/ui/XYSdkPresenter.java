/*
 * Static entry point that ties the host game's lifecycle to SDK setup, with shared state held in
 * static fields here and in StringUtils. init(Application, …) reads app ids, counts started
 * activities to detect foreground and background, and fetches the remote XY2Config on a worker
 * thread. The calling thread blocks on initLatch until that fetch finishes, then may replace aid
 * with a channel id. onCreate passes through checkImeiPermission and requestImeiPermission to
 * initSdk. initSdk runs handleStage("1"), which loads settings and verify-code images and retries
 * the config if it is still null. loadSdkSettings then applies the theme, starts auto-login and
 * initialises XYPayCenter, with fallbacks when the request fails.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.DownloadTask2;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.AccountQueryCallback;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.RiskControl;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AntiAddictionHelper;
import com.xy.common.xysdk.util.AppInfoUtil;
import com.xy.common.xysdk.util.BaiduReporter;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.GdtChannelUtils;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaishouReporter;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.OaidStore;
import com.xy.common.xysdk.util.OaidUtil;
import com.xy.common.xysdk.util.PermissionHelper;
import com.xy.common.xysdk.util.PermissionTracker;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.SimulatorDetector;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToutiaoReporter;
import com.xy.common.xysdk.util.UcReporter;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import okhttp3.Response;
import com.ys.blackapp.app.BA;
import com.ys.floatingitem.FloatPermissionUtils;
import com.ys.soul.Soul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XYSdkPresenter {
    /**
     * Request code for READ_PHONE_STATE; when onRequestPermissionsResult receives this code it
     * calls initSdk.
     */
    public final static int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x1001;
    public static boolean isCheckUpdate = true;
    public static boolean isPermissionExplain = true;
    /**
     * When false, requestImeiPermission skips the system request and calls initSdk directly.
     */
    public static boolean isRequestImeiPermission = true;
    public static boolean isRequestWriteStoragePermission = true;
    /**
     * Read by the lifecycle callbacks, onDestroy and the plugin-check task for the user id and
     * token.
     */
    public static XYUserInfo userInfo;
    /**
     * Keyed by Activity.toString(). onCreate adds the receiver it registers, and onDestroy looks
     * it up by the same key to unregister and remove it.
     */
    public static final Map<String, BroadcastReceiver> receivers = new HashMap<String, BroadcastReceiver>();

    public static XY2Settings settings;
    public static XY2Config config;
    public static XY2Pics verifyCodeImages;

    public static boolean isPCLogin = false;
    public static String gameId;
    public static String gameType;
    public static Timer pluginCheckTimer;
    public static boolean isOtherLogin = false;
    public static boolean isFirstOtherLogin = true;
    /**
     * Toggle used by showNotice: true after a notice is opened, cleared on the next showNotice
     * call.
     */
    public static boolean noticeShown = false;
    /**
     * Started minus stopped activities, kept by the lifecycle callbacks; a transition to or from 0
     * marks entering the foreground or the background.
     */
    public static int activityCount = 0;
    public static XY2UserAgreementCallback userAgreementCallback;

    /**
     * Set by init(Application, String, Boolean); onCreate sets up Bugly crash reporting only while
     * this is true.
     */
    public static boolean crashReportEnabled = true;
    /**
     * With subQdLevel, controls whether updateRoleGrade forwards a level to ToutiaoReporter. Both
     * are set by setSubQdLevel.
     */
    public static boolean subQdEnabled = false;
    public static int subQdLevel = 0;


    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Post-increment: the value before the change is returned. For example, with count 0 this
     * returns 0 and leaves 1; callers here ignore the result.
     */
    public static int incrementActivityCount() {
        return (activityCount++);
    }

    /**
     * Post-decrement, so it returns the old value, e.g. 1 while the count becomes 0.
     */
    public static int decrementActivityCount() {
        return (activityCount--);
    }

    /** 权限说明页之后的申请，与 requestImeiPermission 相同，最后进入 initSdk */
    public static void requestPermissions(Activity activity) {
        requestImeiPermission(activity);
    }

    /**
     * Called on both the success and the failure path of the phone-state request, so SDK init goes
     * ahead whether or not the permission was granted.
     */
    public static void onImeiPermissionDone(Activity activity) {
        initSdk(activity);
    }

    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 0x110;
    public static final int FLAG_SCANQCODE = 20109;
    public static final int XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE = 0x1003;// 安装存储

    /**
     * Replaced on each onStart; the previous manager is unregistered first so the listener is not
     * registered twice.
     */
    public static SensorManager sensorManager;
    public static Sensor sensor;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x1002;
    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 0x1006; //二维码登录
    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE = 0x1007; //存储读
    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE_SAVEDATA = 0x1008; //存储读 备份游戏进度
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVEDATA = 0x1009;
    public static final int XYYOU_PERMISSIONS_REQUEST_GROUP_STORAGE_SAVEDATA = 0x1010;
    /**
     * Forwards accelerometer samples to dispatchShake against StringUtils.gameActivity, which
     * onCreate sets.
     */
    public static SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            dispatchShake(StringUtils.gameActivity, event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    public static void dispatchShake(Activity activity, SensorEvent event) {
        handleShake(activity, event);
    }

    /**
     * Acts only for a logged-in user and accelerometer events; z is read but only x and y are
     * tested against the threshold.
     */
    public static void handleShake(Activity activity, SensorEvent event) {
        if (!StringUtils.isLogined) {
            return;
        }

        final Sensor sensor = event.sensor;
        if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // The threshold is 27 m/s², about 2.75 g. For example x = 3, y = -28 passes because |y| =
        // 28 > 27, while x = 20, y = 20 does not.
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];
        // 9.8 --> 1G = 9.8m/s
        if (Math.abs(x) > 27 || Math.abs(y) > 27) {
            // A shake goes on only when isClickAllowed(2000) returns true. This limits how often
            // repeated samples from one shake can reshow the float ball.
            final boolean shakeAllowed = StringUtils.isClickAllowed(2000);
            if (shakeAllowed) {
                try {
                    Log.e("xysdk", "onSensorChangeds 触发摇一摇");
                    // The persisted forever-hide flag and both in-memory flags are cleared before
                    // showing, so a shake brings the ball back even after the user hid it
                    // permanently.
                    SharedPreferencesUtil.setParam(activity, "isForeverHideFloat", false);
                    StringUtils.isMobileShakeActivity = false;
                    StringUtils.isHideFloat = false;
                    XYLoginCenter.showFloatball(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Set true only inside the settings success callback; getSettings resets it to false when
     * settings is null so that a new load can start.
     */
    public static boolean sdkSettingsLoaded = false;
    /**
     * Runs after the phone-state permission step. It starts the black-app check, detects
     * simulators and sets up the reporters from config, then runs stage "1", XYLoginCenter init
     * and the plugin timer, and finally migrates legacy saved accounts.
     */
    public static void initSdk(Activity activity) {
        // The black-app endpoint URL is built through StringUtils.AESencryption and then passed to
        // BA.
        String blackAppUrl = StringUtils.AESencryption(activity, new StringBuilder(), "https://www.sdkhost.example/sdkv3/sdkinit/blackApp");
        BA.instance().init(activity, true, blackAppUrl);

        // 检测模拟器
        detectSimulator(activity);

        // config comes from fetchRemoteConfig. If that fetch failed it is still null, and every
        // reporter below is skipped.
        if (config != null) {
            if (config.isTappid() && config.isTappname()) {
                ToutiaoReporter.init(activity, config.tappid, StringUtils.appid + StringUtils.aid);
            }

            // 广点通上报
            if (isGDT()) {
                GdtReporter.init(activity, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec
                        , XYPayCenter.instance().gdtPackage_id);
            }
            // 快手上报
            if (config.isKappid() && config.isKappname()) {
                KuaishouReporter.init(activity, config.kappid, config.kappname);
            }
            // Both Baidu branches call the same BaiduReporter.start(); the matching
            // BaiduReporter.init calls were made in init(Application, String, Boolean).
            if (config != null) {
                // 百度上报
                if (config.isBaiduAppid() && config.isBaiduAppname()) {
                    BaiduReporter.start();
                }
                // 百度凤巢上报
                if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                    BaiduReporter.start();
                }
            }
        }

        // Stage "1" loads settings and verify images when online. When offline it shows a
        // reconnect dialog instead, and the rest of initSdk still runs.
        handleStage(activity, "1");

        XYLoginCenter.instance().init(activity);

        startPluginCheckTimer(activity);

        ArrayList<XYAccount> tysdkAccounts = PreferenceUtils.getAccountList(activity);
        //用户数据迁移
        XYAccount account;
        // Each legacy account is saved into AccountStore with the current time as its timestamp.
        // The legacy list is then overwritten with an empty one after the loop.
        if (tysdkAccounts != null && tysdkAccounts.size() > 0) {
            for (int i = 0; i < tysdkAccounts.size(); i++) {
                account = tysdkAccounts.get(i);
                AccountStore accountStore = new AccountStore(activity);
                accountStore.save(new AccountInfo(account.account, account.password, System.currentTimeMillis(), "", "", "0"));
            }
        }

        // 清空旧版账号列表
        PreferenceUtils.setAccountList(activity,new ArrayList<XYAccount>());

    }

    /**
     * The app-level entry point. It blocks the calling thread on initLatch until fetchRemoteConfig
     * has finished, whether the fetch succeeded or failed, so config is settled before the channel
     * checks below run.
     */
    public static void init(final Application application, String gameId, Boolean crashReport) {
        crashReportEnabled = crashReport;
        try {
            // Memory figures are captured before the config fetch because fetchRemoteConfig sends
            // total_memory and run_memory.
            StringUtils.total_memory = String.valueOf(StringUtils.getTotalMemory(application));
            StringUtils.run_memory = String.valueOf(StringUtils.getAvailMemory(application));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ksChannel = "";
        // Fills gameId, appid, aid and channelLock before the fetch, which sends them as query
        // parameters; gameType is set to "".
        init(application, gameId, "");
        boolean hasTurboHelper = false;
        Soul.litBonfire(application, false);
        // Only onActivityStarted and onActivityStopped act; together they keep activityCount and
        // report online and offline state.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // 回到前台
                if (getActivityCount() == 0) {
                    echo("0");
                    if (XYLoginCenter.getUser() != null) {
                        XYUserInfo user = XYSdkPresenter.userInfo;
                        StringUtils.gameonlineout(activity, "1", user.id, user.token, false);
                    }
                }
                incrementActivityCount();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decrementing before the test means the last activity to stop brings the count to
                // 0 and triggers the background report "0".
                decrementActivityCount();
                // 进入后台
                if (getActivityCount() == 0) {
                    echo("1");
                    if (XYLoginCenter.getUser() != null) {
                        XYUserInfo user = XYSdkPresenter.userInfo;
                        StringUtils.gameonlineout(activity, "0", user.id, user.token, false);
                    }
                }
            }
        });
        // The config request runs synchronously inside fetchRemoteConfig, so it gets its own
        // thread; the latch wait below then holds this thread until it completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startConfigLoad(application);
            }
        }).start();
        try {
            // An interrupt ends the wait early, and config may still be null below.
            initLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Each channel override needs a matching channelLock, aid still "0" and the channel's ids
        // in config. The SDK class is probed with Class.forName so its absence only skips the
        // step. Only a non-empty, digits-only value replaces aid: "12345" is taken, "abc" or ""
        // leaves "0".
        if (config != null) {
            if (TextUtils.equals("TT", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid)
                    && config.isTappname() && config.isTappid()) {
                boolean hasHumeSdk;
                try {
                    Class.forName("com.bytedance.hume.readapk.HumeSDK");
                    hasHumeSdk = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    hasHumeSdk = false;
                }
                if (hasHumeSdk) {
                    String channel;
                    try {
                        channel = HumeSDK.getChannel(application);
                    } catch (Exception e) {
                        e.printStackTrace();
                        channel = "";
                    }
                    Log.e("xysdk", "HumeSDK channel = " + channel);
                    if (!TextUtils.isEmpty(channel) && TextUtils.isDigitsOnly(channel)) {
                        StringUtils.aid = channel;
                    }
                }
            }
            // Same rule for the Kuaishou channel, using TurboHelper; a failing getChannel leaves
            // ksChannel "", which is rejected.
            if (TextUtils.equals("KS", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid)
                    && config.isKappid() && config.isKappname()) {
                try {
                    Class.forName("com.kwai.monitor.payload.TurboHelper");
                    hasTurboHelper = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (hasTurboHelper) {
                    try {
                        ksChannel = TurboHelper.getChannel(application);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("xysdk", "TurboHelper channel = " + ksChannel);
                    if (!TextUtils.isEmpty(ksChannel) && TextUtils.isDigitsOnly(ksChannel)) {
                        StringUtils.aid = ksChannel;
                    }
                }
            }
            // Same rule for GDT; no class probe is made here, and GdtChannelUtils is called
            // directly.
            if (TextUtils.equals("GDT", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid)
                    && config.isGDTAppid() && config.isGDTAppname()) {
                String gdtChannel = GdtChannelUtils.getChannel(application);
                Log.e("xysdk", "gdtchannelSDK channel = " + gdtChannel);
                if (!TextUtils.isEmpty(gdtChannel) && TextUtils.isDigitsOnly(gdtChannel)) {
                    StringUtils.aid = gdtChannel;
                }
            }
            // UC reporting is both initialised and started here, unlike Baidu, whose start happens
            // later in initSdk.
            if (config.isUCAppid() && config.isUCAppname()) {
                UcReporter.init(application, config.ucappid, config.ucappname);
                UcReporter.start();
            }
            // baiduappid is parsed with Long.parseLong outside any try, so a non-numeric id throws
            // NumberFormatException out of init.
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                LogUtils.debug("上报百度 init");
                BaiduReporter.init(application, Long.parseLong(config.baiduappid), config.baiduappname);
            }
            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                LogUtils.debug("上报百度凤巢 init");
                BaiduReporter.init(application, Long.parseLong(config.baidusosoappid), config.baidusosoappname);
            }
        }
    }

    /**
     * If any lookup throws NameNotFoundException, the lookups after it are skipped. For example, a
     * failure in getVersionName leaves appid, aid and channelLock unchanged.
     */
    public static void init(Application application, String gameId, String gameType) {
        XYSdkPresenter.gameId = gameId;
        XYSdkPresenter.gameType = gameType;

        // 初始化 appid aid
        try {
            StringUtils.appVersionName = DeviceUtils.getVersionName(application);
            StringUtils.appid = AppInfoUtil.getAppId(application);
            StringUtils.aid = AppInfoUtil.getAid(application);
            StringUtils.channelLock = AppInfoUtil.getChannelLock(application);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored OAID is used first. Only when it is empty and the device runs API 28 or higher is
     * OaidUtil asked; its callback stores and saves the value later, so StringUtils.oaid can stay
     * empty for now.
     */
    public static void initOaid(final Activity activity) {
        try {
            StringUtils.oaid = OaidStore.get(activity.getApplicationContext());
            LogUtils.debug("======oaid" + StringUtils.oaid);
            if (TextUtils.isEmpty(StringUtils.oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                OaidUtil.getOaid(activity, new OaidUtil.OaidCallback() {
                    @Override
                    public void onOaid(String oaid) {
                        StringUtils.oaid = oaid;
                        LogUtils.debug("===oaid" + oaid);
                        OaidStore.save(activity, oaid);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startConfigLoad(final Application application) {
        fetchRemoteConfig(application);
    }

    /**
     * Count of 1, counted down in fetchRemoteConfig's finally. A CountDownLatch cannot be reset,
     * so later awaits return at once and later countDowns have no effect.
     */
    public static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Runs only when StringUtils.isCheckSimulator is set; the result is kept as "1" or "0" in
     * isSimulatorid, which the config request sends as is_simulator.
     */
    public static void detectSimulator(Context context) {
        if (!StringUtils.isCheckSimulator) {
            return;
        }
        try {
            StringUtils.isSimulator = SimulatorDetector.getInstance().isSimulator(context, 0);
            StringUtils.isSimulatorid = StringUtils.isSimulator ? "1" : "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On API 23 and above this opens the system overlay-permission screen for this package with
     * REQUEST_ALERT_WINDOW_PERMISSION. Any exception falls back to a toast asking the user to
     * enable the floating-window permission by hand.
     */
    public static void requestAlertWindowPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StringUtils.getFloatBallPermsion(activity);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Destroying first means repeated calls leave one floating item, not several.
     */
    public static void getFloatBall(Activity activity) {
        XYFloatingItems.destroy();
        XYFloatingItems.create(activity);
        XYFloatingItems.display();
    }

    /**
     * Only the "meizu" manufacturer is handled. On API 23+ without overlay permission it shows the
     * toast and opens the overlay settings with request code 400; every other manufacturer does
     * nothing.
     */
    public static void getFloatBallPermsion(Activity activity) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "meizu"://魅族
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean cannotDrawOverlays = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity);
                    if (cannotDrawOverlays) {
                        Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
                        try {
                            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName())), 400);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public static boolean hasPermissionOnActivityResult(Context context) {
        return FloatPermissionUtils.hasPermission(context);
    }

    public static void showUserAgreementPrivac(Activity activity) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        // The "code" extra is always "1" from this entry point.
        activity.startActivity(new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));

    }

    /**
     * Both the success and the failure callback continue to initSdk by way of
     * onImeiPermissionDone.
     */
    public static void requestImeiPermission(final Activity activity) {
        if (!isRequestImeiPermission) {
            initSdk(activity);
            return;
        }

        PermissionHelper.getInstance().request(activity, Manifest.permission.READ_PHONE_STATE, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE,
                new AccountQueryCallback() {
                    @Override
                    public void onSuccess(String jsonString) {
                        onImeiPermissionDone(activity);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        onImeiPermissionDone(activity);
                    }
                });
    }

    /**
     * Every path ends in requestImeiPermission except a declared but not yet granted permission,
     * which opens XYLoginCenter's permission activity first.
     */
    public static void checkImeiPermission(Activity activity) {
        if (!isRequestImeiPermission) {
            requestImeiPermission(activity);
            return;
        }

        PermissionTracker tracker = PermissionTracker.getInstance();
        if (!tracker.isDeclared(activity)) {
            requestImeiPermission(activity);//未在权限清单中
            return;
        }
        boolean isGrant = PermissionHelper.getInstance().isGranted(activity, Manifest.permission.READ_PHONE_STATE);
        if (isGrant) {
            requestImeiPermission(activity);
        } else {
            XYLoginCenter.instance().getPesmisonActivity(activity);
        }

    }

    public static void logout(final Activity activity) {
        // XYLoginCenter.logout is posted to the UI thread, so callers may invoke this from any
        // thread.
        activity.runOnUiThread(() -> {
            XYLoginCenter.instance().logout(activity);
        });
    }

    /**
     * Login must wait for XYLoginCenter's latch, so LoginWaiter blocks on a new thread instead of
     * the caller's, then posts the actual login to the UI thread.
     */
    public static void login(final Activity activity, final XYLoginCallback callback) {
        new Thread(new LoginWaiter(activity, callback)).start();
    }

    public static void exit(final Activity activity, XYExitCallback callback) {
        DeviceUtils.exit(activity, callback);
    }

    /**
     * When agreementSet is "2" and the stored agreement state is 0, only the user agreement is
     * shown and this returns. Every other case goes to showNotice.
     */
    public static void showUserArengt(Activity gameActivity, String netUrl) {
        if (settings != null && settings.agreementSet != null && settings.agreementSet.equals("2")) {
            int agreementState = PreferenceUtils.getUserAgreem(gameActivity);
            if (agreementState == 0) {
                XYLoginCenter.instance().userAgreement(gameActivity, netUrl);
                return;
            }
        }
        showNotice(gameActivity);
    }

    /**
     * Builds a query string from StringUtils and package data, a null value being appended as the
     * text "null". It fetches the encrypted config synchronously, decrypts result.o with result.t
     * and parses it into config. When GDT ids are present, a second request fetches package_id.
     */
    public static void fetchRemoteConfig(Application application) {
        StringBuilder params = new StringBuilder();
        try {
            params.append("&bd_vid=" + StringUtils.bdVid);
            params.append("&design_id=" + StringUtils.desginId);
            params.append("&aid=" + StringUtils.aid);
            params.append("&appid=" + StringUtils.appid);
            params.append("&version=14.02");
            params.append("&package=" + AntiAddictionHelper.getPackageName(application));
            params.append("&packageVersion=" + AntiAddictionHelper.getPackageVersion(application));
            params.append("&gameid=" + gameId);
            params.append("&etype=android");

            params.append("&oaid=" + StringUtils.oaid);
            params.append("&total_memory=" + StringUtils.total_memory);
            params.append("&run_memory=" + StringUtils.run_memory);
            params.append("&is_simulator=" + StringUtils.isSimulatorid);
            params.append("&xattach=" + StringUtils.xattach);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The query parameters are folded into the endpoint URL through
            // StringUtils.AESencryption before the blocking loopGet call.
            String configUrl = StringUtils.AESencryption(params.toString(), "https://www.sdkhost.example/sdkv3/sdkinit/sdkConfig");
            Response response = Soul.loopGet(configUrl).execute();
            JSONObject json = new JSONObject(response.body().string());
            json = json.optJSONObject("result");

            Gson gson = new Gson();
            String data = json.optString("o");
            data = StringUtils.AESdecrypt(data, json.optString("t"));

            LogUtils.info("config info:" + data);
            // A parse that yields null makes the next line throw; the outer catch handles it and
            // config stays null.
            config = gson.fromJson(data, XY2Config.class);

            if (config.isGDTAppid() && config.isGDTAppname()) {
                String packageId = "";
                String packageIdData = "";
                // A failed package-id request only leaves packageId as "", and setGDT is still
                // called with the GDT id and name.
                try {
                    String packageIdUrl = StringUtils.AESencryption(params.toString(), "https://www.sdkhost.example/sdkv3/sdkinit/getQudaoPackageId");
                    Response packageIdResponse = Soul.loopGet(packageIdUrl).execute();
                    JSONObject packageIdJson = new JSONObject(packageIdResponse.body().string());
                    packageIdJson = packageIdJson.optJSONObject("result");
                    packageIdData = packageIdJson.optString("o");
                    packageIdData = StringUtils.AESdecrypt(packageIdData, packageIdJson.optString("t"));
                    packageIdJson = new JSONObject(packageIdData);
                    packageId = packageIdJson.optString("package_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                XYPayCenter.instance().setGDT(config.gdtappid, config.gdtappname, packageId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so init's wait on initLatch always ends, even when the request or
            // parsing throws.
            initLatch.countDown();
        }
    }

    public static void checkUpdate(final Activity activity) {
        // A new DownloadTask2 is created for every call and uses the gameId and gameType stored by
        // init.
        DownloadTask2 manager = new DownloadTask2(activity, false);
        manager.checkUpdate(gameId, gameType);
    }


    public static void helpService(Activity activity) {
        Log.e("XYSDK", "helpService");
        activity.startActivity(new Intent(activity, XYServiceActivity.class));
    }

    public static void setSubQdLevel(boolean isOpen, int level) {
        subQdEnabled = isOpen;
        subQdLevel = level;
    }

    /**
     * Starts a settings load when none is stored. The result is stored later from the request
     * callback, so this call may still return null.
     */
    public static XY2Settings getSettings(Context context) {
        if (settings == null) {
            sdkSettingsLoaded = false;
            loadSdkSettings(context);
        }

        return settings;
    }

    public static XY2Settings currentSettings() {
        return settings;
    }

    public static void setSettings(XY2Settings settings) {
        XYSdkPresenter.settings = settings;
    }

    /**
     * True only when XYPayCenter has both a non-empty gdt id and a non-empty secret.
     */
    public static boolean isGDT() {
        return !TextUtils.isEmpty(XYPayCenter.instance().gdtId) && !TextUtils.isEmpty(XYPayCenter.instance().gdtSec);
    }

    /**
     * The level is sent to XYLoginCenter before parsing, so a bad level is still reported there.
     * It goes to Toutiao only when subQd is on and the parsed level reaches subQdLevel. For
     * example, "30" with level 25 is reported; "abc" throws, is caught and is skipped.
     */
    public static void updateRoleGrade(Activity activity, String roleId, String level) {
        String userId;
        final XYUserInfo user = XYLoginCenter.instance().getLoggedUser();
        // Without a logged-in user the id sent is "", unlike playLog and createRole, which fall
        // back to roleId.
        userId = user != null ? user.id : "";
        XYLoginCenter.instance().updateLevel(activity, userId, roleId, level);
        try {
            double levelValue = Double.parseDouble(level);
            if (subQdEnabled && levelValue >= subQdLevel) {
                Log.e("xysdk", userId + "   updateRoleGrade  = " + level);
                ToutiaoReporter.reportLevel(activity, userId, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playLog(Activity activity, String roleId, String roleName, String roleLevel, String rolePay, String roleVip) {
        String userId;
        final XYUserInfo user = XYLoginCenter.instance().getLoggedUser();
        // With no logged-in user, roleId stands in as the user id.
        userId = user != null ? user.id : roleId;
        XYLoginCenter.instance().reportPlayLog(activity, userId, gameId, roleName, roleLevel, rolePay, roleVip);
    }

    public static void createRole(Activity activity, String roleId, String roleName, String roleLevel, String rolePay, String roleVip) {
        String userId;
        final XYUserInfo user = XYLoginCenter.instance().getLoggedUser();
        // Same fallback to roleId as playLog.
        userId = user != null ? user.id : roleId;
        XYLoginCenter.instance().createRole(activity, userId, gameId, roleName, roleLevel, rolePay);
    }


    public static void setUpdateCallBack(XYUpdateCallback xyUpdateCallback) {
        XYPayCenter.instance().xyUpdateCallback = xyUpdateCallback;
    }

    /**
     * Hides the float ball on pause; onResume shows it again.
     */
    public static void onPause(Activity gameActivity) {
        Log.e("xysdk", "onPause");
        KuaishouReporter.onPause(gameActivity);
        XYLoginCenter.hideFloatball(gameActivity);
        //上报头条的离开
        ToutiaoReporter.onPause(gameActivity);
    }
    /**
     * The order matters here. gameActivity must be set before the shake listener runs.
     * checkImeiPermission starts the chain that ends in initSdk. The "activity_control" receiver
     * is stored under this activity's toString() so onDestroy can find it.
     */
    public static void onCreate(Activity gameActivity) {
        Log.e("xysdk", "onCreate");
        // Bugly上报
        if (crashReportEnabled) {
            CrashReport.initCrashReport(gameActivity, "YOUR_BUGLY_APP_ID", false);
            CrashReport.setAppChannel(gameActivity, StringUtils.appid + "-" + StringUtils.aid);
            CrashReport.setAppPackage(gameActivity, gameActivity.getPackageName());
            CrashReport.setAppVersion(gameActivity, "" + DeviceUtils.getVersionCode(gameActivity));
        }
        AppInfoUtil.init(gameActivity);

        initOaid(gameActivity);

        Soul.getUserAgent(gameActivity.getApplication());
        StringUtils.gameActivity = gameActivity;

        checkImeiPermission(gameActivity);

        AutoLoginHelper.instance().attach(gameActivity);

        ActivityControlReceiver activityControlReceiver = new ActivityControlReceiver(gameActivity);
        gameActivity.registerReceiver(activityControlReceiver, new IntentFilter("activity_control"));
        receivers.put(gameActivity.toString(), activityControlReceiver);
    }
    /**
     * The offline report reads userInfo once getUser() is non-null. The receiver lookup uses the
     * same toString() key as onCreate, and a failing unregister is caught.
     */
    public static void onDestroy(Activity gameActivity) {
        LogUtils.debug("===onDestroy");
        if (XYLoginCenter.getUser() != null){
            StringUtils.gameonlineout(gameActivity, "0", userInfo.id, userInfo.token, true);
        }


        // A cancelled Timer cannot be reused, which is why startPluginCheckTimer() always creates a new one.
        if (pluginCheckTimer != null) {
            pluginCheckTimer.cancel();
        }
        ToastUtils.cancel(gameActivity);

        try {
            String name = gameActivity.toString();
            gameActivity.unregisterReceiver(receivers.get(name));
            receivers.remove(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance().onDestroy(gameActivity);
    }

    /**
     * Fetches the encrypted verify-code images; the decrypted JSON is parsed into XY2Pics.
     */
    public static void getVerifyCodeImages(Context context) {
        String verifyCodeImageUrl = StringUtils.AESencryption(context, new StringBuilder(), "https://www.sdkhost.example/sdkv3/sdkinit/getVerifyCodeImages");
        Soul.loopGet(verifyCodeImageUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>
                (new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> body = response.body();

                final boolean success = response.body().isSuccess();
                // The images are stored only on success. A parse failure leaves the previous
                // verifyCodeImages value in place.
                if (success) {
                    EncryptedPayload payload = body.result;
                    // payload.data is decrypted with payload.key, the same scheme used for
                    // settings.
                    String data = StringUtils.AESdecrypt(payload.data, payload.key);
                    try {
                        XYSdkPresenter.verifyCodeImages = new Gson().fromJson(data, XY2Pics.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Skips the splash activity. On API 23+ real devices it re-registers the accelerometer
     * listener at SENSOR_DELAY_UI and sets isHadShake; on simulators or older versions it sets
     * isHadShake false and registers nothing.
     */
    public static void onStart(final Activity activity) {
        Log.e("xysdk", "onStart 1");

        if (activity instanceof XYSplashActivty) {
            LogUtils.debug("onStart  activity instanceof XYSplashActivty");
            return;
        }

        Log.e("xysdk", "onStart  activity.isDestroyed " + activity.isDestroyed() + "||isHadShake:" + StringUtils.isHadShake);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StringUtils.isSimulator) {
            StringUtils.isHadShake = true;
            // The old listener is removed only when both manager and sensor exist. Without this,
            // each onStart would add another registration.
            if ((sensorManager != null) && (sensor != null)) {
                sensorManager.unregisterListener(sensorListener);
                sensorManager = null;
                sensor = null;
            }

            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                }

            }
            Log.e("xysdk", "onStart  end");
        } else {
            StringUtils.isHadShake = false;
        }

    }

    /**
     * Records the start time, cancels any earlier timer and starts a new daemon timer. The task
     * first runs after 100 ms and then every 60 000 ms, reading userInfo each time so a later
     * login is picked up.
     */
    public static void startPluginCheckTimer(final Context context) {
        StringUtils.startTime = StringUtils.currentSeconds();
        if (pluginCheckTimer != null) {
            pluginCheckTimer.cancel();
        }
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        pluginCheckTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                String userID = "";
                XYUserInfo user = userInfo;
                if (user != null) {
                    userID = user.id;
                }
                XYLoginCenter.instance().detectOffendingPlugins(context,userID);
            }
        };
        // 定时器执行 延迟100毫秒执行
        // 间隔60 * 1000 毫秒执行一次
        pluginCheckTimer.schedule(task, 100, 60 * 1000);
    }

    /**
     * The phone-state request code triggers initSdk. Baidu receives the result once for each of
     * its two configured variants.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.debug("onRequestPermissionsResult");
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {

            initSdk(activity);

        }
        if(config != null){
            //百度上报
            if(config.isBaiduAppid() && config.isBaiduAppname()){
                LogUtils.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            //百度凤巢上报
            if(config.isBaidusosoAppid() && config.isBaidusosoAppname()){
                LogUtils.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static void startAutoLogin(Activity activity) {
        autoLogin(activity);
    }

    /**
     * "0" and "2" skip auto-login, "1" starts it, and any other value does nothing. settings must
     * already be stored, which holds when loadSdkSettings calls this.
     */
    public static void autoLogin(Activity activity) {
        if (settings.autologin.equals("0")) {
            //不快速登录
            AutoLoginHelper.instance().skip();
        } else if (settings.autologin.equals("1")) {
            //断点快速登录
            AutoLoginHelper.instance().start(activity);
        } else if (settings.autologin.equals("2")) {
            //重新登录
            AutoLoginHelper.instance().skip();
        }
    }


    /**
     * Shows the float ball that onPause hid, and passes resume to the Kuaishou, GDT (only when
     * isGDT) and Toutiao reporters.
     */
    public static void onResume(final Activity gameActivity) {
        //上报快手的onResume
        KuaishouReporter.onResume(gameActivity);
        Log.e("xysdk", "onResume");
        XYLoginCenter.showFloatball(gameActivity);

        if (isGDT()) {
            GdtReporter.onResume(gameActivity);
        }
        //上报头条的重新进入
        ToutiaoReporter.onResume(gameActivity);
    }

    /**
     * Synchronized on the class so noticeShown is read and written atomically. With notice_show
     * "1", the first call opens the notice and sets noticeShown; the next call clears it and logs
     * in if isUserAgreem is set. Without a notice, that login happens on the first call.
     */
    public static void showNotice(Activity activity) {
        synchronized (XYSdkPresenter.class) {
            if (noticeShown) {
                if (StringUtils.isUserAgreem) {
                    XYLoginCenter.instance().isStartLoging = true;
                    XYLoginCenter.instance().login(activity, null);
                    StringUtils.isUserAgreem = false;
                }
                noticeShown = false;
                return;
            }
            if (settings != null && settings.notice_show != null && settings.notice_show.equals("1")) {
                // show notice;
                XYLoginCenter.instance().getNotice(activity, false);
                noticeShown = true;
            } else {
                if (StringUtils.isUserAgreem) {
                    XYLoginCenter.instance().isStartLoging = true;
                    XYLoginCenter.instance().login(activity, null);
                    StringUtils.isUserAgreem = false;
                }
            }
        }
    }

    /**
     * The callback is stored before stage "2" runs, because handleStage reads it from the static
     * field.
     */
    public static void showUserAgrement(Activity activity, XY2UserAgreementCallback callback) {
        userAgreementCallback = callback;
        Log.e("XYSDK", "showUserAgrement");
        handleStage(activity, "2");
    }

    /**
     * Used by the reconnect button so a retry runs the same stage again.
     */
    public static void runStage(Activity activity, String stage) {
        handleStage(activity, stage);
    }

    //获取 settings 之后再执行一些操作
    public static void handleStage(final Activity activity, final String stage) {
        if (!StringUtils.isNetworkConnected(activity)) {
            // 网络中断的时候需要弹窗提示
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            // On "liuyan" channel large screens the dialog window is sized to 450 × 370 dp after
            // show().
            if (ChannelConfig.channelName.contains("liuyan")) {
                boolean isLargeScreen = DeviceUtils.isLargeScreen(activity);
                if (isLargeScreen) {
                    dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450), DensityUtils.dp2px(activity, 370)); //设置宽高
                }
            }
            dialog.setCancelable(false);
            dialog.setContentView(ResourceUtils.getId(activity, "layout", "xyyou_dialog_select"));
            RelativeLayout backgroundLayout = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "rl_dialog_back"));
            RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_lly_content_dialog"));
            TextView contentText = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_content_dialog"));
            TextView exitButton = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_ok_dialog"));
            TextView reconnectButton = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_cancel_dialog"));
            exitButton.setText("退出");
            reconnectButton.setText("重连");

            String localImage;
            // The background image is empty only for "liuyan" on small screens; large "liuyan"
            // screens also use the fixed 450 × 370 size below.
            if (ChannelConfig.channelName.contains("liuyan") && !DeviceUtils.isLargeScreen(activity)) {
                localImage = "";
            } else {
                localImage = "xyyou2_bigdialogbackground.png";
            }

            if (ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isLargeScreen(activity)) {
                ViewStyleUtils.setBackgroundImage(activity, backgroundLayout, 450, 370, localImage);
                contentLayout.setBackground(ViewStyleUtils.createBackground(activity, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight,
                        XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(activity, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, localImage);
                contentLayout.setBackground(ViewStyleUtils.createBackground(activity, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight,
                        XYTheme.backgroundColor, XYTheme.UIRadius));
            }

            LogUtils.debug("======checkNet XYTheme.bigdialogbackgroundColorWidth:" + XYTheme.bigdialogbackgroundColorWidth +
                    "XYTheme.bigdialogbackgroundColorHeight:" + XYTheme.bigdialogbackgroundColorHeight);

            ViewStyleUtils.setTextStyle(reconnectButton, XYTheme.buttonSize, XYTheme.buttonColor);
            reconnectButton.setBackground(ViewStyleUtils.createBackground(activity, reconnectButton, 0, 0,
                    XYTheme.mainColor, XYTheme.UIRadius));
            exitButton.setBackground(ViewStyleUtils.createBorderBackground(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(exitButton, XYTheme.buttonSize, XYTheme.mainColor);

            contentText.setText("网络断开，请打开网络");
            ViewStyleUtils.setTextStyle(contentText, XYTheme.loginTipSize, XYTheme.primaryColor);

            //重连
            reconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    runStage(activity, stage);
                }
            });
            //退出
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                    System.exit(0);

                }
            });

        } else {
            // Settings and images are requested here. A config still null after the launch fetch
            // is retried on a new thread, since that fetch blocks.
            if (stage.equals("1")) {//登录初始化配置接口获取
                loadSdkSettings(activity);
                getVerifyCodeImages(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (config == null) {
                            startConfigLoad(activity.getApplication());
                        }
                    }
                }).start();
            } else if (stage.equals("2")) {//用户协议弹窗
                StringUtils.showUserAgrement(activity, userAgreementCallback);
            }
        }
    }

    /**
     * Runs at most once per success: sdkSettingsLoaded is set only on a successful response, so
     * failures allow a retry. context must be an Activity, because it is cast below.
     */
    public static void loadSdkSettings(final Context context) {
        if (sdkSettingsLoaded) {
            return;
        }

        String url = StringUtils.AESencryption(context, new StringBuilder(), "https://www.sdkhost.example/sdkv3/sdkinit/sdkSettings");
        LogUtils.debug("sdkSettings = " + url);

        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>
                (new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> body = response.body();
                final boolean success = response.body().isSuccess();
                if (success) {
                    // Set before decrypting and parsing, so an exception there still leaves the
                    // flag true.
                    sdkSettingsLoaded = true;
                    EncryptedPayload payload = body.result;
                    String result = StringUtils.AESdecrypt(payload.data, payload.key);
                    LogUtils.debug("sdkSettings 1: " + result);
                    Gson gson = new Gson();
                    storeSettings(gson.fromJson(result, XY2Settings.class));

                    // The server theme is applied only when XYLoginCenter has not already applied
                    // an XY theme.
                    if (!XYLoginCenter.instance().isXYTheme) {
                        XYLoginCenter.instance().applyTheme(context, currentSettings().XYTheme);
                    }
                    // Shumei risk control needs status "1". Organization and key come from
                    // risk_control_ext; the app id is looked up in risk_control_app_ext by gameId.
                    // For example, {"g1":"abc"} with gameId g1 gives "abc", and a missing key
                    // leaves "default".
                    if (currentSettings() != null && TextUtils.equals("1", currentSettings().risk_control_status)
                            && TextUtils.equals("shumei", currentSettings().risk_control_plat)) {
                        String organization = "";
                        String orgkey = "";
                        try {
                            organization = new JSONObject(currentSettings().risk_control_ext).optString("orgnization");
                            orgkey = new JSONObject(currentSettings().risk_control_ext).optString("android_public_key");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String gameAppId = "default";
                        try {
                            gameAppId = new JSONObject(currentSettings().risk_control_app_ext).getString(gameId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RiskControl.getInstance().init(context, organization, gameAppId, orgkey);
                    }
                    // Popup triggers are set before auto-login starts; the cast requires context
                    // to be an Activity.
                    initShowWindow();
                    startAutoLogin((Activity) context);
                    try {
                        // Only a non-empty stored agreement version that differs from the server's
                        // marks the agreement as new; an empty stored version does not.
                        if (currentSettings() != null && settings.agreementSet != null && !settings.agreementSet.equals("0") && !TextUtils.isEmpty(PreferenceUtils.getAgreementVersion(context)) && settings.agreementVersion != null) {
                            if (!PreferenceUtils.getAgreementVersion(context).equals(settings.agreementVersion)) {
                                StringUtils.isNewUserAgreem = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a failed response, the default "xy3default" theme is applied and
                    // auto-login is skipped, the same fallback onError uses.
                    if (!XYLoginCenter.instance().isXYTheme) {
                        XYLoginCenter.instance().applyTheme(context, "xy3default");
                    }
                    AutoLoginHelper.instance().skip();
                }
                // Runs after both success and failure, and onError repeats it, so XYPayCenter is
                // set up whatever the settings request returns.
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }

            @Override
            public void onError(com.ys.soul.model.Response<XYCommonResp<EncryptedPayload>> response) {
                super.onError(response);
                AutoLoginHelper.instance().skip();
                if (!XYLoginCenter.instance().isXYTheme) {

                    XYLoginCenter.instance().applyTheme(context, "xy3default");
                }
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }
        });
    }

    /**
     * Needs public_show "1" and a non-empty trigger list. "1", "2" and "3" turn on the pay, login
     * and float-ball popups; other values are ignored, and flags already true are not cleared
     * here.
     */
    public static void initShowWindow() {
        if (settings.trigger != null && settings.public_show.equals("1") && settings.trigger.size() > 0) {
            for (int i = 0; i < settings.trigger.size(); i++) {
                switch (settings.trigger.get(i)) {
                    case "1"://充值
                        StringUtils.isPayShowWindow = true;
                        break;
                    case "2"://登录
                        StringUtils.isLoginShowWindow = true;
                        break;
                    case "3"://悬浮窗
                        StringUtils.isFloatBallShowWindow = true;
                        break;
                }
            }
        }
    }

    /**
     * isAccountCancel is true only for non-null settings with a non-empty cancel_account_url; null
     * settings clears it.
     */
    public static XY2Settings storeSettings(XY2Settings settings) {
        XYSdkPresenter.settings = settings;
        StringUtils.isAccountCancel = settings != null && !TextUtils.isEmpty(settings.cancel_account_url);
        return settings;
    }

    public static void recharge(final Activity activity, XYPayCallback callback, String roleid, String productName, String amount, String goodsDesc, String productId, String roleVip, String rolelevel, String orderId, String rolename, String serverName, String gameArea, String notifyUrl, String extendInfo) {
        // Arguments are reordered into XYPayCenter.pay's order, and the stored gameId is added.
        XYPayCenter.instance().pay(activity, callback, roleid, rolelevel, rolename, amount, orderId, productId, productName, gameArea, gameId, notifyUrl, extendInfo);

    }


    /**
     * Returns msg unchanged; the lifecycle callbacks call it with "0" and "1" and discard the
     * result.
     */
    public static String echo(String msg) {
        return msg;
    }


}
