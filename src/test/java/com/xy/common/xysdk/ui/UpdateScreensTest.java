/*
 * Drives the update screen end to end under Robolectric against the shared stub server. The first
 * activity's start-up check launches the update screen with a download address; that screen
 * downloads and verifies the package, then offers to install it through a file-provider view
 * intent. Other tests build the screen directly through open with a chosen digest to reach the
 * storage and digest errors, the tip link and the timer shutdown. The help page tests drive its
 * JavaScript bridge into the install prompt, the permission request and the token-app launch. The
 * server's call log is shared by every test and keeps growing, so clicked scans all recorded
 * reports.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.alvinex.wzcq.xy.FirstActivity;
import com.xy.common.xysdk.ApkUpdater;
import com.xy.common.xysdk.InstallPromptDialog;
import com.xy.common.xysdk.PrefsHelper;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The forced-update screen with its tip pages, and the help page's token-app prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreensTest {
    /**
     * The package address; the start-up intent must carry it as the downloadUrl extra, and open
     * puts it into every directly built screen.
     */
    private static final String PACKAGE_URL = "https://www.sdkhost.example/download/game_update.apk";
    /**
     * Started once per class, so its update settings and call log persist across tests; assertions
     * search the log instead of counting from zero.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Phone-state and write-storage are granted for every test, but read-storage is not, which
        // is why the help page test sees a request for it and grants it only later.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void forcedUpdateDownloadsThePackageAndInstallsIt() throws Exception {
        // Registers the data directory with 100000 free and available blocks so the storage check
        // passes; the low-storage test omits this and fails that check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // With this version code on the stub server, the first activity's start-up check must lead
        // to the update screen, as the assertions below expect.
        server.updates.versionCode = 476;
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The update screen is launched only after the server answers, so the test polls until a
        // start is queued before taking it.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(DownloadUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PACKAGE_URL, intent.getStringExtra("downloadUrl"));

        DownloadUpActivity up = Robolectric.buildActivity(DownloadUpActivity.class, intent).setup().get();
        // The problem link text appears once the tip settings have arrived, which serves as the
        // sign that the screen is ready.
        waitFor(() -> up.problemText.getText().toString().equals("更新遇到问题？点这里"));
        assertEquals("立即更新", up.actionButton.getText().toString());
        up.actionButton.performClick();
        // no second download can be started while this one runs
        assertFalse(up.actionButton.isShown());
        // The label switches to the install text only after the download and its check finish, at
        // which point the percentage must read 100%.
        waitFor(() -> up.actionButton.getText().toString().equals("点击安装"));
        assertEquals("100%", up.percentText.getText().toString());
        // The end of the download is also reported as a click event whose name starts with
        // PackUpdateTime-, found by prefix in the shared log.
        waitFor(() -> clicked("PackUpdateTime-"));

        // The second click, now on the install label, must start an ACTION_VIEW intent for the APK
        // MIME type with a content URI from the app's file provider.
        up.actionButton.performClick();
        Intent install = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("com.alvinex.wzcq.xy.fileprovider", uri.getAuthority());
        // The URI's last segment names the file inside the external apkDownloads directory, whose
        // bytes must equal the served package exactly.
        File apk = new File(app.getExternalFilesDir("apkDownloads"), uri.getLastPathSegment());
        assertArrayEquals(StubServer.bytes("update/game_update.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void lowStorageOrWrongMd5ShowsTheErrorState() throws Exception {
        // No storage stats are registered yet in this test, so the first download stops on the
        // low-storage error.
        DownloadUpActivity up = open("0bce8b23b101bea74fa5d9ec27d6ad49");
        up.actionButton.performClick();
        waitFor(() -> up.actionButton.getText().toString().equals("重新尝试"));
        assertEquals("可用存储空间不足，", up.contextText.getText().toString());
        // Clicking retry while storage is still short only toasts the full low-storage message.
        up.actionButton.performClick();
        assertEquals("可用存储空间不足，请检查存储", ShadowToast.getTextOfLatestToast());

        // With storage registered, the second screen gets past the storage check and ends in the
        // download-failed text.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        DownloadUpActivity wrong = open("00000000000000000000000000000000");
        wrong.actionButton.performClick();
        waitFor(() -> wrong.actionButton.getText().toString().equals("重新尝试"));
        assertEquals("下载失败，请检查", wrong.contextText.getText().toString());
    }

    @Test
    public void closingTheUpdateScreenStopsItsTipTimer() throws Exception {
        ActivityController<DownloadUpActivity> screen = Robolectric.buildActivity(DownloadUpActivity.class,
                new Intent(app, DownloadUpActivity.class).putExtra("downloadUrl", PACKAGE_URL)).setup();
        // Destroying the screen must cancel its timer; java.util.Timer.schedule throws
        // IllegalStateException on a cancelled timer, which the assertion relies on.
        screen.destroy();
        assertThrows(IllegalStateException.class, () -> screen.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void problemLinkOfTipsType2OpensTheWebTip() throws Exception {
        // No download is started here, so an empty digest is enough; the tip type served for this
        // screen makes the problem link open the web tip page.
        DownloadUpActivity up = open("");
        // The tips arrive asynchronously, so the click waits until updateTips is set.
        waitFor(() -> up.updateTips != null);
        up.problemText.performClick();
        Intent intent = shadowOf(up).getNextStartedActivity();
        assertEquals(DownloadUpTipWebActivity.class.getName(), intent.getComponent().getClassName());
        DownloadUpTipWebActivity web = Robolectric.buildActivity(DownloadUpTipWebActivity.class, intent).setup().get();
        assertEquals("https://www.sdkhost.example/help/update.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void helpPageAsksToInstallAnAbsentTokenApp() throws Exception {
        // The extra keyed 10001 carries the token-app name that later appears as the reported
        // click event.
        XYHelpActivity help = Robolectric.buildActivity(XYHelpActivity.class,
                new Intent(app, XYHelpActivity.class).putExtra("10001", "ForgetVipApp_Android")).setup().get();
        ((XYHelpActivity.JsBridge) shadowOf(help.webView).getJavascriptInterface("JS")).appDownload();
        // With the token app absent, the bridge's appDownload call must show the install prompt
        // dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof InstallPromptDialog && prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's work run, which must request
        // read-storage permission with code 4099 and report the click.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(help).getLastRequestedPermission();
        assertEquals(4099, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        waitFor(() -> clicked("ForgetVipApp_Android"));
        // refused: nothing is downloaded
        help.onRequestPermissionsResult(4099, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // A denial leaves downloader unset and only toasts the authorisation failure.
        assertNull(help.downloader);
        // granted while no download address was handed in: the failure is shown
        StringUtils.downloadUrl = "";
        // Read-storage is granted on the application as well as in the result array passed below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        help.onRequestPermissionsResult(4099, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals("下载地址有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenAppDownloadWithoutItsFileToastsTheError() throws Exception {
        // Builds an updater with the package URL, a display name, an empty string and a digest,
        // and queues the download; the id is then read back from the apkDownloadId preference.
        new ApkUpdater(app, PACKAGE_URL, "Demo游戏会员", "", "0bce8b23b101bea74fa5d9ec27d6ad49").startDownload();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = PrefsHelper.getLong(app, "apkDownloadId");
        // The shadow request is marked successful although no file was written, so the completion
        // handling finds nothing valid to install.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the stored id; idling the main looper lets the receiver
        // run and toast that the file was wrong and removed.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        assertEquals("下载文件有误，已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPageOpensAnInstalledTokenAppBeforeAnyLogin() throws Exception {
        // No user is logged in, yet the installed token app must still be reached and reported.
        XYSdkPresenter.userInfo = null;
        PackageInfo token = new PackageInfo();
        token.packageName = "com.xy.mobiletoken";
        // Registering a package with this name in the shadow package manager makes appDownload
        // find the token app installed.
        shadowOf(app.getPackageManager()).installPackage(token);
        XYHelpActivity help = Robolectric.buildActivity(XYHelpActivity.class).setup().get();
        ((XYHelpActivity.JsBridge) shadowOf(help.webView).getJavascriptInterface("JS")).appDownload();
        waitFor(() -> clicked("CodeClick"));
    }

    /** Whether the server got a click event starting with the name. */
    private static boolean clicked(String event) {
        // Scans every recorded call of the click-report endpoint because earlier tests' reports
        // stay in the log; a prefix match covers events with suffixes.
        return server.calls("/sdkv3/sdkinit/openisclick").stream().anyMatch(p -> p.get("event").startsWith(event));
    }

    /**
     * Builds the update screen directly with the package URL and the given digest, without the
     * first activity's start-up check.
     */
    private DownloadUpActivity open(String md5) {
        return Robolectric.buildActivity(DownloadUpActivity.class, new Intent(app, DownloadUpActivity.class)
                .putExtra("downloadUrl", PACKAGE_URL).putExtra("fileMd5", md5)).setup().get();
    }
}
