/*
 * Runs SplashActivity against settings whose agreementSet is forced to "2", so the SDK's agreement
 * gate opens before FirstActivity. The settings are read once from the server's settings.json,
 * patched, and served on the settings route to every test. The tests compare the agreement page's
 * URL and the stored version with those same settings. Consent is read and written through
 * PreferenceUtils, and each started intent is taken from the application shadow by polling.
 */
package com.alvinex.wzcq.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.ui.XYUserAgreementActivity;
import com.xy.common.xysdk.ui.XYUserAgreementLandActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash with the SDK's user-agreement gate, against settings that ask for the agreement. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Shared by the route lambda and the assertions, so both see the same patched values.
     */
    private static JsonObject settings;

    @BeforeClass
    public static void server() throws Exception {
        StubServer server = SdkTest.server();
        settings = JsonParser.parseString(StubServer.data("settings.json")).getAsJsonObject();
        settings.addProperty("agreementSet", "2");
        // Replaces the default settings response. It is installed in @BeforeClass, so it is in
        // place before any activity asks for settings.
        server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.ok("ok", settings.toString()));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it consumed.
        // getNextStartedActivity removes the intent, so it could not be fetched a second time.
        SdkTest.waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void splashShowsTheAgreement_agreeingStartsFirstActivity() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent shown = nextStarted();
        assertEquals(XYUserAgreementActivity.class.getName(), shown.getComponent().getClassName());
        // The page receives the patched agreementSet value as its code.
        assertEquals("2", shown.getStringExtra("code"));

        XYUserAgreementActivity page = Robolectric.buildActivity(XYUserAgreementActivity.class, shown).setup().get();
        assertEquals("用户协议", page.titleView.getText().toString());
        assertEquals(settings.get("guideUrl").getAsString(), shadowOf(page.webView).getLastLoadedUrl());
        // Agreeing must store consent and the settings' agreement version, close the page and let
        // the splash go on to FirstActivity.
        page.agreeView.performClick();

        assertEquals(1, PreferenceUtils.getUserAgreem(app()));
        assertEquals(settings.get("agreementVersion").getAsString(), PreferenceUtils.getAgreementVersion(app()));
        assertTrue(page.isFinishing());
        assertEquals(FirstActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withConsentStoredFirstActivityStartsDirectly() throws Exception {
        // Consent stored beforehand makes the splash skip the agreement page entirely.
        PreferenceUtils.setUserAgreem(app(), true);
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(FirstActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusingStoresItAndCountsDownToTheExit() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        XYUserAgreementActivity page = Robolectric.buildActivity(XYUserAgreementActivity.class, nextStarted()).setup().get();
        page.disagreeView.performClick();
        // Runs the posted click work, so the toast and the disabled button are in place before the
        // checks.
        shadowOf(page.getMainLooper()).idle();

        assertFalse(page.disagreeView.isEnabled());
        assertEquals(0, PreferenceUtils.getUserAgreem(app()));
        assertEquals("拒绝将无法使用应用，即将退出APP（4）", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the splash running; only the countdown would end the app.
        assertFalse(splash.isFinishing());
        // the countdown ends in System.exit: stop it here
        page.countDownTimer.cancel();
    }

    @Test
    public void aFixedOrientationPicksTheMatchingAgreementScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The requested orientation set here is what the test varies to make showUserAgrement pick
        // the landscape or portrait page class.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        StringUtils.showUserAgrement(activity, null);
        Intent land = nextStarted();
        assertEquals(XYUserAgreementLandActivity.class.getName(), land.getComponent().getClassName());
        XYUserAgreementLandActivity landPage = Robolectric.buildActivity(XYUserAgreementLandActivity.class, land).setup().get();
        assertEquals("用户协议", landPage.titleView.getText().toString());

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StringUtils.showUserAgrement(activity, null);
        Intent portrait = nextStarted();
        assertEquals(XYUserAgreementPortraitActivity.class.getName(), portrait.getComponent().getClassName());
        // The portrait page is only built, to show that it sets up without errors.
        Robolectric.buildActivity(XYUserAgreementPortraitActivity.class, portrait).setup();
    }
}
