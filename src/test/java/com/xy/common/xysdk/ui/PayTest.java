/*
 * Drives MainActivity's pay and submitExtendData hooks against a StubServer, with a user entered
 * straight into XYLoginCenter. pay() calls the game's hook and then wraps XYPayCenter's callback
 * so every result is both recorded and passed on. It returns the pay dialog taken from the
 * started-activity queue. Tests click through the dialog and the pay real-name form and check the
 * server's orders and role calls. They also check that a pay-return link resolves to
 * AlipayTargetActivity.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alvinex.wzcq.xy.MainActivity;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's pay and role reports, from MainActivity's pay and submitExtendData hooks. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The game's order JSON. productName and price come back as the dialog's texts ("60元宝", "6元"),
     * and extra1 becomes the server order's cpOrderId.
     */
    private static final String ORDER = "{\"productId\":\"p6\",\"productName\":\"60元宝\",\"price\":\"6\",\"currency\":\"CNY\","
            + "\"serverId\":\"s1\",\"serverName\":\"一区\",\"notifyUrl\":\"https://game.example/notify\",\"extra1\":\"cp-1\","
            + "\"extra2\":\"r1\",\"extra3\":\"英雄\"}";
    /**
     * Uses SdkTest's default settings, not the autologin-off ones from GameLogin.
     */
    private static StubServer server;
    private MainActivity game;
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the settings fetch started by the game, then logs out any user left from an
        // earlier test in the same process.
        waitFor(() -> XYSdkPresenter.getSettings(game) != null);
        XYLoginCenter.instance().logout(game);
    }

    // TODO through the login path once it runs
    private Accounts.Account login(String name, boolean verified) {
        // verified sets the server's realName to "1" or "0", and this decides whether pay first
        // opens the real-name form.
        Accounts.Account a = server.accounts.add(name, "pw123456");
        a.realName = verified ? "1" : "0";
        XYUserInfo u = new XYUserInfo();
        u.id = a.id;
        u.token = a.token;
        u.account = name;
        u.status = "0";
        u.type = "0";
        // enterGame takes the hand-built XYUserInfo as the current user without any login screen.
        XYLoginCenter.instance().enterGame(game, u);
        return a;
    }

    /** The game's pay: records the callback's results, returns the pay dialog the SDK opened. */
    private XYPayDialogActivity pay() throws Exception {
        game.pay(ORDER);
        // Read after game.pay(ORDER), so the wrapper forwards to whatever callback that call left
        // in place.
        final XYPayCallback gameCallback = XYPayCenter.instance().payCallback;
        XYPayCenter.instance().payCallback = new XYPayCallback() {
            @Override
            public void onPayComplete(String message) {
                results.add("complete " + message);
                gameCallback.onPayComplete(message);
            }

            @Override
            public void onPayError(String message) {
                results.add("error " + message);
                gameCallback.onPayError(message);
            }
        };
        // Only a started XYPayDialogActivity is accepted; other activities started in between are
        // dropped.
        Intent started = GameLogin.started(XYPayDialogActivity.class);
        return Robolectric.buildActivity(XYPayDialogActivity.class, started).setup().get();
    }

    @Test
    public void payShowsTheOrderAndReportsItsState() throws Exception {
        Accounts.Account a = login("payer1", true);
        XYPayDialogActivity dialog = pay();
        assertEquals("60元宝", dialog.productText.getText().toString());
        assertEquals("6元", dialog.amountText.getText().toString());
        // The server order is created when the dialog opens, before any click: uid is the
        // logged-in account, amount is the order's price, and cpOrderId is extra1.
        Accounts.Order order = server.accounts.lastOrder();
        assertEquals(a.id, order.uid);
        assertEquals("6", order.amount);
        assertEquals("cp-1", order.cpOrderId);

        // The server still has the order unpaid, so the click ends in onPayError and the dialog
        // closes.
        dialog.payButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("error 订单未支付", results.get(0));
        assertTrue(dialog.isFinishing());

        results.clear();
        dialog = pay();
        // markPaid is applied to the new order before the click, so the same button now ends in
        // onPayComplete.
        server.accounts.markPaid(server.accounts.lastOrder().id);
        dialog.payButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("complete 支付成功", results.get(0));
    }

    @Test
    public void unverifiedUserGetsThePayRealNameFormFirst() throws Exception {
        login("payer2", false);
        XYPayDialogActivity dialog = pay();
        // The pay frame stays INVISIBLE while the real-name form is shown first. In that form only
        // the older ok button is visible.
        assertEquals(View.INVISIBLE, dialog.payFrame.getVisibility());
        XYRealNameActivity form = Robolectric.buildActivity(XYRealNameActivity.class, GameLogin.started(XYRealNameActivity.class)).setup().get();
        assertEquals(View.VISIBLE, form.okButton.getVisibility());
        assertEquals(View.GONE, form.okNewButton.getVisibility());

        form.nameEdit.setText("张三");
        form.cardEdit.setText("110101199003074530");
        form.okButton.performClick();
        // Both waits are needed: the form closes first, and then the pay frame is shown. No pay
        // result has been reported at this point.
        waitFor(form::isFinishing);
        waitFor(() -> dialog.payFrame.getVisibility() == View.VISIBLE);
        assertTrue(results.isEmpty());
    }

    @Test
    public void closingThePayRealNameFormCancelsThePay() throws Exception {
        login("payer3", false);
        XYPayDialogActivity dialog = pay();
        XYRealNameActivity form = Robolectric.buildActivity(XYRealNameActivity.class, GameLogin.started(XYRealNameActivity.class)).setup().get();
        form.closeIcon.performClick();
        assertTrue(form.isFinishing());
        // settings' pay_smz "2": real name is required, the pay screen closes unpaid
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void roleReportsReachTheServer() throws Exception {
        login("player4", true);
        // Four role reports, types 2, 3, 4 and 9. The server side uses the names roleid, rolename,
        // sid and rolelevel.
        game.submitExtendData("{\"type\":2,\"roleId\":\"77\",\"roleName\":\"剑客\",\"roleLevel\":\"1\",\"serverId\":\"s9\",\"serverName\":\"九区\",\"createTime\":\"1700000000\"}");
        game.submitExtendData("{\"type\":3,\"roleId\":\"77\",\"roleName\":\"剑客\",\"roleLevel\":\"1\",\"serverId\":\"s9\",\"serverName\":\"九区\"}");
        game.submitExtendData("{\"type\":4,\"roleId\":\"77\",\"roleName\":\"剑客\",\"roleLevel\":\"2\",\"serverId\":\"s9\",\"serverName\":\"九区\"}");
        game.submitExtendData("{\"type\":9,\"roleId\":\"78\",\"roleName\":\"法师\",\"roleLevel\":\"5\",\"serverId\":\"s8\"}");
        // Waits for all three endpoints together, because the reports are sent asynchronously and
        // in no fixed order.
        waitFor(() -> server.calls("/sdkv3/role/updateLevel").size() == 2 && server.calls("/sdkv3/role/playLog").size() == 1
                && server.calls("/sdkv3/role/createRole").size() == 1);

        Map<String, String> created = server.calls("/sdkv3/role/createRole").get(0);
        assertEquals("77", created.get("roleid"));
        assertEquals("剑客", created.get("rolename"));
        assertEquals("s9", created.get("sid"));
        Map<String, String> played = server.calls("/sdkv3/role/playLog").get(0);
        assertEquals("77", played.get("roleid"));
        assertEquals("1", played.get("rolelevel"));
        assertTrue(server.calls("/sdkv3/role/updateLevel").stream().anyMatch(c -> "2".equals(c.get("rolelevel"))));
        // Checked again after the other asserts, so a late second createRole call would fail the
        // test.
        assertEquals(1, server.calls("/sdkv3/role/createRole").size());
    }

    @Test
    public void payReturnOpensTheAlipayTarget() {
        // The return link resolves through the app's manifest to AlipayTargetActivity, which
        // finishes during setup.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("xysdkpay://alipay?errCode=0000&errStr=ok"));
        assertEquals(AlipayTargetActivity.class.getName(),
                back.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        assertTrue(Robolectric.buildActivity(AlipayTargetActivity.class, back).setup().get().isFinishing());
    }
}
