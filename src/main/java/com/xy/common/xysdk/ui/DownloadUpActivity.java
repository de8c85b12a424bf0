/*
 * Runs a forced game-update dialog that moves between an update prompt, a downloading view, an
 * error view with retry, and an install prompt. The action button checks the network and requests
 * storage permission. When permission is granted, it starts a DownloadTask, and that task's
 * listener switches the dialog between states. The download URL and MD5 live in static StringUtils
 * fields so the restore and retry paths can reuse them. The saved button label tells onCreate
 * which state to rebuild. Meanwhile a Timer rotates tip lines, and fetched server tips decide
 * where the help links lead.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.DownloadTask2;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.Interface.AccountQueryCallback;
import com.xy.common.xysdk.data.UpdateTipsData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PermissionHelper;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.XY_SpringProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadUpActivity extends BaseControlActivity {
    public RelativeLayout mainLayout, downloadingLayout, showTextLayout;
    public TextView percentText, sizeText, contentText, downloadTryText, titleText, contextText, contextOneText,problemText;
    public TextView actionButton;
    public XY_SpringProgressView progressView;
    public View dialogView, dialogBgView;
    /**
     * Replaced on every beginDownload call, and also built without being started on the restore
     * path, so the install button always has a task to call install() on.
     */
    public DownloadTask downloader;
    public Context context;
    public boolean isDownloading = false;
    /**
     * Static, so it is shared by every instance. beginDownload sets it, and onComplete reads it
     * through getDownloadStartTime to compute the elapsed seconds.
     */
    public static long downloadStartTime;
    public Timer timer;
    public NetworkListeningBroadcastReceiver networkReceiver = new NetworkListeningBroadcastReceiver();
    /**
     * Cycled by startTipRotation's handler, with tipIndex pointing at the next line to show.
     */
    public String[] tipTexts =  {"马不停蹄更新中，快乐游戏马上来！","建议wifi环境更新下载游戏~","更新遇到问题，可以联系客服哦！"};
    public AlertDialog dialog = null;
    /**
     * The button label restored from saved state. It stays empty on a fresh launch, which leads to
     * the update prompt.
     */
    public String action = "";
    /**
     * Stays null until fetchUpdateTips succeeds. openTipPage and both result screens check for
     * null before reading it.
     */
    public UpdateTipsData updateTips =null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this,"layout","activity_download_up"));
        context=this;
        String downloadUrl;
        // On recreation the URL comes from the saved bundle. The MD5 is read from the launching
        // intent on both paths, because onSaveInstanceState does not store it.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            downloadUrl = savedInstanceState.getString("downloadUrl");
        } else {
            downloadUrl = getIntent().getStringExtra("downloadUrl");
        }
        StringUtils.fileMd5 = getIntent().getStringExtra("fileMd5");
        StringUtils.downloadUrl = downloadUrl;
        // Must run before any state method, because it assigns every view field that
        // showUpdateDialog and showDownloadComplete write to.
        initDialog();
        // This is the label showDownloadComplete puts on the button. Restoring with it skips the
        // update prompt and goes straight to the install state.
        if (TextUtils.equals("点击安装", action)) {
            showDownloadComplete();
            downloader = new DownloadTask(this.context, StringUtils.downloadUrl, this.context.getResources().getString(ResourceUtils.getIdentifier(this.context, "string", "xyyou_download_title")), "", StringUtils.fileMd5);
            if (dialog != null) {
                dialog.show();
                // The content is set after show(), once the AlertDialog has built its window, so
                // the inflated view replaces the default alert layout.
                dialog.setContentView(dialogView);
                // On this channel with a large screen, the window is fixed at 450×370 dp, the same
                // size initDialog uses for the background image.
                if (ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isLargeScreen(this)) {
                    dialog.getWindow().setLayout(DensityUtils.dip2px(this, 450), DensityUtils.dip2px(this, 370));
                }
            }
        } else {
            showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
        }
        //获取提示
        fetchUpdateTips();
        LogUtils.debug("DownloadUpActivity is onCreate" + StringUtils.downloadUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("onPause...");
        // Paired with the registration in onResume, so connectivity broadcasts are handled only
        // while the activity is in the foreground.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("onResume...");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tip rotation runs for the activity's whole life, so its timer stops only here.
        timer.cancel();
    }

    private void showUpdateDialog(final String downloadUrl, final String fileMd5) {
        LogUtils.debug("dialog is showUpdateDialog");
        // Prevents a second show and a second listener if the dialog is already visible.
        if (!dialog.isShowing()) {
            LogUtils.debug("dialog is not showing");
            titleText.setText("游戏更新提示");
            actionButton.setText("立即更新");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network, only a toast is shown and no permission request is made.
                    if (!StringUtils.isNetworkAvailable(DownloadUpActivity.this.context)) {
                        ToastUtils.show(DownloadUpActivity.this.context, "网络异常，请检查网络连接", 2);
                        return;
                    }
                    // The cast holds because onCreate set context to this activity.
                    requestStoragePermission((Activity) DownloadUpActivity.this.context, downloadUrl, fileMd5);
                }
            });
            dialog.show();
            dialog.setContentView(dialogView);
            if (ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isLargeScreen(this)) {
                dialog.getWindow().setLayout(DensityUtils.dip2px(this, 450), DensityUtils.dip2px(this, 370));
            }
        }
    }


    //begin download
    private void beginDownload(final String downloadUrl, final String fileMd5) {
        // The network receiver reads this flag to decide whether losing the connection deserves a
        // toast.
        isDownloading = true;
        downloadStartTime = System.currentTimeMillis();
       
        // Swaps the text area for the progress area inside the same dialog view.
        downloadingLayout.setVisibility(View.VISIBLE);
        showTextLayout.setVisibility(View.GONE);
        titleText.setText("游戏正在更新中");
        downloadTryText.setVisibility(View.VISIBLE);
        downloader = new DownloadTask(this.context, downloadUrl, this.context.getResources().getString(ResourceUtils.getIdentifier(this.context, "string", "xyyou_download_title")), "", fileMd5);
        downloader.listener = new DownloadTask2.DownloadListener() {
            @Override
            public void onProgress(int progress, String currSize, String totalSize) {
                LogUtils.debug("progress = " + progress + "currSize：" + currSize + "totalSize：" + totalSize);
                if (progressView != null) {
                    progressView.setCurrentCount(progress);
                    percentText.setText(progress + "%");
                }
                // Sizes arrive as strings. For example, currSize "12" and totalSize "80" display
                // as "12M/80M".
                sizeText.setText(currSize + "M/" + totalSize + "M");
            }

            @Override
            public void onComplete() {
                isDownloading = false;
                if (progressView != null) {
                    progressView.setCurrentCount(100);
                    percentText.setText("100%");
                }
                //Report the download duration and show the install prompt.
                long endTime = System.currentTimeMillis();
                // Whole seconds, truncated. For example, a start at 1000 ms and an end at 65500 ms
                // give 64500 / 1000 = 64.
                long timeDifference = (endTime - getDownloadStartTime()) / 1000;
                // The elapsed seconds go into the event label, for example "PackUpdateTime-64".
                StringUtils.openisclick(DownloadUpActivity.this.context, "1", "", "PackUpdateTime-" + timeDifference, "1");
                onDownloadFinished(DownloadUpActivity.this);
            }

            @Override
            public void onFailed(int resultCode, int requiredSpace) {
                //下载或者安装失败回调，1 为存储空间不足
                if (resultCode == 1) {
                    // requiredSpace is passed on so the retry button can compare it with free
                    // storage.
                    showDownloadError(downloadUrl, fileMd5, requiredSpace, 1);
                } else {
                    // Every other failure code becomes type 2 with zero required space, so its
                    // retry skips the storage comparison.
                    showDownloadError(downloadUrl, fileMd5, 0, 2);
                }
            }
        };
        downloader.start();
    }


    private void initDialog() {
        // The null check makes this run only once: views, styling, listeners and the tip timer are
        // set up a single time.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            // Back presses and outside touches do not close the dialog, so the button actions are
            // the only way forward.
            dialog.setCancelable(false);
            // A transparent window lets the inflated layout's own background and rounded shapes
            // show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getIdentifier(context, "layout", "xyyou2_update_cancel"), null);
            dialogBgView = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_view_bg_update"));

            mainLayout = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_rl_mainUI_update"));
            downloadingLayout = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_rl_downloading_update"));
            showTextLayout = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_rl_showtext_update"));
            percentText = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_percent_update"));
            progressView = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_progress_update"));
            titleText = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_title_update"));
            contentText = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_content_update"));
            problemText =dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_problem_update"));
            sizeText = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_size_update"));
            contextText = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_context_update"));
            contextOneText = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_context_updateone"));

            downloadTryText = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_tv_download_try"));
            actionButton = dialogView.findViewById(ResourceUtils.getIdentifier(context, "id", "xy_btn_action_update"));
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // When there is no active network the value is -1, which falls to the else branch and
            // its new-version text.
            int activeNetWorkState = activeNetworkInfo != null ? activeNetworkInfo.getType() : -1;
            if (activeNetWorkState == ConnectivityManager.TYPE_MOBILE) {
                contextText.setText("当前为移动网络，");
                contextOneText.setText("建议连WIFI后立即更新。");
            } else {
                contextText.setText("游戏发现【新版本】");
                contextOneText.setText("立即更新，即刻畅玩~");
            }

            String dialogbackgroundimage = "";
            // On this channel with a small screen, no background image name is used. Every other
            // case uses the big background image.
            if (ChannelConfig.channelName.contains("liuyan") && !DeviceUtils.isLargeScreen(this)) {
                dialogbackgroundimage = "";
            } else {
                dialogbackgroundimage = "xyyou2_bigdialogbackground.png";
            }
            // Large screens on this channel get a fixed 450×370 background and a transparent main
            // layout. All others use the theme's sizes and background colour.
            if(ChannelConfig.channelName.contains("liuyan") && DeviceUtils.isLargeScreen(this)){
                ViewStyleUtils.setBackgroundImage(this,dialogBgView,450,370,dialogbackgroundimage);
                mainLayout.setBackground(ViewStyleUtils.createBackground(context, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            }else {
                ViewStyleUtils.setBackgroundImage(context, dialogBgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, dialogbackgroundimage);
                mainLayout.setBackground(ViewStyleUtils.createBackground(context, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
            ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
            ViewStyleUtils.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
            ViewStyleUtils.setTextStyle(contextText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(contextOneText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
            ViewStyleUtils.setTextStyle(downloadTryText, XYTheme.buttonSize, XYTheme.secondaryColor);
            actionButton.setBackground(ViewStyleUtils.createBackground(context, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            // A maximum of 100 lets the listener's percent progress values be passed straight to
            // setCurrentCount.
            progressView.setMaxCount(100);
            //提示
            startTipRotation();
            //客服
            problemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTipPage();
                }
            });
            //客服
            downloadTryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTipPage();
                }
            });
        }
    }
    //提示点击跳转
    private void openTipPage(){
        Intent intent;
        // Type "2" opens the web activity with link, and type "3" opens the window activity with
        // notice_url. Anything else, or no tips yet, opens XYServiceActivity.
        if(updateTips!=null && updateTips.type.equals("2")){
             intent = new Intent(context, DownloadUpTipWebActivity.class);
            intent.putExtra("url",updateTips.link);
            // An empty target shows a toast and returns, so the intent built above is never
            // started.
            if( TextUtils.isEmpty(updateTips.link)){
                ToastUtils.show(context, "跳转页面异常，请联系客服", 2);
                return;
            }
        }else if(updateTips!=null && updateTips.type.equals("3")){
            intent = new Intent(context, DownloadUpTipWindowtActivity.class);
            intent.putExtra("url",updateTips.notice_url);
            if( TextUtils.isEmpty(updateTips.notice_url)){
                ToastUtils.show(context, "跳转页面异常，请联系客服", 2);
                return;
            }
        }else{
            intent = new Intent(DownloadUpActivity.this.context, XYServiceActivity.class);
        }
        DownloadUpActivity.this.context.startActivity(intent);
    }
    //到提示轮播
    private void startTipRotation(){
        // The Handler binds to the looper of the thread that calls this, here the main thread from
        // onCreate. The Timer thread therefore only posts messages, and contentText is changed on
        // the UI thread.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Post-increment, then wrap. With three tips, the index shows 0, 1 and 2, then
                // resets to 0.
                contentText.setText(tipTexts[tipIndex++]);
                if(tipIndex>=tipTexts.length){
                    tipIndex = 0;
                }
                return false;
            }
        });
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }, 5, 4000);
    }
    public int tipIndex =0;

    // resultType: 1 = not enough storage, 2 = download or install failed
    private void showDownloadError(final String downloadUrl, final String fileMd5, final int requiredSpace, final int resultType) {
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏更新提示");
        actionButton.setText("重新尝试");
        // A server tip replaces the retry link text only when it is non-empty; otherwise the
        // existing text stays.
        if(updateTips!=null && !TextUtils.isEmpty(updateTips.tips)){
            downloadTryText.setText(updateTips.tips);
        }

        if (resultType == 1) {
            contextText.setText("可用存储空间不足，");
            contextOneText.setText("请检查存储空间");
        } else {
            contextText.setText("下载失败，请检查");
            contextOneText.setText("【下载环境】或【联系客服】");
        }

        // The listener is replaced on each call, so it captures this failure's requiredSpace and
        // resultType.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isNetworkAvailable(DownloadUpActivity.this.context)) {
                    ToastUtils.show(DownloadUpActivity.this.context,
                            "网络异常，请检查网络连接", 2);
                    return;
                }
                int availableROMSize = (int) StringUtils.availROMSize();
                // After a storage failure, retry is refused while 3 × requiredSpace is at least
                // availROMSize (cast to int). For example, requiredSpace 500 needs more than 1500
                // available.
                if (resultType == 1 && requiredSpace * 3 >= availableROMSize) {
                    ToastUtils.show(DownloadUpActivity.this.context, "可用存储空间不足，请检查存储", 2);
                    return;
                } else {
                    // A passing retry goes through the permission request again, and on grant
                    // beginDownload starts a new task.
                    requestStoragePermission((Activity) context, downloadUrl, fileMd5);
                }
            }
        });
    }

    /**
     * Download completed version
     */
    private void showDownloadComplete() {
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏下载完毕");
        // This label is what onSaveInstanceState stores and what onCreate compares against to
        // restore the install state.
        actionButton.setText("点击安装");
        if(updateTips!=null && !TextUtils.isEmpty(updateTips.tips)){
            downloadTryText.setText(updateTips.tips);
        }
        contextText.setText("游戏下载完成");
        contextOneText.setText("请点击【立即安装】");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses either the task created in beginDownload or the one rebuilt on the restore
                // path in onCreate.
                downloader.install();
            }
        });
    }

    private void requestStoragePermission(Activity context, final String downloadUrl, final String fileMd5) {
        // A grant starts the download. A denial is handed to PermissionHelper and leaves the
        // dialog in its current state.
        PermissionHelper.getInstance().requestPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE,
                new AccountQueryCallback() {
                    @Override
                    public void onSuccess(String data) {
                        beginDownload(downloadUrl, fileMd5);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Here context is the method's Activity parameter, not the activity's
                        // field.
                        PermissionHelper.getInstance().handlePermissionDenied(context);
                    }
                }
        );
    }

    /**
     * The broadcast receiver for listening to network changes
     */
    public class NetworkListeningBroadcastReceiver extends BroadcastReceiver {
        /**
         * Overwritten with the delivering context on each broadcast, before checkNetworkState
         * reads it.
         */
        public Context context;
        public boolean networkStatus = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("onReceive...");
            this.context = context;
            String action = intent.getAction();
            // Only connectivity broadcasts trigger a check, matching the single action registered
            // in onResume.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                checkNetworkState();
            }
        }

        /**
         * Check Network Status
         */
        private void checkNetworkState() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // Losing the network shows a toast only while a download is running. Mobile and Wi-Fi
            // changes are only logged.
            if (activeNetwork == null) {
                LogUtils.debug("Network is inavailable");
                if (isDownloading) {
                    ToastUtils.show(context, "网络异常，请检查网络连接", 2);
                }
            } else {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    LogUtils.debug("Network is TYPE_MOBILE  isDownLoadStart:" + isDownloading + "||networkStatus:" + networkStatus);

                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogUtils.debug("Network is TYPE_WIFI");
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current button label so onCreate can tell the install-ready state from the
        // update prompt.
        outState.putString("action", actionButton.getText().toString());
        outState.putString("downloadUrl", StringUtils.downloadUrl);
        super.onSaveInstanceState(outState);
    }

    public static long getDownloadStartTime() {
        return downloadStartTime;
    }

    /**
     * This and the static helpers that follow forward to the given instance's private methods or
     * fields. The download listener's onComplete calls this one.
     */
    public static void onDownloadFinished(DownloadUpActivity downloadUpActivity) {
        downloadUpActivity.showDownloadComplete();
    }

    public static void runTipAction(DownloadUpActivity downloadUpActivity) {
        downloadUpActivity.openTipPage();
    }

    public static TextView getContentText(DownloadUpActivity downloadUpActivity) {
        return downloadUpActivity.contentText;
    }

    public static TextView getSizeText(DownloadUpActivity downloadUpActivity) {
        return downloadUpActivity.sizeText;
    }

    public static TextView getPercentText(DownloadUpActivity downloadUpActivity) {
        return downloadUpActivity.percentText;
    }

    public static TextView getProblemText(DownloadUpActivity downloadUpActivity) {
        return downloadUpActivity.problemText;
    }

    public static XY_SpringProgressView getProgressView(DownloadUpActivity downloadUpActivity) {
        return downloadUpActivity.progressView;
    }

    public static void startDownload(DownloadUpActivity downloadUpActivity, String downloadUrl, String fileMd5) {
        downloadUpActivity.beginDownload(downloadUrl, fileMd5);
    }


    /**
     * Only shows the error state with a retry button. It does not start a download.
     */
    public static void retryDownload(DownloadUpActivity downloadUpActivity, String downloadUrl, String fileMd5, int requiredSpace, int downloadErrorType) {
        downloadUpActivity.showDownloadError(downloadUrl, fileMd5, requiredSpace, downloadErrorType);
    }

    /**
     * An overload of the private method that takes the target instance as an extra first argument.
     */
    public static void requestStoragePermission(DownloadUpActivity downloadUpActivity, Activity context, final String downloadUrl, final String fileMd5) {
        downloadUpActivity.requestStoragePermission( context,  downloadUrl,  fileMd5);
    }
    //提示语
    public void fetchUpdateTips() {
        StringBuilder data = new StringBuilder();
        // The empty builder and the endpoint go to StringUtils.AESencryption, and its return value
        // is the URL requested.
        String url = StringUtils.AESencryption(DownloadUpActivity.this.context, data, "https://www.gamesdk.example/sdkv3/forcedupdate/getUpdateTips");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> body = response.body();
                // Only successful responses are used. The payload's data is decrypted with its key
                // to get the tips JSON.
                if (response.body().isSuccess()) {
                    EncryptedPayload payload = body.result;
                    String json = StringUtils.AESdecrypt(payload.data, payload.key);
                    try {
                        //使用Gson解析,将获取到的json通过fromjson封装到UpdateTipsData
                        Gson gson = new Gson();
                        // Assigned before the tips check, so type, link and notice_url still steer
                        // openTipPage even when the tips text is empty. Any exception is caught
                        // and printed.
                        updateTips = gson.fromJson(json, UpdateTipsData.class);
                        if (!TextUtils.isEmpty(updateTips.tips)) {
                            getProblemText(DownloadUpActivity.this).setText(updateTips.tips);
                        } else {
                            LogUtils.debug("未获取到提示文案");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
