/*
 * Drives the SDK's login screen end to end under Robolectric against one stub server shared by
 * every test. Each test starts the game, calls GameLogin.login, builds the screen from the intent
 * GameLogin recorded, taps its views, then waits on the server's recorded calls, on toasts, or on
 * MainActivityBase.lastCallback and lastMessage, which carry the game's login result. setUp clears
 * GameLogin, the click-debounce clock and that result so tests don't see each other's state. The
 * helpers build on each other: open serves a settings JSON and waits for it to load, registerPage
 * and accountLogin start from open, and captcha waits for RiskControl's dialog. Any test that
 * changes a route or a system property restores it in finally.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alvinex.wzcq.xy.MainActivity;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.xy.common.xysdk.RiskControl;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import my.alvinex.common.MainActivityBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login screen the game's login() opens when no account is remembered, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XYLoginThemeActivityTest {
    /**
     * Started once for the class, so accounts added by one test stay for the rest; each test
     * therefore uses its own account name and phone number.
     */
    private static StubServer server;
    /**
     * The default settings JSON; risk() derives variants from it by string replacement, and tests
     * that re-route the settings endpoint route it back to this.
     */
    private static String settings;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
        settings = StubServer.data("settings.json");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts each test from a cleared GameLogin state, so login() opens the login screen
        // again.
        GameLogin.reset(app);
        // Zero puts the last click far in the past, so the first tap of a test is never dropped by
        // the 1 s debounce after a click from the test before.
        BaseControlActivity.lastClickTime = 0;
        // Cleared so that waiting for "login" sees only this test's result, and assertNull on it
        // means the game has had no login yet.
        MainActivityBase.lastCallback = MainActivityBase.lastMessage = null;
    }

    @Test
    public void loginScreenOpensWithoutTheSettingsOnAPhoneWithASim() throws Exception {
        // A ready SIM is the case where one-click login could be offered; with the settings
        // failing to load, the screen must still open on the phone page with the one-click layout
        // hidden.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.error("服务器繁忙"));
        // Clears any settings already loaded, so the screen opens with none.
        XYSdkPresenter.setSettings(null);
        try {
            GameLogin.login(Robolectric.buildActivity(MainActivity.class).setup().get());
            // Robolectric only records startActivity, so the screen is built by hand from the
            // intent GameLogin.started returns for that class.
            XYLoginThemeActivity login = Robolectric.buildActivity(XYLoginThemeActivity.class, GameLogin.started(XYLoginThemeActivity.class)).setup().get();
            assertEquals(1, login.currentPage);
            assertFalse(login.oneClickLoginLayout.isShown());
        } finally {
            // Routed back in finally because the server is shared, and a failed assertion would
            // otherwise leave the endpoint failing for later tests.
            server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.ok("ok", settings));
        }
    }

    @Test
    public void phoneLoginWithTheCodeSentToThePhone() throws Exception {
        Accounts.Account owner = account("phone01");
        owner.phone = "13600000001";
        XYLoginThemeActivity login = open(settings);
        assertEquals(1, login.currentPage);
        login.phoneAgreementCheck.performClick();
        // Ten digits fail the local format check: a toast, no page change, and the loop at the end
        // shows that no code was ever requested for this number.
        login.phoneEdit.setText("1360000000");
        login.actionButton.performClick();
        assertEquals("手机号格式错误", toast());
        assertEquals(1, login.currentPage);

        login.phoneEdit.setText("13600000001");
        login.actionButton.performClick();
        // Page 4 is code entry; the number is masked to its first three and last four digits,
        // 13600000001 giving 136****0001.
        waitFor(() -> login.currentPage == 4);
        assertEquals("136****0001", login.phoneText.getText().toString());
        // The stub server keeps the code it generated for each number, so the test types exactly
        // what the phone would receive.
        typeCode(login, server.smsCode("13600000001"));
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        assertEquals(owner.id, new JSONObject(MainActivityBase.lastMessage).getString("userid"));
        // Every recorded sendMobileCode request is checked, proving the short number was rejected
        // before any request went out.
        for (Map<String, String> sent : server.calls("/sdkv3/account/sendMobileCode")) {
            assertFalse(sent.get("mobile").equals("1360000000"));
        }
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        Accounts.Account account = account("player11");
        XYLoginThemeActivity login = open(settings);
        login.accountLoginLayout.performClick();
        assertEquals(2, login.currentPage);
        // With both fields empty the tap is refused locally, before any request.
        login.actionButton.performClick();
        assertEquals("请输入账号", toast());

        // the button drops a tap within 1 s of the one before
        Thread.sleep(1000);
        login.accountEdit.setText("player11");
        login.passwordEdit.setText("wrong123");
        login.actionButton.performClick();
        // The server's refusal comes back as a toast; the screen stays on page 2 and does not
        // close.
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertEquals(2, login.currentPage);
        assertFalse(login.isFinishing());

        Thread.sleep(1000);
        login.passwordEdit.setText("pass1234");
        login.actionButton.performClick();
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        // The account's token from the server is passed to the game under the key "Token".
        assertEquals(account.token, new JSONObject(MainActivityBase.lastMessage).getString("Token"));
        waitFor(login::isFinishing);
    }

    @Test
    public void registeringTheGeneratedAccountShowsItThenStartsTheGame() throws Exception {
        XYLoginThemeActivity login = registerPage();
        String name = login.accountEdit.getText().toString();
        String password = login.passwordEdit.getText().toString();
        // An all-digit name is refused locally; the loop over the register calls below shows it
        // never reached the server.
        login.accountEdit.setText("12345678");
        login.actionButton.performClick();
        assertEquals("账号不能是纯数字", toast());

        login.accountEdit.setText(name);
        login.actionButton.performClick();
        // Page 5 shows the new credentials read-only; the server stored exactly the password that
        // was generated into the field.
        waitFor(() -> login.currentPage == 5);
        assertEquals(password, server.accounts.get(name).password);
        assertEquals(name, login.accountEdit.getText().toString());
        assertEquals(password, login.passwordEdit.getText().toString());
        assertFalse(login.accountEdit.isEnabled());
        for (Map<String, String> sent : server.calls("/sdkv3/account/register")) {
            assertFalse(sent.get("account").equals("12345678"));
        }

        // The start button on page 5.
        login.actionButton.performClick();
        // a new account has no real name yet: the real-name form comes before the game
        XYRealNameActivity form = Robolectric.buildActivity(XYRealNameActivity.class, GameLogin.started(XYRealNameActivity.class)).setup().get();
        form.nameEdit.setText("张三");
        form.cardEdit.setText("110101199003074530");
        form.okButton.performClick();
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        assertEquals(server.accounts.get(name).id, new JSONObject(MainActivityBase.lastMessage).getString("userid"));
    }

    @Test
    public void theStartPageSavesTheCredentialsToTheGalleryAndCountsDownIntoTheGame() throws Exception {
        // Granted so the start page is allowed to write the credentials picture to the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XYLoginThemeActivity login = registerPage();
        String name = login.accountEdit.getText().toString();
        // the gallery's first new picture
        ShadowContentResolver gallery = shadowOf(login.getContentResolver());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Bytes the screen writes to the first new image Uri are captured here, so the picture can
        // be decoded and measured afterwards.
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        login.actionButton.performClick();
        waitFor(() -> login.currentPage == 5);
        // the player's identity is verified meanwhile, so the game is entered without the form
        server.accounts.get(name).realName = "1";

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // One second of main-looper time lets the save run; the picture is a PNG as wide as the
        // window's decor view, that is a capture of the page.
        main.idleFor(Duration.ofSeconds(1));
        assertEquals("账号截图已保存到系统相册", toast());
        assertEquals("image/png", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap saved = BitmapFactory.decodeByteArray(picture.toByteArray(), 0, picture.size());
        assertEquals(login.getWindow().getDecorView().getWidth(), saved.getWidth());
        // Three seconds in all: the button now counts down as "开始游戏（Ns）" with N from 1 to 4, and
        // the game still has no login.
        main.idleFor(Duration.ofSeconds(2));
        assertTrue(login.actionButton.getText().toString().matches("开始游戏（[1-4]s）"));
        assertNull(MainActivityBase.lastCallback);

        // Four more seconds, seven in all, runs past the countdown, so the game is entered without
        // a tap; with realName set above, no real-name form comes first.
        main.idleFor(Duration.ofSeconds(4));
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        assertEquals(server.accounts.get(name).id, new JSONObject(MainActivityBase.lastMessage).getString("userid"));
    }

    @Test
    public void aNewAccountQuicklyBindsAPhoneByItsCode() throws Exception {
        XYLoginThemeActivity login = registerPage();
        String name = login.accountEdit.getText().toString();
        login.actionButton.performClick();
        waitFor(() -> login.currentPage == 5);

        login.bindPhoneButton.performClick();
        // Page 7 takes the number to bind; page 8 takes its code; success returns to page 5 with
        // the confirmation text, and the server records the phone on the account.
        assertEquals(7, login.currentPage);
        login.phoneEdit.setText("13500000002");
        login.actionButton.performClick();
        waitFor(() -> login.currentPage == 8);
        typeCode(login, server.smsCode("13500000002"));
        waitFor(() -> login.currentPage == 5);
        assertEquals("13500000002", server.accounts.get(name).phone);
        assertEquals("恭喜，手机绑定成功！", login.bindSuccessText.getText().toString());
    }

    @Test
    public void riskyAccountLogsInAfterTheRiskServicesCaptcha() throws Exception {
        // Marks the server's account so that its login asks for a captcha first.
        account("risky01").riskLevel = "VERIFY";
        // Risk control on with the "shumei" platform, so the captcha is the SmCaptchaWebView
        // inside RiskControl's dialog.
        XYLoginThemeActivity login = accountLogin(open(risk("shumei")), "risky01");
        SmCaptchaWebView captcha = captcha(login);
        assertNull(MainActivityBase.lastCallback);

        // In the stub view a click passes the check; the login then completes and RiskControl
        // drops its dialog.
        captcha.performClick();
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        assertNull(RiskControl.getInstance().dialog);
    }

    @Test
    public void captchaCheckThatCannotReachTheServerIsReportedToTheLoginScreen() throws Exception {
        account("risky04").riskLevel = "VERIFY";
        XYLoginThemeActivity login = accountLogin(open(risk("shumei")), "risky04");
        SmCaptchaWebView captcha = captcha(login);
        // the network fails while the captcha's pass is being checked: nothing listens on that port
        String origin = System.getProperty("xysdk.server");
        int port;
        // Port 0 makes the system pick a free port; the socket closes at the end of this block,
        // leaving the port free with nothing listening on it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        System.setProperty("xysdk.server", "http://127.0.0.1:" + port);
        try {
            captcha.performClick();
            // The failed connection surfaces as this toast, the dialog is dropped and the game
            // gets no login.
            waitFor(() -> "操作异常，请重新再试".equals(toast()));
        } finally {
            System.setProperty("xysdk.server", origin);
        }
        assertNull(RiskControl.getInstance().dialog);
        assertNull(MainActivityBase.lastCallback);
    }

    @Test
    public void accountFlaggedForAnSmsCheckLogsInWithTheCodeSentToItsPhone() throws Exception {
        Accounts.Account flagged = account("risky03");
        flagged.phone = "13700000003";
        // This flag sends the login to page 9, phone entry titled "绑定手机号", instead of logging in.
        flagged.riskLevel = "MOBILE_VERIFY";
        XYLoginThemeActivity login = accountLogin(open(risk("shumei")), "risky03");
        waitFor(() -> login.currentPage == 9);
        assertEquals("绑定手机号", login.titleText.getText().toString());
        login.phoneEdit.setText("13700000003");
        login.actionButton.performClick();
        // The captcha has to be passed before the code is sent; the server then records the number
        // on riskSendMobileCode and the screen moves to page 10.
        captcha(login).performClick();

        waitFor(() -> login.currentPage == 10);
        assertEquals("137****0003", login.phoneText.getText().toString());
        assertEquals("13700000003", last(server.calls("/sdkv3/account/riskSendMobileCode")).get("mobile"));
        assertNull(MainActivityBase.lastCallback);
        // the page drops a tap within 1 s of the login's
        Thread.sleep(1000);
        typeCode(login, server.smsCode("13700000003"));
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        assertEquals(flagged.id, new JSONObject(MainActivityBase.lastMessage).getString("userid"));
        // The account that passed the SMS check is reported on riskMobileHandle.
        assertEquals("risky03", last(server.calls("/sdkv3/account/riskMobileHandle")).get("account"));
    }

    @Test
    public void resetPasswordFlaggedForAnSmsCheckIsVerifiedOnTheLoginScreen() throws Exception {
        Accounts.Account flagged = account("risky05");
        // Both the bound phone and the phone are set, so the reset code reaches 13700000005.
        flagged.bindPhone = flagged.phone = "13700000005";
        flagged.riskLevel = "MOBILE_VERIFY";
        open(risk("shumei"));
        // the password is reset; the login that follows meets the risk check
        XYForgetPWActivity forget = Robolectric.setupActivity(XYForgetPWActivity.class);
        // The self-service button starts the reset; after the account name is typed, the action
        // button sends the code, and the test waits until the server has made it.
        forget.findViewById(ResourceUtils.getId(forget, "id", "xy_btn_zizhu_forgetpw")).performClick();
        ((EditText) forget.findViewById(ResourceUtils.getId(forget, "id", "xy_et_account_forgetpw"))).setText("risky05");
        forget.findViewById(ResourceUtils.getId(forget, "id", "xy_btn_action_forgetpw")).performClick();
        waitFor(() -> server.smsCode("13700000005") != null);
        LinearLayout cells = forget.findViewById(ResourceUtils.getId(forget, "id", "xy_cv_code_forgetpw"));
        // The reset page has its own six code cells, filled one digit each as a user types.
        for (int i = 0; i < 6; i++) {
            ((EditText) cells.getChildAt(i)).setText(server.smsCode("13700000005").substring(i, i + 1));
        }
        // The password fields show only after the code is accepted.
        waitFor(() -> forget.findViewById(ResourceUtils.getId(forget, "id", "xy_ll_password_forgetpw")).isShown());
        ((EditText) forget.findViewById(ResourceUtils.getId(forget, "id", "xy_et_password_login"))).setText("newpass5");
        // Submitting the new password logs in, and that login meets the account's SMS risk check.
        forget.findViewById(ResourceUtils.getId(forget, "id", "xy_btn_action_forgetpw")).performClick();

        Intent[] page9 = new Intent[1];
        // getNextStartedActivity consumes one recorded intent per call, so each poll tests the
        // next start until one carries code 9; the one-element array carries it out of the lambda.
        waitFor(() -> (page9[0] = shadowOf(forget).getNextStartedActivity()) != null && page9[0].getIntExtra("code", 0) == 9);
        XYLoginThemeActivity login = Robolectric.buildActivity(XYLoginThemeActivity.class, page9[0]).setup().get();
        login.phoneEdit.setText("13700000005");
        login.actionButton.performClick();
        captcha(login).performClick();
        waitFor(() -> login.currentPage == 10);
        Thread.sleep(1000);
        typeCode(login, server.smsCode("13700000005"));
        waitFor(login::isFinishing);
        // Opened from the reset flow, the screen ends by finishing with result code 22001 for its
        // caller.
        assertEquals(22001, shadowOf(login).getResultCode());
    }

    @Test
    public void riskyAccountLogsInAfterTheSdksSliderIsVerified() throws Exception {
        account("risky02").riskLevel = "VERIFY";
        // risk("xy") selects the SDK's own slider activity instead of the Shumei view.
        accountLogin(open(risk("xy")), "risky02");
        XYSwipCaptchaActivity slider = Robolectric.buildActivity(XYSwipCaptchaActivity.class, GameLogin.started(XYSwipCaptchaActivity.class)).setup().get();
        // the picture the piece is cut from arrives from the server
        waitFor(() -> slider.captchaView.getDrawable() != null);

        // the user drags the piece to the gap they see in the picture
        Field gapX = slider.captchaView.getClass().getDeclaredField("gapX");
        gapX.setAccessible(true);
        int gap = gapX.getInt(slider.captchaView);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider.dragBar).getOnSeekBarChangeListener();
        // A drag is played as start, progress to the gap, a 300 ms hold, then stop; releasing
        // submits the answer.
        drag.onStartTrackingTouch(slider.dragBar);
        slider.dragBar.setProgress(gap);
        Thread.sleep(300);
        drag.onStopTrackingTouch(slider.dragBar);
        waitFor(slider::isFinishing);

        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        Map<String, String> check = last(server.calls("/sdkv3/account/captchaVerify"));
        assertEquals("risky02", check.get("account"));
        // The server receives the dragged value and the drag time, which is at least the 300 ms
        // held above.
        assertEquals(String.valueOf(gap), check.get("sliding_value"));
        assertTrue(Integer.parseInt(check.get("sliding_time")) >= 300);
    }

    /** A verified account of the server with the password pass1234. */
    private static Accounts.Account account(String name) {
        // Every test account shares this password, which accountLogin types in.
        Accounts.Account account = server.accounts.add(name, "pass1234");
        // A real name is set so login skips the real-name form.
        account.realName = "1";
        return account;
    }

    /** The settings with risk control on for account login, on that platform. */
    private static String risk(String platform) {
        // Each replace needs an exact match in settings.json, spacing included; if one fails to
        // match, the served settings stay as they are. The third swaps an array that is written
        // with escaped quotes inside a JSON string.
        return settings.replace("\"risk_control_status\": \"0\"", "\"risk_control_status\": \"1\"")
                .replace("\"risk_control_plat\": \"xy\"", "\"risk_control_plat\": \"" + platform + "\"")
                .replace("[\\\"1\\\",\\\"3\\\"]", "[\\\"2\\\"]");
    }

    /** The game started with these settings served, then its login(): the login screen it opens. */
    private XYLoginThemeActivity open(String served) throws Exception {
        server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.ok("ok", served));
        // Reset before the game is built, so the wait below waits for this load and not one from
        // an earlier test.
        XYSdkPresenter.sdkSettingsLoaded = false;
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> XYSdkPresenter.sdkSettingsLoaded);
        GameLogin.login(game);
        return Robolectric.buildActivity(XYLoginThemeActivity.class, GameLogin.started(XYLoginThemeActivity.class)).setup().get();
    }

    /** The register page, filled with the account the server generated, agreement ticked. */
    private XYLoginThemeActivity registerPage() throws Exception {
        XYLoginThemeActivity login = open(settings);
        login.accountLoginLayout.performClick();
        login.registerText.performClick();
        assertEquals(3, login.currentPage);
        // The generated account arrives from the server, so the fields fill only later.
        waitFor(() -> login.accountEdit.length() > 0);
        assertEquals("已随机生成试玩账号，可手动修改。", toast());
        // Ticked so the register tap is not refused for the agreement.
        login.registerAgreementCheck.performClick();
        return login;
    }

    /**
     * Opens the account page and submits the shared password; it returns the same screen so calls
     * can be chained.
     */
    private static XYLoginThemeActivity accountLogin(XYLoginThemeActivity login, String name) {
        login.accountLoginLayout.performClick();
        login.accountEdit.setText(name);
        login.passwordEdit.setText("pass1234");
        login.actionButton.performClick();
        return login;
    }

    /** The risk service's captcha in the dialog the login screen shows. */
    private static SmCaptchaWebView captcha(XYLoginThemeActivity login) throws Exception {
        // The captcha view is the first child of the box in the dialog's view, found once the
        // dialog is showing.
        waitFor(() -> RiskControl.getInstance().dialog != null && RiskControl.getInstance().dialog.isShowing());
        LinearLayout box = RiskControl.getInstance().dialogView.findViewById(ResourceUtils.getId(login, "id", "xy_ll_xywebview_captcha"));
        return (SmCaptchaWebView) box.getChildAt(0);
    }

    private static Map<String, String> last(List<Map<String, String>> calls) {
        // Throws if nothing was recorded on that path.
        return calls.get(calls.size() - 1);
    }

    /** Types the SMS code into the six cells as the user does; the last cell submits it. */
    private static void typeCode(XYLoginThemeActivity login, String code) {
        // One character goes into each cell; a code longer than the cells runs past the last
        // child, where getChildAt gives null.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) login.codeView.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private static String toast() {
        // Only the latest toast is read, so a check sees the newest message and not earlier ones.
        return ShadowToast.getTextOfLatestToast();
    }
}
