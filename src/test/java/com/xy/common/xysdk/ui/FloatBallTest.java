/*
 * Starts the game with a user logged in through GameLogin, then drives the float ball and the
 * screens it leads to. These include the user centre rows, the portal FloatActivity, the hide tip
 * with the shake that restores the ball, customer service and the points page. The ball counts as
 * shown only while XYFloatingItems' helper is showing. Started screens are built from the intents
 * login.started returns, and web pages are checked by their last loaded URL, with their "JS"
 * bridge objects called directly. setUp adds an accelerometer before the login so the shake test
 * has a sensor to send events to.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.StubServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The float ball over the game after a login, and the pages behind it. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private static StubServer server;
    private Application app;
    private GameLogin login;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server from GameLogin is shared by every test of the class, while each test makes a
        // new GameLogin in setUp.
        server = GameLogin.server();
    }

    /** The device has an accelerometer; the game starts and a user logs in. */
    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's SensorManager lists no sensors unless one is added, so the accelerometer
        // is added before GameLogin starts the game.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Reset because it is static and the shake test leaves it true.
        StringUtils.isHideFloat = false;
        login = new GameLogin(server);
    }

    private static View ball() {
        XYFloatingItems items = XYFloatingItems.get();
        // Returns null both when there are no items and when the helper is hidden, so null means
        // the ball is not on screen.
        return items != null && items.helper.isShowing() ? items.helper.itemView : null;
    }

    /** Taps a button of the latest dialog. */
    private static void tapDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posted to the main looper, so its effects are visible to the
        // next assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ballOpensTheUserCentreWhoseRowsOpenTheirScreens() throws Exception {
        assertNotNull("shown after login", ball());
        // Pausing the game hides the ball and resuming shows it again.
        login.game.pause();
        assertNull("hidden while the game is paused", ball());
        login.game.resume();
        ball().performClick();

        XYUserCenterActivity userCentre = Robolectric.buildActivity(XYUserCenterActivity.class,
                login.started(XYUserCenterActivity.class)).setup().get();
        userCentre.accountRow.performClick();
        login.started(XYAccountManagementActivity.class);
        userCentre.giftRow.performClick();
        login.started(XYGiftActivity.class);
        userCentre.qrRow.performClick();
        login.started(XYQRActivity.class);
        userCentre.portalRow.performClick();
        Intent portal = login.started(FloatActivity.class);
        // The portal intent carries the ball's pivot for the opening animation.
        assertTrue("the ball's pivot handed on", portal.hasExtra("activity_animation_pivotx"));
        FloatActivity centre = Robolectric.buildActivity(FloatActivity.class, portal).setup().get();
        WebView page = centre.webView;
        assertEquals("https://wap.portal.example?userId=" + login.account.id + "&token=" + login.account.token,
                shadowOf(page).getLastLoadedUrl());
        FloatActivity.JsBridge bridge = (FloatActivity.JsBridge) shadowOf(page).getJavascriptInterface("JS");
        JSONObject info = new JSONObject(bridge.getUserInfo());
        assertEquals(login.account.id, info.getString("uid"));
        assertEquals(login.account.token, info.getString("token"));
        // optString with a null default makes a missing gid equal to a null gameId.
        assertEquals(XYPayCenter.instance().gameId, info.optString("gid", null));

        // the page's login link closes the centre, then logs out; the centre no longer opens
        bridge.showLoginPage();
        // Advances the main looper by a second of virtual time, so the delayed close and the
        // logout both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(centre.isFinishing());
        assertNull(XYLoginCenter.getUser());
        assertNull(ball());
        // With no user logged in, a new user centre finishes right away.
        assertTrue(Robolectric.buildActivity(XYUserCenterActivity.class).setup().get().isFinishing());
        assertEquals("登录已过期，请尝试重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portalPageOpensOtherSitesOutsideAndItsCloseEndsOnlyThePanel() {
        FloatActivity centre = Robolectric.buildActivity(FloatActivity.class).setup().get();
        // A page on the portal host stays in the WebView (false). Another host is handed to an
        // outside activity (true), with the URL as the intent's data.
        assertFalse(centre.webViewClient.shouldOverrideUrlLoading(centre.webView, "https://wap.portal.example/gift.html"));
        assertTrue(centre.webViewClient.shouldOverrideUrlLoading(centre.webView, "https://www.news.example/"));
        assertEquals("https://www.news.example/", shadowOf(centre).getNextStartedActivity().getDataString());

        ((FloatActivity.JsBridge) shadowOf(centre.webView).getJavascriptInterface("JS")).close();
        // The close posts work to the main looper, so it is idled before checking that the panel
        // finished.
        ShadowLooper.idleMainLooper();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void hiddenBallShowsTheTipAndAShakeBringsItBack() throws Exception {
        ball().performLongClick();
        // The neutral button hides the ball and starts the tip screen. The positive button at the
        // end hides it without the tip once the tip's box has been checked.
        tapDialog(DialogInterface.BUTTON_NEUTRAL);
        assertNull(ball());
        login.game.pause();
        login.game.resume();
        // A pause and resume does not bring the ball back.
        assertNull("hidden for good", ball());

        XYMobileShakeActivity tip = Robolectric.buildActivity(XYMobileShakeActivity.class,
                login.started(XYMobileShakeActivity.class)).setup().get();
        // checkLayout toggles the box, and confirm closes the tip.
        tip.checkLayout.performClick();
        tip.confirmButton.performClick();
        assertTrue(tip.isFinishing());

        // the shake shares the 2 s throttle with the login
        Thread.sleep(Math.max(0, GameLogin.lastLogin + 2100 - System.currentTimeMillis()));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 9.8f}).build());
        assertNotNull("a shake shows it again", ball());
        // The default is true, so this passes only if the key was stored as false.
        assertFalse((Boolean) SharedPreferencesUtil.getParam(app, "isForeverHideFloat", true));

        // "不再提示" was checked: hiding it again shows no tip
        ball().performLongClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StringUtils.isHideFloat);
        // Drains every started intent from the application; none of them may be the tip screen.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(XYMobileShakeActivity.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void customerServiceOpensWithTheUserAndTheGame() throws Exception {
        XYSdkPresenter.helpService(login.game.get());
        XYServiceActivity service = Robolectric.buildActivity(XYServiceActivity.class, login.started(XYServiceActivity.class)).setup().get();
        String url = shadowOf(service.webView).getLastLoadedUrl();
        // Only the prefix with uid and gid is checked; the parameters after the last "&" vary.
        assertTrue(url, url.startsWith("https://www.service.example/kfsys?type=h5&uid=" + login.account.id
                + "&gid=" + XYSdkPresenter.gameId + "&"));

        // a back press after a link in the page goes back a page and keeps the screen
        shadowOf(service.webView).pushEntryToHistory(url);
        shadowOf(service.webView).pushEntryToHistory("https://www.service.example/kfsys/chat");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key steps the WebView back once instead of finishing the screen.
        assertEquals(1, shadowOf(service.webView).getGoBackInvocations());
        assertFalse(service.isFinishing());
    }

    @Test
    public void pointsPageLoadsItsUrlAndClosesFromThePage() {
        // The page's address reaches the screen through the "url" extra.
        XYGPointsActivity page = Robolectric.buildActivity(XYGPointsActivity.class,
                new Intent(app, XYGPointsActivity.class).putExtra("url", "https://www.sdkhost.example/points.html")).setup().get();
        assertEquals("https://www.sdkhost.example/points.html", shadowOf(page.webView).getLastLoadedUrl());
        ((XYGPointsActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("JS")).xyclosewebview();
        assertTrue(page.isFinishing());
    }
}
