/*
 * Drives the SDK's account screens under Robolectric against a shared StubServer: forgotten
 * password, password change, phone binding and change, account management and account deletion.
 * Tests put accounts straight into server.accounts and log in through XYLoginCenter where a screen
 * needs a user. They then click and type into views looked up by resource name, and build each
 * screen from the intent its caller started. SMS codes are read back from the server with smsCode,
 * as a user would read them from the phone. The login callback set in setUp writes the last login
 * or logout into game, and static StringUtils fields are checked after the screens finish.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account screens against the stand-in server, from the screens' entry points. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Static, so the server from SdkTest.server() is started once and shared by all tests.
     */
    private static StubServer server;
    /** The game's side of the login centre: what it was told last. */
    private String game;
    /**
     * Kept by management() so tests can check that the user centre also finishes after a logout.
     */
    private XYUserCenterActivity userCentre;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    @Before
    public void setUp() throws Exception {
        // Replaced before each test so game reflects only this test's events; only login success
        // and logout record anything.
        XYLoginCenter.callback = new XYLoginCallback() {
            public void onLoginSuccess(XYUserInfo userInfo) {
                game = "login " + userInfo.id;
            }

            public void onLoginError(String error) {
            }

            public void onLogout() {
                game = "logout";
            }

            public void onLoginCancel() {
            }

            public void refresh() {
            }

            public void indexWeb() {
            }
        };
        Activity host = Robolectric.setupActivity(Activity.class);
        // A plain host activity is enough for the presenter to load its settings, and waiting here
        // means every screen starts with settings already present.
        waitFor(() -> XYSdkPresenter.getSettings(host) != null);
    }

    private static View view(Activity activity, String id) {
        // Ids are resolved by name at run time through ResourceUtils rather than R constants; for
        // example "xyyou_tv_title" is resolved as a resource of type "id".
        return activity.findViewById(ResourceUtils.getId(activity, "id", id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** Types the SMS code into the six cells as the user does; the last cell submits it. */
    private static void typeCode(Activity activity, String id, String code) {
        XY_CodeView codeView = (XY_CodeView) view(activity, id);
        // Cell i gets character i, so "123456" puts "1" through "6" into six cells. The submit
        // fires from the last cell, so the code has to be as long as the number of cells.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codeView.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private static boolean shown(Activity activity, String id) {
        return view(activity, id).getVisibility() == View.VISIBLE;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen the activity started last, created as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so repeated calls walk through
        // the started screens in order. The class name check fails the test if a different screen
        // was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers on the server and logs in through the login centre, as the login screen does. */
    private XYUserInfo login(String name, String password, String phone, String bindPhone) {
        Accounts.Account a = server.accounts.add(name, password);
        // An empty string means no phone. In the management test, phone feeds the login-phone row
        // and bindPhone the encrypted-phone row: 13700000004 shows as 137****0004 and 13700000005
        // as 137****0005.
        a.phone = phone;
        a.bindPhone = bindPhone;
        XYUserInfo user = new XYUserInfo();
        user.id = a.id;
        user.token = a.token;
        user.account = name;
        user.password = password;
        user.type = "0";
        user.status = "0";
        // A fresh host activity is used. The assertion proves the callback from setUp fired with
        // this account's id.
        XYLoginCenter.instance().enterGame(Robolectric.setupActivity(Activity.class), user);
        assertEquals("login " + a.id, game);
        return user;
    }

    /** Account management, opened from the user centre as the float ball's user does. */
    private XYAccountManagementActivity management() throws Exception {
        userCentre = Robolectric.setupActivity(XYUserCenterActivity.class);
        userCentre.accountRow.performClick();
        XYAccountManagementActivity management = next(userCentre, XYAccountManagementActivity.class);
        // The password row's label is empty until the account's data comes back from the server,
        // so this waits for that answer.
        waitFor(() -> !text(management, "xyyou_tv_loginpassword_click").isEmpty());
        return management;
    }

    @Test
    public void forgottenPasswordIsResetByTheRecoveryPhone() throws Exception {
        // Only bindPhone is set; the masked display keeps the first three and last four digits, so
        // 13800000001 shows as 138****0001.
        server.accounts.add("forget01", "oldpass1").bindPhone = "13800000001";
        XYForgetPWActivity forget = Robolectric.setupActivity(XYForgetPWActivity.class);
        assertTrue(shown(forget, "xy_ll_select_forgetpw"));

        click(forget, "xy_btn_zizhu_forgetpw");
        type(forget, "xy_et_account_forgetpw", "forget01");
        click(forget, "xy_btn_action_forgetpw");
        // The countdown text appears once the code has been sent.
        waitFor(() -> text(forget, "xy_tv_send_forgetpw").endsWith("秒后重发"));
        assertEquals("138****0001", text(forget, "xy_tv_phone_forgetpw"));

        typeCode(forget, "xy_cv_code_forgetpw", server.smsCode("13800000001"));
        // The password panel shows only after the server accepts the code; no extra click is
        // needed after the last cell.
        waitFor(() -> shown(forget, "xy_ll_password_forgetpw"));
        type(forget, "xy_et_password_login", "newpass2");
        click(forget, "xy_btn_action_forgetpw");
        waitFor(() -> shown(forget, "xy_rl_succ_forgetpw"));
        // Checked on the server, not on the screen, so the stored password is what is proven.
        assertEquals("newpass2", server.accounts.get("forget01").password);
    }

    @Test
    public void forgottenPasswordOfAnAccountWithoutPhoneShowsNoCodeEntry() throws Exception {
        // Neither phone is set, so the screen has no number to send a code to.
        server.accounts.add("forget02", "oldpass1");
        XYForgetPWActivity forget = Robolectric.setupActivity(XYForgetPWActivity.class);
        click(forget, "xy_btn_zizhu_forgetpw");
        type(forget, "xy_et_account_forgetpw", "forget02");
        click(forget, "xy_btn_action_forgetpw");
        waitFor(() -> shown(forget, "xy_rl_verify_forgetpw"));

        assertEquals("该账号未绑定手机", text(forget, "xy_tv_status_forgetpw"));
        // Instead of a masked number, the phone line shows the bindPhone tip string resource.
        assertEquals(forget.getString(ResourceUtils.getId(forget, "string", "xyyou2_bindPhone_tip")), text(forget, "xy_tv_phone_forgetpw"));
        assertFalse(shown(forget, "xy_cv_code_forgetpw"));
        assertFalse(shown(forget, "xy_btn_action_forgetpw"));
    }

    @Test
    public void passwordIsChangedWithTheOldPasswordThenTheUserLogsInAgain() throws Exception {
        // The account has password oldpass1 and no phones, so the password row offers a change
        // (修改密码). Compare the management test, where an empty password gives 设置密码.
        login("change01", "oldpass1", "", "");
        XYAccountManagementActivity management = management();
        assertEquals("修改密码", text(management, "xyyou_tv_loginpassword_click"));
        click(management, "xyyou_tv_loginpassword_click");
        XYSetthePasswordActivity change = next(management, XYSetthePasswordActivity.class);
        assertEquals("修改密码", text(change, "xyyou_tv_title"));

        // The title moves from the options through the old-password step (输入原密码) to the
        // new-password step (请设置新密码).
        click(change, "xyyou_rl_password_change_options_password");
        assertEquals("输入原密码", text(change, "xyyou_tv_title"));
        type(change, "xyyou_edit_account_setnewpassword", "wrongpw1");
        click(change, "xyyou_bt_confirm");
        // A wrong old password is reported by toast, and the screen stays at the old-password
        // step.
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals("输入原密码", text(change, "xyyou_tv_title"));

        type(change, "xyyou_edit_account_setnewpassword", "oldpass1");
        click(change, "xyyou_bt_confirm");
        waitFor(() -> "请设置新密码".equals(text(change, "xyyou_tv_title")));
        type(change, "xyyou_edit_account_setnewpassword", "newpass2");
        click(change, "xyyou_bt_confirm");
        // The server update and the dialog can come in either order, so the wait covers both.
        waitFor(() -> "newpass2".equals(server.accounts.get("change01").password) && change.dialog != null);
        assertEquals("是否立即重新登录？", ((TextView) change.dialog.findViewById(ResourceUtils.getId(change, "id", "xyyou_tv_content_dialog"))).getText().toString());
        // The view with the cancel id is the choice that logs in again. It closes this screen,
        // then management and the user centre, and tells the game it was logged out, while
        // StringUtils.changName keeps the account name.
        change.dialog.findViewById(ResourceUtils.getId(change, "id", "xyyou_tv_cancel_dialog")).performClick();
        assertTrue(change.isFinishing());
        waitFor(() -> management.isFinishing() && userCentre.isFinishing());
        assertEquals("logout", game);
        assertEquals("change01", StringUtils.changName);
    }

    @Test
    public void aPhoneIsBoundThenChangedWithCodesFromTheOldAndTheNewPhone() throws Exception {
        // No phone is set, so the row offers 立即绑定 and the screen opens as 绑定登录手机.
        login("bind01", "pass1234", "", "");
        XYAccountManagementActivity management = management();
        assertEquals("立即绑定", text(management, "xyyou_tv_loginphone_click"));
        click(management, "xyyou_lly_loginphone_click");
        XYIsBindPhoneActivity bind = next(management, XYIsBindPhoneActivity.class);
        assertEquals("绑定登录手机", text(bind, "xyyou_tv_title"));
        type(bind, "xyyou_edit_input_mobile", "13900000002");
        click(bind, "xyyou_bt_input_mobile");
        waitFor(() -> shown(bind, "xyyou_lly_inputcode"));
        typeCode(bind, "xyyou_verificationcodeview", server.smsCode("13900000002"));
        // The bind screen closes itself once the code is accepted.
        waitFor(bind::isFinishing);
        assertEquals("13900000002", server.accounts.get("bind01").phone);
        assertEquals("13900000002", StringUtils.loginPhone);

        // The same row opened again, now with a phone, gives the change flow: a code from the old
        // phone first, then the new number and its own code.
        click(management, "xyyou_lly_loginphone_click");
        XYIsBindPhoneActivity change = next(management, XYIsBindPhoneActivity.class);
        assertEquals("换绑登录手机", text(change, "xyyou_tv_title"));
        // Sends the code to the phone already bound, without typing its number.
        click(change, "xyyou_bt_inbind_phone");
        waitFor(() -> shown(change, "xyyou_lly_inputcode"));
        typeCode(change, "xyyou_verificationcodeview", server.smsCode("13900000002"));
        waitFor(() -> "绑定新登录手机".equals(text(change, "xyyou_tv_title")));
        type(change, "xyyou_edit_input_mobile", "13900000003");
        click(change, "xyyou_bt_input_mobile");
        waitFor(() -> shown(change, "xyyou_lly_inputcode"));
        typeCode(change, "xyyou_verificationcodeview", server.smsCode("13900000003"));
        waitFor(change::isFinishing);
        assertEquals("13900000003", server.accounts.get("bind01").phone);
        assertEquals("13900000003", StringUtils.loginPhone);
    }

    @Test
    public void accountManagementShowsTheServersPhonesPasswordAndRealNameState() throws Exception {
        login("manage01", "", "13700000004", "13700000005");
        // Set after login but before management() opens the screen, whose data is read from the
        // server when it loads.
        server.accounts.get("manage01").name = "张三";
        server.accounts.get("manage01").idNumber = "11010119900307803X";
        XYAccountManagementActivity management = management();
        assertEquals("137****0004", text(management, "xyyou_tv_loginphone_prompt"));
        assertEquals("换绑手机", text(management, "xyyou_tv_loginphone_click"));
        assertEquals("137****0005", text(management, "xyyou_tv_encryptedphone_prompt"));
        assertEquals("换绑手机", text(management, "xyyou_tv_encryptedphone_click"));
        assertEquals("尚未设置登录密码", text(management, "xyyou_tv_loginpassword_prompt"));
        assertEquals("设置密码", text(management, "xyyou_tv_loginpassword_click"));
        // These statics are filled from the server's answer to the management screen.
        assertEquals("张三", StringUtils.realname);
        assertEquals("11010119900307803X", StringUtils.realcard);
    }

    @Test
    public void theDeletionPageRemovesTheAccountAndItsCompletionLogsOut() throws Exception {
        XYUserInfo user = login("cancel01", "pass1234", "", "");
        XYAccountManagementActivity management = management();
        assertTrue(shown(management, "xyyou_lly_logoutaccount"));
        click(management, "xyyou_lly_logoutaccount_click");
        XYAccountCancelActivity cancel = next(management, XYAccountCancelActivity.class);
        WebView page = (WebView) view(cancel, "xyyou_wv_webview");
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The deletion page's URL carries the logged-in user's token.
        assertEquals(user.token, url.getQueryParameter("token"));

        // The page as the WebView gets it from the server, and its confirm button's request.
        String html = get(url.getEncodedPath() + "?" + url.getEncodedQuery());
        // Captures the first single-quoted argument of fetch(...); for fetch('/a?b=1') the group
        // is "/a?b=1".
        Matcher confirm = Pattern.compile("fetch\\('([^']+)'").matcher(html);
        assertTrue(confirm.find());
        // An errNo of "0" in the answer, with the account gone from the server, shows the deletion
        // went through.
        assertTrue(get(confirm.group(1)).contains("\"errNo\":\"0\""));
        assertNull(server.accounts.get("cancel01"));

        ((XYAccountCancelActivity.JsBridge) shadowOf(page).getJavascriptInterface("JS")).completeFun();
        waitFor(cancel::isFinishing);
        waitFor(() -> management.isFinishing() && userCentre.isFinishing());
        assertEquals("logout", game);
        // After deletion StringUtils.loginType is expected to read 1.
        assertEquals(1, StringUtils.loginType);
    }

    private static String get(String pathAndQuery) throws Exception {
        // Read whole with readAllBytes and decoded as UTF-8, since the page holds Chinese text.
        try (InputStream in = new URL(server.url() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
