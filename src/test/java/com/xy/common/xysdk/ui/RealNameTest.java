/*
 * Logs in remembered accounts that lack real name through the game's login() hook and the
 * change-account screen, then fills in the real-name form the SDK opens. Success is read from the
 * server's account fields and from the game's last callback in MainActivityBase. The server's
 * clock is fixed for the minor cases, and the served settings are swapped to reach the newer form
 * or a failing settings fetch. Every swap is undone in finally, because the server and
 * XYSdkPresenter's settings are shared by the whole class.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.alvinex.wzcq.xy.MainActivity;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import my.alvinex.common.MainActivityBase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Real-name verification after the game's login() of an account without real name, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * The autologin-off server from GameLogin, so each login goes through the account list.
     */
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Accounts.Account account;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameLogin.server();
    }

    @Before
    public void setUp() {
        GameLogin.reset(app);
        // These statics record the game's last callback and message and would otherwise carry over
        // from the previous test.
        MainActivityBase.lastCallback = MainActivityBase.lastMessage = null;
        StringUtils.isHideFloat = false;
    }

    @Test
    public void adultIdNumberVerifiesAndEntersTheGame() throws Exception {
        XYRealNameActivity form = loginUnverified("unverified01");
        assertNull(MainActivityBase.lastMessage);

        // This ID differs from the accepted one only in its last digit. It is refused with a
        // toast, the form stays open and the server's realName is still "0".
        submit(form, "张三", "110101199003074531");
        waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals("0", account.realName);

        // A valid ID closes the form, delivers "login" to the game and stores realName "1" and the
        // name on the server.
        submit(form, "张三", "110101199003074530");
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        assertTrue(form.isFinishing());
        assertEquals("1", account.realName);
        assertEquals("张三", account.name);

        // the verified identity, from the float ball's user centre, with the ball hidden until it closes
        XYFloatingItems.get().helper.itemView.performClick();
        Robolectric.buildActivity(XYUserCenterActivity.class, GameLogin.started(XYUserCenterActivity.class)).setup().get()
                .realNamedRow.performClick();
        assertNull(XYFloatingItems.get());
        XYRealNamedActivity named = Robolectric.buildActivity(XYRealNamedActivity.class, GameLogin.started(XYRealNamedActivity.class)).setup().get();
        // Masking keeps only the last character of the name. For the 18-character ID it keeps two
        // characters at each end with 14 stars between them, e.g. "11" + 14 × "*" + "30".
        assertEquals("*三", named.nameView.getText().toString());
        assertEquals("11**************30", named.idView.getText().toString());
        named.closeButton.performClick();
        assertNotNull(XYFloatingItems.get());
    }

    @Test
    public void minorOutsideThePlayHourIsStoppedAndLoggedOut() throws Exception {
        // a Monday morning: minors may not play
        server.accounts.clock = at(LocalDateTime.of(2026, 12, 14, 10, 0));
        XYRealNameActivity form = loginUnverified("minor01");
        // Clearing the record of past dialogs makes the wait below succeed only for a dialog
        // opened after this submit.
        ShadowAlertDialog.reset();
        submit(form, "李四", "110101201503074537");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前时段不能进行游戏，请注意休息。", shadowOf(limit).getMessage().toString());

        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click, which logs the user out and sends "logout" to the game.
        ShadowLooper.idleMainLooper();
        assertEquals("logout", MainActivityBase.lastCallback);
        assertNull(XYLoginCenter.getUser());
    }

    @Test
    public void minorInThePlayHourGetsTheTrialCountdown() throws Exception {
        // a Friday, 20:15: 45 minutes of the allowed hour are left
        server.accounts.clock = at(LocalDateTime.of(2026, 12, 18, 20, 15));
        submit(loginUnverified("minor02"), "王五", "110101201503074537");
        // A second real-name screen is started in countdown mode. The same text appears in its
        // title and in a toast.
        XYRealNameActivity trial = Robolectric.buildActivity(XYRealNameActivity.class, GameLogin.started(XYRealNameActivity.class)).setup().get();
        assertEquals("试玩倒计时：45分钟", trial.titleText.getText().toString());
        assertEquals("试玩倒计时：45分钟", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, trial.closeRemindButton.getVisibility());
        assertEquals(View.GONE, trial.okButton.getVisibility());

        // Closing the reminder finishes the screen and only then lets the game receive "login".
        trial.closeRemindButton.performClick();
        assertTrue(trial.isFinishing());
        assertEquals("login", MainActivityBase.lastCallback);
    }

    @Test
    public void withTheSettingsFormImagesTheNewFormVerifiesAndEntersTheGame() throws Exception {
        String settings = StubServer.data("settings.json").replace("\"autologin\": \"1\"", "\"autologin\": \"0\"");
        // A non-empty realname_auth_icon makes the SDK open XYNewRealNameActivity instead, and its
        // background image is loaded from that address.
        serve(settings.replace("\"realname_auth_icon\": \"\"", "\"realname_auth_icon\": \"https://sdk.example/sdkv3/cdk/icon.png\""));
        try {
            XYNewRealNameActivity form = loginUnverified("unverified02", XYNewRealNameActivity.class);
            waitFor(() -> form.iv_bg.getDrawable() instanceof BitmapDrawable);

            submit(form, "张三", "110101199003074531");
            waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(form.isFinishing());

            submit(form, "张三", "110101199003074530");
            waitFor(() -> "login".equals(MainActivityBase.lastCallback));
            assertTrue(form.isFinishing());
            assertEquals("1", account.realName);
        } finally {
            // Restores the plain settings even if an assert failed, so later tests get the older
            // form.
            serve(settings);
        }
    }

    @Test
    public void closingTheNewFormAsksToContinueAndKeepsAnAntiAddictionFlow() throws Exception {
        loginUnverified("unverified03");
        // the new form shown again (as after the process was restarted) while the server fails the settings
        String settings = StubServer.data("settings.json").replace("\"autologin\": \"1\"", "\"autologin\": \"0\"");
        // The settings call fails from now on, and the cached settings are cleared so the new form
        // cannot use them.
        server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.error("服务器繁忙"));
        XYSdkPresenter.setSettings(null);
        XYSdkPresenter.sdkSettingsLoaded = false;
        try {
            XYNewRealNameActivity form = Robolectric.buildActivity(XYNewRealNameActivity.class).setup().get();
            form.iv_close.performClick();
            // With no settings, closing only shows a dialog that real name is required, and the
            // form stays open.
            assertEquals("应相关要求，必须完成实名认证才能进入游戏", dialogText(form));
            assertFalse(form.isFinishing());

            // an anti-addiction flow that does not let the form close offers a switch of account and stays in that flow
            StringUtils.antiAddictionType = 1;
            StringUtils.antiAddictionLoginType = 0;
            form.iv_close.performClick();
            assertEquals("确定切换其他账号？", dialogText(form));
            assertFalse(form.isFinishing());
            assertEquals(1, StringUtils.antiAddictionType);
        } finally {
            // Runs whether or not the asserts pass, after the test changed StringUtils' statics,
            // and before the settings route is restored.
            StringUtils.init();
            serve(settings);
        }
    }

    private static String dialogText(Activity form) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the newest AlertDialog's content view, found by resource name within the form.
        return ((TextView) dialog.findViewById(ResourceUtils.getResId(form, "id", "xyyou_tv_content_dialog"))).getText().toString();
    }

    /** The settings the server gives from now on; the next game start fetches them. */
    private static void serve(String settings) {
        server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.ok("ok", settings));
        // Clearing the cached settings and the loaded flag makes the next start fetch from the new
        // route.
        XYSdkPresenter.setSettings(null);
        XYSdkPresenter.sdkSettingsLoaded = false;
    }

    private static Clock at(LocalDateTime time) {
        // A clock fixed at one instant, whose local time in the system default zone is always the
        // given time.
        return Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    /** A remembered account without real name logs in from the game's login() hook; the form the SDK opens. */
    private XYRealNameActivity loginUnverified(String name) throws Exception {
        return loginUnverified(name, XYRealNameActivity.class);
    }

    private <T extends Activity> T loginUnverified(String name, Class<T> form) throws Exception {
        // The account is kept in the field, so tests can read the server's record after the form
        // is submitted.
        account = server.accounts.add(name, "pass1234");
        new AccountStore(app).save(new AccountInfo(name, "pass1234", System.currentTimeMillis(), account.id, account.token, "0"));
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings must be loaded before the login hook, or the login would run without them.
        waitFor(() -> XYSdkPresenter.getSettings(game) != null);
        GameLogin.login(game);
        Robolectric.buildActivity(XYChangeAccountActivity.class, GameLogin.started(XYChangeAccountActivity.class)).setup().get()
                .actionButton.performClick();
        // Returns the form of the requested class that the SDK starts after the account is chosen.
        return Robolectric.buildActivity(form, GameLogin.started(form)).setup().get();
    }

    private static void submit(XYRealNameActivity form, String name, String idNumber) {
        // lastClickTime is static and shared by every form, so it is zeroed before each tap to
        // keep an earlier tap from affecting this one.
        BaseControlActivity.lastClickTime = 0;
        form.nameEdit.setText(name);
        form.cardEdit.setText(idNumber);
        form.okButton.performClick();
    }

    private static void submit(XYNewRealNameActivity form, String name, String idNumber) {
        // Zeroed for the same reason as in the other submit, since the new form is tapped twice in
        // a row as well.
        BaseControlActivity.lastClickTime = 0;
        form.et_name.setText(name);
        form.et_idcard.setText(idNumber);
        form.iv_confirm.performClick();
    }
}
