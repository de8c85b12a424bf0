/*
 * Drives the activity's loading and update screen. It finds its views by resource name and shows
 * the splash, logo, spinner, download progress, update and restart prompts and error box; button
 * presses become messages for LoadController. bindViews must run first, because nearly every other
 * method dereferences the view fields it fills. Progress from several tasks, each identified by an
 * integer code, is serialised through pendingCodes and currentCode so that only one task's
 * progress is drawn at a time. An error's button calls handleLoadFailure, which resets that state
 * and re-runs the loading step named by AppConfig.loadError.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class UpdateUiController {
    /**
     * Created on the first getInstance call. Views and context are bound later by bindViews, so a
     * fresh instance has only null view fields.
     */
    public static UpdateUiController instance = null;
    public static UpdateUiController getInstance() {
        if (instance == null) {
            instance = new UpdateUiController();
        }
        return instance;
    }

    public TextView downProgressLabel;
    public TextView downDescLabel;
    public ProgressBar downProgressBar;
    public ImageView loadingRotate;
    public RelativeLayout updateTipWnd;
    public RelativeLayout firstActivityWnd;
    public ImageView logoView;
    public RelativeLayout errorTipWnd;
    public RelativeLayout updateLoadingWnd;
    public RelativeLayout restartTipWnd;
    public Button btnRestart;
    public Button btnRestartLater;
    public TextView errorTipCode;
    public TextView errorTipDesc;
    public Button errorTipBtn;
    public TextView updateDesc;
    public Button btnUpdate;

    public Context context;
    public Handler handler;
    public Activity activity;

    /**
     * Codes of unfinished progress tasks in arrival order; the head becomes current when the
     * current task reaches 100.
     */
    public List<Integer> pendingCodes = new LinkedList<>();
    /**
     * Code whose progress is on screen. -1 means none, and the 0 set by resetState is also treated
     * as none because show tests currentCode <= 0.
     */
    public Integer currentCode = -1;

    /**
     * Result of getErrorAction for the error on screen; it decides what the error button does.
     */
    public int errorAction;

    /**
     * Clears the progress display and the task queue, as handleLoadFailure does before a retry.
     * setProgress also brings up the loading window. setDownDesc ignores the empty description, so
     * the description label keeps its last text.
     */
    public void resetState()
    {
        setProgress(0, "");

        pendingCodes.clear();
        currentCode = null;
        currentCode = 0;
    }

    /**
     * Unlike hideAllWindows, this also shrinks the logo to zero size and leaves the error window
     * as it is.
     */
    public void resetWindows()
    {
        logoView.setScaleX(0);
        logoView.setScaleY(0);

        firstActivityWnd.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.INVISIBLE);
        updateLoadingWnd.setVisibility(View.INVISIBLE);
        loadingRotate.setVisibility(View.INVISIBLE);
        restartTipWnd.setVisibility(View.INVISIBLE);
    }

    public void hideAllWindows()
    {
        firstActivityWnd.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.INVISIBLE);
        updateLoadingWnd.setVisibility(View.INVISIBLE);
        loadingRotate.setVisibility(View.INVISIBLE);
        restartTipWnd.setVisibility(View.INVISIBLE);
        errorTipWnd.setVisibility(View.INVISIBLE);
    }

    /**
     * Must be called with an Activity whose layout is already set, since the context is cast to
     * Activity and views are looked up by id names through ResourceUtil. The handler receives
     * message 12 from playLogoAnimation. The restart button kills this process, and the
     * restart-later and update buttons send 18 and 27 to LoadController. All windows start hidden.
     */
    public void bindViews(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;

        activity = (Activity) context;

        logoView = activity.findViewById(ResourceUtil.getIdentifier(context, "logo", ResourceUtil.ResType.id));
        firstActivityWnd = activity.findViewById(ResourceUtil.getIdentifier(context, "FirstActivityWnd", ResourceUtil.ResType.id));

        updateLoadingWnd = activity.findViewById(ResourceUtil.getIdentifier(context, "updateloadingWnd", ResourceUtil.ResType.id));
        downProgressBar = activity.findViewById(ResourceUtil.getIdentifier(context, "downProgressBar", ResourceUtil.ResType.id));
        downProgressLabel = activity.findViewById(ResourceUtil.getIdentifier(context, "downProgressLabel", ResourceUtil.ResType.id));
        downDescLabel = activity.findViewById(ResourceUtil.getIdentifier(context, "downDescLabel", ResourceUtil.ResType.id));

        loadingRotate = activity.findViewById(ResourceUtil.getIdentifier(context, "loading_rotate", ResourceUtil.ResType.id));

        updateTipWnd = activity.findViewById(ResourceUtil.getIdentifier(context, "updateTipWnd", ResourceUtil.ResType.id));

        restartTipWnd = activity.findViewById(ResourceUtil.getIdentifier(context, "restartTipWnd", ResourceUtil.ResType.id));

        btnRestart = activity.findViewById(ResourceUtil.getIdentifier(context, "btnrestart", ResourceUtil.ResType.id));
        btnRestartLater = activity.findViewById(ResourceUtil.getIdentifier(context, "btnrestartlater", ResourceUtil.ResType.id));

        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Process.killProcess(Process.myPid());
            }
        });

        btnRestartLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadController.getInstance().sendWhat(18);
            }
        });

        updateDesc = activity.findViewById(ResourceUtil.getIdentifier(context, "updateDesc", ResourceUtil.ResType.id));

        errorTipWnd = activity.findViewById(ResourceUtil.getIdentifier(context, "errorTipWnd", ResourceUtil.ResType.id));
        errorTipCode = activity.findViewById(ResourceUtil.getIdentifier(context, "errorTip_code", ResourceUtil.ResType.id));
        errorTipDesc = activity.findViewById(ResourceUtil.getIdentifier(context, "errorTip_desc", ResourceUtil.ResType.id));
        errorTipBtn = activity.findViewById(ResourceUtil.getIdentifier(context, "errorTip_btn", ResourceUtil.ResType.id));

        btnUpdate = activity.findViewById(ResourceUtil.getIdentifier(context, "btnupdate", ResourceUtil.ResType.id));

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadController.getInstance().sendWhat(27);
            }
        });

        hideAllWindows();
    }

    /**
     * Does nothing when the config turns the spinner off or while LoadingStatus.activeCount is
     * above zero. Otherwise the spinner turns once per second at even speed, without end, until
     * hideLoadingIcon clears it.
     */
    public void startLoadingAnimation()
    {
        if(!AppConfig.showLoadingRotate)
            return;

        if (LoadingStatus.activeCount > 0)
            return;

        loadingRotate.setVisibility(View.VISIBLE);
        // Pivots relative to the view itself, so the image spins about its own centre.
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatMode(Animation.RESTART);
        //整个周期的时长
        rotate.setDuration(1000);
        //设置重复次数 -1表示无限重复
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(true);
        loadingRotate.startAnimation(rotate);
    }

    /**
     * Fades the logo in over 3 seconds and sends message 12 to the bound handler one second after
     * the fade ends; with the logo turned off, 12 is sent at once. The local Handler binds to the
     * calling thread's Looper, so this must run on a thread that has one, normally the main
     * thread.
     */
    public void playLogoAnimation()
    {
        if(AppConfig.showLogo) {
            logoView.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(alpha);
            animation.setDuration(3000);//设置动画持续时间
            logoView.startAnimation(animation);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateUiController.this.handler.sendEmptyMessage(12);
                }
            }, 4000);
        }
        else
        {
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * Shows a modal notice that the config file is missing; confirming exits the process. Both
     * strings are looked up by name, and any exception while building or showing the dialog is
     * caught and dropped, in which case nothing appears.
     */
    public void showConfigMissingDialog()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(context.getResources().getIdentifier("config_file_no_exit", "string", context.getPackageName())));
            builder.setPositiveButton(context.getString(context.getResources().getIdentifier("confirm", "string", context.getPackageName())),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
        catch (Exception e)
        {}
    }

    /**
     * Returns early with a log when bindViews has not run. Otherwise it hides the spinner and pops
     * the update prompt in from its centre over 300 ms.
     */
    public void showDllUpdateTip(float size)
    {
        Logger.info("提示dll更新");

        if(loadingRotate == null)
        {
            Log.e("Android", "界面未加载");
            return;
        }

        loadingRotate.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.VISIBLE);

        // Appends the size, with two decimals, to whatever the label already shows: text "Update"
        // and size 12.5 give "Update(12.50MB)". A second call would append a second size.
        updateDesc.setText(String.format("%s(%.2fMB)", updateDesc.getText(), size));

        ScaleAnimation scaleAnimation =new ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(scaleAnimation);
        animation.addAnimation(alpha);
        animation.setDuration(300);//设置动画持续时间
        updateTipWnd.startAnimation(animation);
    }

    /**
     * When mustRestart is true, the later button is hidden and the restart button is centred
     * horizontally, leaving restart as the only choice.
     */
    public void showRestartTip(boolean mustRestart)
    {
        if(restartTipWnd == null)
        {
            Log.e("Android", "界面未加载");
            return;
        }

        loadingRotate.setVisibility(View.INVISIBLE);
        restartTipWnd.setVisibility(View.VISIBLE);

        btnRestartLater.setVisibility(!mustRestart ? View.VISIBLE : View.INVISIBLE);
        if(mustRestart) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnRestart.getLayoutParams();
            // The rule is added to the existing params and never removed, so once centred the
            // button stays centred for later calls.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnRestart.setLayoutParams(params);
        }

        ScaleAnimation scaleAnimation =new ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(scaleAnimation);
        animation.addAnimation(alpha);
        animation.setDuration(300);//设置动画持续时间
        restartTipWnd.startAnimation(animation);
    }

    /**
     * Static entry point used by the error button's retry listener.
     */
    public static void onErrorRetry(UpdateUiController ui)
    {
        ui.handleLoadFailure();
    }

    /**
     * Returns 0 for every code, so showError always installs the retry listener rather than the
     * exit one.
     */
    public int getErrorAction(int code)
    {
        return 0;
    }

    /**
     * clearAnimation detaches the endless rotation started by startLoadingAnimation before the
     * view is hidden.
     */
    public void hideLoadingIcon()
    {
        loadingRotate.clearAnimation();
        loadingRotate.setVisibility(View.INVISIBLE);
    }

    /**
     * If the error window is already up, the new error is dropped. The first error therefore stays
     * on screen until handleLoadFailure hides it.
     */
    public void showError(int code, Object detail)
    {
        if(errorTipWnd.getVisibility() == View.VISIBLE)
            return;

        hideLoadingIcon();

        errorTipWnd.setVisibility(View.VISIBLE);
        if(detail == null)
        {
            errorTipDesc.setText(getError(code, null));
        }
        else
        {
            errorTipDesc.setText(getError(code, detail.toString()));
        }
        // The code line reads like "<error_code text> (7001)", using the localised error_code
        // string.
        errorTipCode.setText(String.format("%s (%d)", context.getResources().getString(StringResUtil.getStringId(context, "error_code")), code));

        // 判断错误应该应该采取的动作
        errorAction = getErrorAction(code);
        if(errorAction == 0) {
            errorTipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onErrorRetry(UpdateUiController.this);
                }
            });
        }
        else
            errorTipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(0);
                }
            });

        ScaleAnimation scaleAnimation =new ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(scaleAnimation);
        animation.addAnimation(alpha);
        animation.setDuration(300);//设置动画持续时间
        errorTipWnd.startAnimation(animation);
    }

    /**
     * Maps an error code to the text resource to show, starting from the generic error_tips
     * string. Codes not listed get the generic text, and their msg is dropped.
     */
    public String getError(int code, String msg)
    {
        int messageId = StringResUtil.getStringId(context, "error_tips");

        switch (code)
        {
            case 7001:
            {
                messageId = StringResUtil.getStringId(context, "NEWAPK_NONEXIST");
                break;
            }
            case 7002:
            {
                messageId = StringResUtil.getStringId(context, "NEWAPK_INVALID");
                break;
            }
            case 6002:
            case 4002:
            case 5002:
            case 6003:
            case 4003:
            case 5003:
            case 3002:
            case 3003:
            case 2001:
            {
                // 检查剩余存储空间
                Logger.debug("内存剩余：" + FileUtils.getAvailableSpace(context));
                // Storage-related codes use the low-space text when FileUtils.getAvailableSpace
                // reports less than 10, and the unknown I/O text otherwise. The space is read
                // twice, once for the log and once for this test.
                if (FileUtils.getAvailableSpace(context) < 10)
                {
                    // 空间不足
                    messageId = StringResUtil.getStringId(context, "LOW_MEMORY");
                }
                else {
                    messageId = StringResUtil.getStringId(context, "UNKNOWN_IO_ERROR");
                }

                break;
            }
            case 4004:
            case 5005:
            case 6004:
            case 3005:
            case 1003:
            {
                messageId = StringResUtil.getStringId(context, "COMMON_NET_ERROR");
                break;
            }
            // messageId is still "error_tips" here. These codes are the only ones that append msg
            // on a new line.
            case 3006:
            // Example: code 4005 with msg "timeout" gives the error_tips text, a newline, then
            // "timeout"; with a null msg it gives the error_tips text alone.
            case 4005:
            case 5006:
            case 6005:
            {
                // 通用提示并附带详细信息
                return context.getResources().getString(messageId) + (msg == null ? "" : "\n" + msg);
            }
            default:
                break;
        }

        return context.getResources().getString(messageId);
    }

    /**
     * Brings up the loading window before writing, so any progress update makes that window
     * visible.
     */
    public void setProgress(int value, String desc)
    {
        showLoadingWindow();
        setProgressValue(value);
        setDownDesc(desc);
    }

    /**
     * Values above 100 are ignored and leave the bar as it is. Any other value, including a
     * negative one, goes to both the bar and the percent label; for example, 42 shows "42%".
     */
    public void setProgressValue(int value)
    {
        if(value > 100)
            return;

        downProgressBar.setProgress(value);
        downProgressLabel.setText(value + "%");
    }

    /**
     * Null or empty descriptions are skipped, so callers can update the percentage without
     * clearing the text.
     */
    public void setDownDesc(String desc)
    {
        if(downDescLabel == null || desc == null || desc.isEmpty())
            return;

        downDescLabel.setText(desc);
    }
    /**
     * Multiplexes several tasks onto one progress bar. Trace from an empty queue with currentCode
     * -1: show(7, 30) queues 7, makes it current since nothing was, and shows 30%. show(9, 10)
     * only queues 9, and show(9, 50) is still not drawn. show(7, 100) shows 100%, removes 7 and
     * makes 9 current, so 9's next update is drawn.
     */
    public void show(int code, int value, String desc)
    {
        // A value of 100 is drawn for any code, even one that is neither current nor queued; only
        // a queued code changes the queue.
        if(value == 100)
        {
            // 已经完成的任务就移除
            setProgress(value, desc);
            if(pendingCodes.contains(code))
            {
                // Removed by value, so the finished code leaves the queue whatever its place in it.
                pendingCodes.remove(Integer.valueOf(code));
                if(pendingCodes.size() > 0)
                    currentCode = pendingCodes.get(0);
                else
                    currentCode = -1;
            }
        }
        else
        {
            // 是当前进度就更新
            if(currentCode == code)
            {
                setProgress(value, desc);
            }
            else
            {
                // 否则加入等待队列
                if(pendingCodes.contains(code) == false)
                {
                    pendingCodes.add(code);
                    if(currentCode <= 0)
                    {
                        currentCode = code;
                        setProgress(value, desc);
                    }
                }
            }
        }
    }

    /**
     * Switches windows only when the loading window is not yet visible, so repeated progress
     * updates don't keep hiding the spinner and update prompt or repeat the log line.
     */
    public void showLoadingWindow()
    {
        if(updateLoadingWnd.getVisibility() != View.VISIBLE)
        {
            Logger.info("显示加载界面");
            loadingRotate.setVisibility(View.INVISIBLE);
            updateTipWnd.setVisibility(View.INVISIBLE);
            updateLoadingWnd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the first screen with the logo hidden and starts the spinner if startLoadingAnimation
     * allows it.
     */
    public void showSplash()
    {
        logoView.setVisibility(View.INVISIBLE);
        firstActivityWnd.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    /**
     * Retry path behind the error button. It hides the error and resets VersionUtils. If
     * LoadController has a loader, it then prepares RetryHelper and calls resetState before
     * re-running the step that failed; with no loader it stops after the VersionUtils reset. Each
     * listed LoadError value maps to one updater from UpdaterRegistry, and any other value, null
     * included, ends the process.
     */
    public final void handleLoadFailure() {
        errorTipWnd.setVisibility(View.INVISIBLE);
        VersionUtils.reset();

        VersionLoader loader = LoadController.getInstance().loader;
        if (loader == null) {
            return;
        }
        RetryHelper.prepare();

        resetState();
        if (AppConfig.loadError == LoadError.Versoin_Download_Failed) {
            // 重新下载
            Logger.debug("配置文件下载失败，重新下载");
            loader.downloadVersion(AppConfig.versionSource);
        }
        else if(AppConfig.loadError == LoadError.sourceAPK_Unzip_Failed)
        {
            SoftUpdater softUpdater = UpdaterRegistry.get(SoftUpdater.class);
            // The path comes from the loader's version info, so the retry unzips the same source
            // APK.
            softUpdater.unzipSourceApk(loader.versionInfo.sourceApkPath);
        }
        else if(AppConfig.loadError == LoadError.so_Load_Failed)
        {
            SoUpdater soUpdater = UpdaterRegistry.get(SoUpdater.class);
            soUpdater.loadSo();
        }
        else if(AppConfig.loadError == LoadError.androidAssest_failed){
            SoftUpdater softUpdater = UpdaterRegistry.get(SoftUpdater.class);
            softUpdater.startUpdate();
        }
        else if(AppConfig.loadError == LoadError.dex_Load_Failed)
        {
            DexUpdater dexUpdater = UpdaterRegistry.get(DexUpdater.class);
            dexUpdater.loadDex();
        }
        else if(AppConfig.loadError == LoadError.NecessaryRes_Load_Failed)
        {
            NecessaryResUpdater necessaryResUpdater = UpdaterRegistry.get(NecessaryResUpdater.class);
            necessaryResUpdater.loadNecessaryRes();
        }
        else if(AppConfig.loadError == LoadError.apkInstallFailed)
        {
            ApkInstaller apkInstaller = UpdaterRegistry.get(ApkInstaller.class);
            apkInstaller.install();
        }
        else if(AppConfig.loadError == LoadError.unzip_reszip_failed)
        {
            ResZipUpdater resZipUpdater = UpdaterRegistry.get(ResZipUpdater.class);
            resZipUpdater.unzipResZip();
        }
        else {

            System.exit(0);
        }

    }

}
