/*
 * Sets up a game that has started and logged in a fresh account through the SDK's account list.
 * server() gives a StubServer with autologin off. The constructor resets the login centre, starts
 * MainActivity, adds and remembers an account, calls the login hook and taps the change-account
 * screen's action. The static lastLogin spaces all login() calls. started() uses up Robolectric's
 * queue of started activities, so screens must be read in the order they open.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.alvinex.wzcq.xy.MainActivity;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game started and a user logged in through its login() hook, from the list of remembered accounts. */
final class GameLogin {
    /**
     * Counts constructions, so each login gets its own account name (player1, player2, …).
     */
    private static int users;
    /**
     * Static, so the 2 s spacing holds across every GameLogin and every direct call to login().
     */
    static long lastLogin;
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<MainActivity> game;
    final Accounts.Account account;

    /** The server, with settings autologin "0": each login goes through the account list. */
    static StubServer server() throws Exception {
        StubServer server = SdkTest.server();
        // String.replace changes nothing if the settings text lacks that exact spacing, and
        // autologin would then stay on.
        String settings = StubServer.data("settings.json").replace("\"autologin\": \"1\"", "\"autologin\": \"0\"");
        server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.ok("ok", settings));
        return server;
    }

    GameLogin(StubServer server) throws Exception {
        reset(app);
        game = Robolectric.buildActivity(MainActivity.class).setup();
        account = server.accounts.add("player" + ++users, "pass1234");
        // Marked as verified, so this login does not stop at a real-name form.
        account.realName = "1";
        // Remembering the account is what lets the change-account screen offer it.
        new AccountStore(app).save(new AccountInfo(account.account, "pass1234", System.currentTimeMillis(), account.id, account.token, "0"));
        login(game.get());
        Robolectric.buildActivity(XYChangeAccountActivity.class, started(XYChangeAccountActivity.class)).setup().get()
                .actionButton.performClick();
        // Waits on this account's id rather than on any user, because reset() cleared the user but
        // the login completes asynchronously.
        waitFor(() -> XYLoginCenter.getUser() != null && account.id.equals(XYLoginCenter.getUser().id));
    }

    /** The phone-state permission granted and the login centre cleared: its statics (user, opening screen) outlive a test. */
    static void reset(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        XYLoginCenter.instance().logout(app);
        XYLoginCenter.instance().isOpeningLogin = false;
    }

    /** The game's login() hook; LoginRunnable drops a login within 2 s of the one before, so this waits that out. */
    static void login(MainActivity game) throws Exception {
        // Example: lastLogin 1000 and now 2500 sleeps 1000 + 2100 − 2500 = 600 ms. On the first
        // call lastLogin is 0, so the result is negative and clamped to 0.
        Thread.sleep(Math.max(0, lastLogin + 2100 - System.currentTimeMillis()));
        lastLogin = System.currentTimeMillis();
        game.login();
    }

    /** Waits for the next started activity of that class (others the app started meanwhile are skipped). */
    static Intent started(Class<?> type) throws Exception {
        // A one-slot array, because the lambda may only capture an effectively final variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call removes the intent from the queue, so activities of other classes are lost
            // for good.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
