/*
 * Runs the launch from FirstActivity to MainActivity against StubServer and switches the server's
 * update config per test to reach each branch. The branches are no update, a hot update over
 * Wi-Fi, a pending download without Wi-Fi, a config download failure and a required new APK. Views
 * are found by resource name at run time, and until drives the main looper's clock so the logo
 * delay and the server replies play out. The controllers and the settings flag are static, so
 * setUp clears them before each test.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvinex.wzcq.xy.FirstActivity;
import com.alvinex.wzcq.xy.MainActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.stubserver.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** From FirstActivity through the SDK's update check and the loading screen to the game's MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    /**
     * Shared across tests; setUp puts back the plain update config each time.
     */
    private static StubServer server;
    private Application app;
    private Activity first;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    @Before
    public void setUp() {
        // One FirstActivity per process in the app: start each test as a fresh launch.
        LoadController.instance = null;
        LoadController.activity = null;
        UpdateUiController.instance = null;
        XYSdkPresenter.sdkSettingsLoaded = false;
        // Every test starts from the no-update config, and tests that need another one set it
        // after setUp.
        server.updates.config = "update/config.json";
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so each launch finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void noUpdateShowsTheLoadingScreenAndStartsTheGame() throws Exception {
        Intent game = startGame();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        // The first recorded update check must carry the app's version code.
        assertEquals("475", server.calls("/sdkv3/forcedupdate/checkUpdate").get(0).get("version_code"));
        assertTrue(visible("FirstActivityWnd"));
        assertTrue(first.isFinishing());
        assertFalse(LoadController.getInstance().loader.config.openAndroidUpdate);
    }

    @Test
    public void hotUpdateDownloadsAndUnpacksTheArchives() throws Exception {
        server.updates.config = "update/config_hot.json";
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected so the hot update downloads without asking. The next test
        // leaves this out and stops at the prompt.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startGame();
        File root = new File(app.getFilesDir(), "xyupdate");
        // One version file per unpacked archive kind (lib, hot APK, dex, res, assets) shows that
        // each archive was fetched and extracted under xyupdate.
        for (String file : new String[]{"lib/hotlib/version.txt", "hotapk/hotapk/version.txt", "dex/dex/version.txt",
                "res/special/version.txt", "assets/patch/version.txt"}) {
            assertTrue(file, new File(root, file).isFile());
        }
        assertTrue(visible("updateloadingWnd"));
        assertEquals("100%", text("downProgressLabel"));
        assertFalse(visible("updateTipWnd"));
    }

    @Test
    public void pendingDownloadWithoutWifiAsksFirst() throws Exception {
        server.updates.config = "update/config_hot.json";
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        until(() -> visible("updateTipWnd"));
        // The prompt states the download size before anything is fetched.
        assertTrue(text("updateDesc").endsWith("(0.01MB)"));
        File lib = new File(app.getFilesDir(), "xyupdate/lib/hotlib/version.txt");
        assertFalse(lib.exists());
        // The game is held back until the player answers the prompt.
        assertNull(shadowOf(first).getNextStartedActivity());

        click("btnupdate");
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(lib.isFile());
    }

    @Test
    public void configDownloadErrorShowsItsCodeAndRetries() throws Exception {
        // With no config to serve, the config download fails and the error window appears.
        server.updates.config = null;
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        until(() -> visible("errorTipWnd"));
        assertEquals("错误码 (1001500)", text("errorTip_code"));
        assertEquals("加载失败，请重试", text("errorTip_desc"));
        assertNull(shadowOf(first).getNextStartedActivity());

        // The config is restored before the retry, so the second attempt succeeds and reaches the
        // game.
        server.updates.config = "update/config.json";
        click("errorTip_btn");
        assertFalse(visible("errorTipWnd"));
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void newerApkRequiredBlocksTheLaunchUntilItIsValid() throws Exception {
        server.updates.config = "update/config_newapk.json";
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        until(() -> visible("errorTipWnd"));
        assertEquals("错误码 (7001)", text("errorTip_code"));
        assertEquals("新版本安装包不存在，请下载", text("errorTip_desc"));

        // The retry downloads the new package; the stand-in's file is no APK.
        click("errorTip_btn");
        until(() -> visible("errorTipWnd"));
        assertEquals("错误码 (7002)", text("errorTip_code"));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void hotApkAddressNamesTheHotApkArchive() throws Exception {
        UpdateConfig config = new UpdateConfig(new JSONObject("{\"resUrl\":\"https://game-conf.example/res/\"}"));
        // The hot APK address is resUrl with hotapk.zip appended.
        assertEquals("https://game-conf.example/res/hotapk.zip", config.hotApkUrl);
    }

    @Test
    public void aQueuedCodeFinishingFirstLeavesTheCurrentOneDrawn() throws Exception {
        startGame();
        UpdateUiController ui = UpdateUiController.getInstance();
        // Clears state left by the real launch, so only the shows below count.
        ui.resetState();
        ui.show(3, 10, "");
        ui.show(5, 20, "");
        ui.show(5, 100, "");
        // Worked case: code 3 is drawn at 10%, code 5 runs from 20 to 100 meanwhile, and the label
        // must end on code 3's 50%.
        ui.show(3, 50, "");
        assertEquals("50%", text("downProgressLabel"));
    }

    private Intent startGame() throws Exception {
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        return waitForStart();
    }

    private Intent waitForStart() throws Exception {
        final Intent[] started = new Intent[1];
        // Each call consumes the intent it returns, so the array hands that single read back to
        // the caller.
        until(() -> (started[0] = shadowOf(first).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper, its clock included (the logo shows for 4 s), until done, for at most 10 s. */
    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper's clock by 50 ms per round, so the 4 s logo takes about 80
            // rounds. The short sleep lets server threads answer in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private View view(String id) {
        // Ids are resolved by resource name at run time; getIdentifier gives 0 for an unknown
        // name.
        return first.findViewById(first.getResources().getIdentifier(id, "id", first.getPackageName()));
    }

    private boolean visible(String id) {
        // Checked for null first, since a window not yet inflated has no such view. Only VISIBLE
        // counts, not INVISIBLE or GONE.
        return view(id) != null && view(id).getVisibility() == View.VISIBLE;
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(String id) {
        view(id).performClick();
    }
}
