package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;

import com.alvinex.wzcq.xy.MainActivity;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private static StubServer server;
    private static int users;
    private Application app;
    private ActivityController<MainActivity> game;
    private Accounts.Account account;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    /** The game runs with an accelerometer, and a user has logged in. */
    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        game = Robolectric.buildActivity(MainActivity.class).setup();
        account = server.accounts.add("ball" + ++users, "pass1234");
        XYUserInfo user = new XYUserInfo();
        user.id = account.id;
        user.token = account.token;
        user.account = account.account;
        XYLoginCenter.instance().enterGame(game.get(), user);
    }

    private static View ball() {
        XYFloatingItems items = XYFloatingItems.get();
        return items != null && items.helper.isShowing() ? items.helper.itemView : null;
    }

    /** The next started activity of that class, or null (others the app started meanwhile are skipped). */
    private Intent started(Class<?> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void ballOpensUserCentreWithTheUserInItsUrl() throws Exception {
        assertNotNull("shown after login", ball());
        game.pause();
        assertNull("hidden while the game is paused", ball());
        game.resume();
        ball().performClick();

        FloatActivity centre = Robolectric.buildActivity(FloatActivity.class, started(FloatActivity.class)).setup().get();
        WebView page = centre.webView;
        assertEquals("https://wap.portal.example?userId=" + account.id + "&token=" + account.token,
                shadowOf(page).getLastLoadedUrl());
        JSONObject info = new JSONObject(((FloatActivity.JsBridge) shadowOf(page).getJavascriptInterface("JS")).getUserInfo());
        assertEquals(account.id, info.getString("uid"));
        assertEquals(account.token, info.getString("token"));
        assertEquals(XYPayCenter.instance().gameId, info.optString("gid", null));
    }

    @Test
    public void hiddenBallShowsTipAndComesBackOnShake() throws Exception {
        ball().performLongClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ball());
        game.pause();
        game.resume();
        assertNull("stays hidden", ball());
        assertTrue((Boolean) SharedPreferencesUtil.getParam(app, "isForeverHideFloat", false));

        XYMobileShakeActivity tip = Robolectric.buildActivity(XYMobileShakeActivity.class, started(XYMobileShakeActivity.class)).setup().get();
        tip.clickLayout.performClick();
        tip.clickButton.performClick();
        assertTrue(tip.isFinishing());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 9.8f}).build());
        assertNotNull("a shake shows it again", ball());
        assertFalse((Boolean) SharedPreferencesUtil.getParam(app, "isForeverHideFloat", true));

        // "不再提示" was checked: hiding again shows no tip
        ball().performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StringUtils.isHideFloat);
        assertNull(started(XYMobileShakeActivity.class));
    }

    @Test
    public void pointsPageLoadsItsUrlAndClosesFromThePage() {
        XYGPointsActivity page = Robolectric.buildActivity(XYGPointsActivity.class,
                new Intent(app, XYGPointsActivity.class).putExtra("url", "https://www.sdkhost.example/points.html")).setup().get();
        assertEquals("https://www.sdkhost.example/points.html", shadowOf(page.webView).getLastLoadedUrl());
        ((XYGPointsActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("JS")).xyclosewebview();
        assertTrue(page.isFinishing());
    }
}
