/*
 * Launches the app's HTApplication and its MainActivity under Robolectric against a StubServer
 * shared by the whole class. Each test checks what the SDK fetched, stored or reported. setUp
 * clears the presenter's static settings, pictures, theme flag, login and activity count, because
 * those statics otherwise carry over from one test to the next. Tests wait on the presenter's
 * statics to fill, then compare them with the server's data files or with the parameters the
 * server recorded for each call.
 */
package com.xy.common.xysdk;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.alvinex.wzcq.xy.HTApplication;
import com.alvinex.wzcq.xy.MYApplication;
import com.alvinex.wzcq.xy.MainActivity;
import com.alvinex.wzcq.xy.R;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's HTApplication and the game activity's XYSdk.onCreate, through XYSdkPresenter against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XYSdkTest {
    /**
     * Static, so the one server from SdkTest.server() serves every test of the class.
     */
    private static StubServer server;
    private HTApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    @Before
    public void setUp() {
        app = (HTApplication) RuntimeEnvironment.getApplication();
        // Granted before each test, so the SDK's startup finds READ_PHONE_STATE already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the presenter's settings and the applied theme outlive a test
        XYSdkPresenter.sdkSettingsLoaded = false;
        XYSdkPresenter.settings = null;
        XYSdkPresenter.verifyCodeImages = null;
        XYLoginCenter.instance().isXYTheme = false;
        // Drops any user a previous test logged in, so the online-report test sees only its own
        // login.
        XYLoginCenter.instance().logout(app);
        // A static counter that earlier tests' activities have moved, so it is set back to zero.
        XYSdkPresenter.activityCount = 0;
    }

    @Test
    public void applicationFetchesTheConfigThenCreatesTheRealApplication() throws Exception {
        // No activity is launched here, so the config checked below was filled by the
        // application's own startup. Both sides are re-serialized through Gson and parsed into
        // JSON trees, so field order and fields XY2Config does not hold cannot cause a mismatch.
        Gson gson = new Gson();
        assertEquals(JsonParser.parseString(gson.toJson(gson.fromJson(StubServer.data("config.json"), XY2Config.class))),
                JsonParser.parseString(gson.toJson(XYSdkPresenter.config)));
        // The last call is taken because every application created in earlier tests also hit this
        // endpoint, and the server keeps each call's parameters as a map.
        List<Map<String, String>> calls = server.calls("/sdkv3/sdkinit/sdkConfig");
        assertEquals("YOUR_XY_GAME_ID", calls.get(calls.size() - 1).get("gameid"));
        // onCreate reaches realApplication.onCreate() once init has returned
        assertTrue(app.realApplication instanceof MYApplication);
        // The real application must sit on the same base context as the wrapping HTApplication.
        assertSame(app.getBaseContext(), app.realApplication.getBaseContext());
    }

    @Test
    public void gameOnCreateLoadsSettingsThemeAndPictures() throws Exception {
        // Set to values other than the expected ones, so the assertions below prove the loaded
        // settings overwrote them.
        XYTheme.mainColor = "#000000";
        XYTheme.UIRadius = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Settings and pictures come from separate requests that may finish in either order, so
        // the wait covers both.
        waitFor(() -> XYSdkPresenter.settings != null && XYSdkPresenter.verifyCodeImages != null);

        assertEquals("xy3default", XYSdkPresenter.settings.XYTheme);
        // The theme path is the theme name plus a trailing slash: "xy3default" becomes
        // "xy3default/".
        assertEquals("xy3default/", ChannelConfig.themePath);
        assertEquals("#FF7A1A", XYTheme.mainColor);
        assertEquals(10, XYTheme.UIRadius);
        assertEquals(new Gson().fromJson(StubServer.data("pics.json"), XY2Pics.class).pics, XYSdkPresenter.verifyCodeImages.pics);
    }

    @Test
    public void withoutNetworkTheDialogShows_reconnectLoadsTheSettings() throws Exception {
        // The current network is kept so it can be restored later; a null active network makes the
        // device look offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Baseline count taken before launch, so the later equality proves no settings request
        // went out while offline.
        int asked = server.calls("/sdkv3/sdkinit/sdkSettings").size();
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络断开，请打开网络", ((TextView) dialog.findViewById(R.id.xyyou_tv_content_dialog)).getText().toString());
        assertEquals(asked, server.calls("/sdkv3/sdkinit/sdkSettings").size());
        assertNull(XYSdkPresenter.settings);

        // Restored before the click, so the retried load can reach the server.
        shadowOf(cm).setActiveNetworkInfo(network);
        TextView reconnect = dialog.findViewById(R.id.xyyou_tv_cancel_dialog);
        assertEquals("重连", reconnect.getText().toString());
        reconnect.performClick();
        waitFor(() -> XYSdkPresenter.settings != null);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void loggedInGameReportsItsOnlineStateOnBackgroundAndReturn() throws Exception {
        // The account is created on the server so its id and token are ones the server accepts in
        // the online report.
        Accounts.Account account = server.accounts.add("online01", "pass1234");
        XYUserInfo user = new XYUserInfo();
        user.id = account.id;
        user.token = account.token;
        user.account = account.account;
        user.type = "0";
        XYLoginCenter.instance().loginMultiple(app, user);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> XYSdkPresenter.settings != null);
        // Counted only after the settings have loaded, so calls made during startup are excluded
        // from the two expected reports.
        int sent = server.calls("/sdkv3/account/gameOnline").size();

        // Going to the background sends one report with status "0"; restart and start send a
        // second one with status "1".
        game.pause().stop();
        waitFor(() -> server.calls("/sdkv3/account/gameOnline").size() == sent + 1);
        game.restart().start();
        waitFor(() -> server.calls("/sdkv3/account/gameOnline").size() == sent + 2);
        List<Map<String, String>> calls = server.calls("/sdkv3/account/gameOnline");
        assertEquals("0", calls.get(sent).get("status"));
        assertEquals("1", calls.get(sent + 1).get("status"));
        // Only the return report's uid and token are checked.
        assertEquals(account.id, calls.get(sent + 1).get("uid"));
        assertEquals(account.token, calls.get(sent + 1).get("token"));
    }
}
