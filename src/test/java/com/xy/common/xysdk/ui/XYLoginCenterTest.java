/*
 * Tests the game-facing login flow through the login centre with auto-login off. Each test resets
 * GameLogin state and the game's callback fields, remembers accounts in AccountStore, calls the
 * game's login through login() and opens whichever screen GameLogin recorded as started. Results
 * reach the game through MainActivityBase.lastCallback and lastMessage, while the stub server's
 * call log confirms reports, auto-login requests and share flags. Several tests change an account
 * on the server after remembering it, so the stored copy and the server disagree in a chosen way.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.alvinex.wzcq.xy.MainActivity;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.util.AccountSyncUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import my.alvinex.common.MainActivityBase;

import org.json.JSONArray;
import org.json.JSONObject;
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

/** The game's login, switch, logout and exit hooks through the login centre, with settings autologin "0". */
@RunWith(RobolectricTestRunner.class)
public class XYLoginCenterTest {
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Comes from GameLogin rather than SdkTest, matching the login helpers used throughout
        // this class.
        server = GameLogin.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GameLogin.reset(app);
        // Both fields are cleared so assertNull on lastMessage and waits on lastCallback see only
        // this test's results.
        MainActivityBase.lastCallback = MainActivityBase.lastMessage = null;
    }

    @Test
    public void rememberedAccountLogsInFromTheList() throws Exception {
        Accounts.Account account = remember("player01");
        MainActivity game = login();
        XYChangeAccountActivity list = open(XYChangeAccountActivity.class);
        assertEquals("player01", list.accountText.getText().toString());
        // The list also shows the game label and version on two lines.
        assertEquals("游戏\nv14.02", list.versionText.getText().toString());

        list.actionButton.performClick();
        waitFor(() -> MainActivityBase.lastMessage != null);
        JSONObject sent = new JSONObject(MainActivityBase.lastMessage);
        assertEquals("login", MainActivityBase.lastCallback);
        assertEquals(account.token, sent.getString("Token"));
        assertEquals(account.id, sent.getString("userid"));
        assertEquals(account.id, game.uid);
        assertTrue(list.isFinishing());
        // The login report arrives asynchronously; the last one in the shared log must be a login
        // event.
        waitFor(() -> !server.calls("/sdkv3/account/loginReport").isEmpty());
        List<Map<String, String>> reports = server.calls("/sdkv3/account/loginReport");
        assertEquals("login", reports.get(reports.size() - 1).get("event"));
    }

    @Test
    public void noRememberedAccountOpensTheLoginScreen() throws Exception {
        login();
        assertFalse(GameLogin.started(XYLoginThemeActivity.class).getBooleanExtra("isNeedBack", true));
    }

    @Test
    public void unreadableRememberedAccountsOpenTheLoginScreen() throws Exception {
        // Stores a truncated JSON array under the accounts key, so no remembered account can be
        // read and login opens the form without a back option.
        app.getSharedPreferences(AccountStore.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(AccountStore.KEY_ACCOUNTS, "[{\"account\":").commit();
        login();
        Intent started = GameLogin.started(XYLoginThemeActivity.class);
        assertFalse(started.getBooleanExtra("isNeedBack", true));

        // logging in there remembers the account in place of the unreadable record
        server.accounts.add("player09", "pass1234").realName = "1";
        XYLoginThemeActivity screen = Robolectric.buildActivity(XYLoginThemeActivity.class, started).setup().get();
        // Switches to the account-and-password layout before the fields are filled.
        screen.accountLoginLayout.performClick();
        screen.accountEdit.setText("player09");
        screen.passwordEdit.setText("pass1234");
        screen.actionButton.performClick();
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        // The new login must replace the unreadable record with this account as the first stored
        // entry.
        assertEquals("player09", new AccountStore(app).getAccounts().get(0).getAccount());
    }

    @Test
    public void deletingAccountsEmptiesTheStoreThenOpensTheLoginScreen() throws Exception {
        remember("player02");
        remember("player03");
        login();
        XYChangeAccountActivity list = open(XYChangeAccountActivity.class);
        // Opens the drop-down of remembered accounts; row 1 is noted as the one that should
        // survive, because delete always removes row 0.
        list.inputLayout.performClick();
        String kept = list.accountList.get(1).getAccount();

        delete(list);
        List<AccountInfo> stored = new AccountStore(app).getAccounts();
        assertEquals(1, stored.size());
        assertEquals(kept, stored.get(0).getAccount());

        // Deleting the last account must empty the store, open the login screen and finish the
        // list.
        delete(list);
        assertTrue(new AccountStore(app).getAccounts().isEmpty());
        GameLogin.started(XYLoginThemeActivity.class);
        assertTrue(list.isFinishing());
    }

    @Test
    public void logoutHooksReachTheGameAndExitCanBeCancelled() throws Exception {
        remember("player04");
        MainActivity game = login();
        open(XYChangeAccountActivity.class).actionButton.performClick();
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));

        game.logoutAccount();
        assertEquals("logout", MainActivityBase.lastCallback);
        assertNull(XYLoginCenter.getUser());
        // Reset between the hooks so the second assertion proves changeAccount itself reported the
        // logout.
        MainActivityBase.lastCallback = null;
        game.changeAccount();
        assertEquals("logout", MainActivityBase.lastCallback);

        // logout shows an exit dialog; the negative button must dismiss it and leave the game
        // running.
        game.logout();
        ShadowLooper.idleMainLooper();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void refusedTokenOpensTheLoginScreenWithTheAccountFilledIn() throws Exception {
        // The stored token was saved before this change, so the server now refuses it.
        remember("player05").token = "renewed";
        login();
        open(XYChangeAccountActivity.class).actionButton.performClick();
        Intent form = GameLogin.started(XYLoginThemeActivity.class);
        assertEquals(2, form.getIntExtra("code", 0));
        assertEquals("player05", form.getStringExtra("showAccout"));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivityBase.lastMessage);
    }

    @Test
    public void accountWithoutRealNameGoesToTheRealNameCheck() throws Exception {
        // The server now reports no real name for the account, so login must go to the real-name
        // check and send nothing to the game.
        remember("player06").realName = "0";
        login();
        open(XYChangeAccountActivity.class).actionButton.performClick();
        GameLogin.started(XYRealNameActivity.class);
        assertNull(MainActivityBase.lastMessage);
    }

    @Test
    public void pluginFoundByTheServerLogsTheUserOut() throws Exception {
        Accounts.Account account = remember("player07");
        MainActivity game = login();
        open(XYChangeAccountActivity.class).actionButton.performClick();
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));

        // The server now flags a plugin for the account; detectOffendingPlugins must log the user
        // out with a toast.
        account.plugin = "1";
        XYLoginCenter.instance().detectOffendingPlugins(game, account.id);
        waitFor(() -> "logout".equals(MainActivityBase.lastCallback));
        assertEquals("检测到违规插件，请关闭后重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(XYLoginCenter.getUser());
    }

    @Test
    public void accountSharedOnTheDeviceJoinsTheList() throws Exception {
        Accounts.Account account = server.accounts.add("shared01", "pass1234");
        account.realName = "1";
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shared account file in external storage is written with read and write permission
        // granted, so the SDK's account sync can find it.
        File shared = new File(Environment.getExternalStorageDirectory(), AccountSyncUtils.SHARED_FILE);
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), new JSONArray().put(new JSONObject().put("account", "shared01").put("loginTime", 1)
                .put("token", account.token).put("uid", account.id).put("type", "0")).toString().getBytes(StandardCharsets.UTF_8));
        login();
        XYChangeAccountActivity list = open(XYChangeAccountActivity.class);
        assertEquals("shared01", list.accountText.getText().toString());

        list.actionButton.performClick();
        waitFor(() -> "login".equals(MainActivityBase.lastCallback));
        List<Map<String, String>> logins = server.calls("/sdkv3/account/sdkAutoLogin");
        // The auto-login request must flag the shared token, and the account must then be saved in
        // the local store.
        assertEquals("1", logins.get(logins.size() - 1).get("is_share_token"));
        assertEquals(account.id, new AccountStore(app).getAccounts().get(0).getUid());
    }

    /** An account of the server, remembered on this device after an earlier login. */
    private Accounts.Account remember(String name) {
        Accounts.Account account = server.accounts.add(name, "pass1234");
        account.realName = "1";
        // Saved with the server's id and token so that logging in from the list succeeds unless a
        // test changes the account afterwards.
        new AccountStore(app).save(new AccountInfo(name, "pass1234", System.currentTimeMillis(), account.id, account.token, "0"));
        return account;
    }

    /** The game's login(). */
    private MainActivity login() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameLogin.login(game);
        return game;
    }

    private <T extends android.app.Activity> T open(Class<T> screen) throws Exception {
        // Builds the requested screen from the intent GameLogin recorded as started for it.
        return Robolectric.buildActivity(screen, GameLogin.started(screen)).setup().get();
    }

    /** Deletes the first row of the open account list and confirms. */
    private void delete(XYChangeAccountActivity list) {
        // Clicks the delete icon of the first row's view, then confirms with the list's delete
        // button.
        list.accountAdapter.getView(0, null, list.accountListView)
                .findViewById(ResourceUtils.getId(list, "id", "xy_iv_del_itemaccount")).performClick();
        list.deleteButton.performClick();
    }
}
