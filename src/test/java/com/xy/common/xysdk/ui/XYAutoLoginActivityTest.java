/*
 * Tests the auto-login screen that the game's login reaches when the served settings enable
 * auto-login. The screen names the most recent remembered account and logs in with its stored
 * token only after a delay, so tests advance the main looper's clock. The result reaches the game
 * as JSON in MainActivityBase.lastMessage and the server records the auto-login request. Switching
 * account must cancel the pending login, and a refused token must send the user to the login form
 * with the account filled in.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvinex.wzcq.xy.MainActivity;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

/** Auto-login of the last account with the served settings (autologin "1"). */
@RunWith(RobolectricTestRunner.class)
public class XYAutoLoginActivityTest {
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only phone-state is granted, which is all these screens need in the tests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void lastAccountLogsInWithItsToken() throws Exception {
        Accounts.Account account = server.accounts.add("auto01", "pass1234");
        account.realName = "1";
        // An older entry with an earlier login time is saved first; the screen must pick the later
        // entry.
        new AccountStore(app).save(new AccountInfo("older", "pass1234", 1000L, "1", "t", "0"));
        new AccountStore(app).save(new AccountInfo("auto01", "pass1234", System.currentTimeMillis(), account.id, account.token, "0"));

        // Runs the game's login hook, which must start the auto-login screen; GameLogin.started
        // returns that intent.
        GameLogin.login(Robolectric.buildActivity(MainActivity.class).setup().get());
        XYAutoLoginActivity screen = Robolectric.buildActivity(XYAutoLoginActivity.class, GameLogin.started(XYAutoLoginActivity.class)).setup().get();
        assertEquals("auto01，正在登录...", screen.accountText.getText().toString());

        // The login fires only after a delay, so the main looper's clock is advanced two seconds
        // before waiting for the game's message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> MainActivityBase.lastMessage != null);
        JSONObject sent = new JSONObject(MainActivityBase.lastMessage);
        assertEquals(account.token, sent.getString("Token"));
        assertEquals(account.id, sent.getString("userid"));
        // The first auto-login call in the log is used, which assumes no earlier test in this
        // class has made one.
        Map<String, String> request = server.calls("/sdkv3/account/sdkAutoLogin").get(0);
        assertEquals(account.token, request.get("token"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchingStopsTheAutoLogin() throws Exception {
        XYAutoLoginActivity screen = Robolectric.buildActivity(XYAutoLoginActivity.class, intent("auto02", "2", "t2")).setup().get();
        screen.switchText.performClick();
        GameLogin.started(XYChangeAccountActivity.class);
        assertTrue(screen.isFinishing());
        // The count is taken before advancing the clock, so any login still pending would show up
        // as an extra call.
        int sent = server.calls("/sdkv3/account/sdkAutoLogin").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(sent, server.calls("/sdkv3/account/sdkAutoLogin").size());
    }

    @Test
    public void refusedTokenOpensTheLoginScreenWithTheAccountFilledIn() throws Exception {
        Accounts.Account account = server.accounts.add("auto03", "pass1234");
        // The token "expired" is not the server's token for this account, so the login must be
        // refused.
        Robolectric.buildActivity(XYAutoLoginActivity.class, intent("auto03", account.id, "expired")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent form = GameLogin.started(XYLoginThemeActivity.class);
        // The form must open with code 2 and the account name in the showAccout extra.
        assertEquals(2, form.getIntExtra("code", 0));
        assertEquals("auto03", form.getStringExtra("showAccout"));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the screen's intent directly, without the game's login, with the account, uid, token
     * and type extras.
     */
    private Intent intent(String account, String uid, String token) {
        return new Intent(app, XYAutoLoginActivity.class).putExtra("account", account).putExtra("uid", uid)
                .putExtra("token", token).putExtra("type", "0");
    }
}
