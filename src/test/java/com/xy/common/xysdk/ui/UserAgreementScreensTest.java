/*
 * Checks the agreement screens against settings parsed from the stub server's settings.json and
 * stored in the presenter before every test. updatePrompt logs a user in through the login centre
 * and waits for the SDK to start the portrait agreement screen with code "3". The tests build that
 * screen from the captured intent, click agree or disagree, and then inspect the server's call
 * log, stored preferences and next started activities. The code-2 agreement page, the privacy text
 * reached from its link and the privacy list are opened directly.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's agreement screens: the privacy-update prompt (code "3"), the privacy link and the privacy list. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementScreensTest {
    private static StubServer server;
    /**
     * Parsed once per class; the same object supplies the expected URLs, agreement version and
     * list entries in every test.
     */
    private static XY2Settings settings;

    @BeforeClass
    public static void server() throws Exception {
        server = SdkTest.server();
        settings = new Gson().fromJson(StubServer.data("settings.json"), XY2Settings.class);
    }

    @Before
    public void settingsLoaded() {
        // Stored again before each test because one test clears the settings with
        // setSettings(null).
        XYSdkPresenter.storeSettings(settings);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and sets up the agreement activity with the given code extra: the tests use "3" for
     * the update prompt, "2" for the agreement and "1" for the privacy text.
     */
    private static XYUserAgreementActivity page(String code) {
        Intent intent = new Intent(app(), XYUserAgreementActivity.class).putExtra("code", code);
        return Robolectric.buildActivity(XYUserAgreementActivity.class, intent).setup().get();
    }

    @Test
    public void aNewAgreementVersionIsPromptedAfterLogin_agreeingReportsIt() throws Exception {
        Accounts.Account account = server.accounts.add("privacy_update", "secret1");
        // A stored version of "0" sits below the served agreementVersion; after agreeing, the
        // stored value must become the served one.
        PreferenceUtils.setAgreementVersion(app(), "0");
        XYUserAgreementPortraitActivity page = updatePrompt(account);
        assertEquals("用户协议更新提示", page.titleView.getText().toString());
        assertEquals(settings.privacyUpdateUrl, shadowOf(page.webView).getLastLoadedUrl());

        page.agreeView.performClick();
        // Agreeing reports to the server and finishes the page; the test waits for the finish
        // before reading the call log.
        SdkTest.waitFor(page::isFinishing);

        List<Map<String, String>> reports = server.calls("/sdkv3/notice/tanPrivacy");
        // The last report is taken because the log still holds calls from earlier tests.
        Map<String, String> report = reports.get(reports.size() - 1);
        assertEquals(account.id, report.get("uid"));
        assertEquals(account.token, report.get("token"));
        assertEquals(settings.agreementVersion, report.get("privacy_version"));
        assertEquals("yes", report.get("is_agree"));
        // the accepted version is kept, so the next start does not prompt again
        assertEquals(settings.agreementVersion, PreferenceUtils.getAgreementVersion(app()));
    }

    @Test
    public void aVipUserAgreeingGetsTheVipPrompt_dontRemindStopsTheNext() throws Exception {
        Accounts.Account account = server.accounts.add("vip_user", "secret1");
        // a paid order makes a pay (VIP) user
        Accounts.Order order = new Accounts.Order();
        order.id = "VIP-1";
        order.uid = account.id;
        order.amount = "648";
        server.accounts.orders.add(order);
        // Marking the order paid on the server makes this account a pay user when it logs in and
        // agrees.
        server.accounts.markPaid(order.id);
        // Agreeing on the update prompt must lead on to the VIP prompt, whose intent
        // GameLogin.started hands back.
        updatePrompt(account).agreeView.performClick();

        XYThinkMemberActivity prompt = Robolectric.buildActivity(XYThinkMemberActivity.class,
                GameLogin.started(XYThinkMemberActivity.class)).setup().get();
        // Choosing the VIP option and pressing the open button must finish the prompt and open the
        // VIP service page.
        prompt.vipClickLayout.performClick();
        prompt.openWxButton.performClick();
        assertTrue(prompt.isFinishing());
        XYVIPServiceNew service = Robolectric.buildActivity(XYVIPServiceNew.class, GameLogin.started(XYVIPServiceNew.class)).setup().get();
        assertEquals("https://www.sdkhost.example/h5/vipService", shadowOf(service.webView).getLastLoadedUrl());

        // A later request for the VIP service with argument 1 must start nothing, since the choice
        // made on the prompt stops further reminders.
        XYLoginCenter.instance().getVipService(StringUtils.gameActivity, 1);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A user logs in while the agreement has a newer version; the update prompt (code "3") the SDK opens. */
    private static XYUserAgreementPortraitActivity updatePrompt(Accounts.Account account) throws Exception {
        XYUserInfo user = new XYUserInfo();
        user.id = account.id;
        user.token = account.token;
        user.type = "0";
        StringUtils.gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // isNewUserAgreem is set, together with the older stored version, before entering the game
        // so that the login leads to the code-3 prompt.
        StringUtils.isNewUserAgreem = true;
        XYLoginCenter.instance().enterGame(StringUtils.gameActivity, user);

        // A one-element array lets the lambda keep the intent it finds; started activities without
        // code "3" are taken off the queue and skipped while polling.
        Intent[] prompt = new Intent[1];
        SdkTest.waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && "3".equals(next.getStringExtra("code"))) {
                prompt[0] = next;
            }
            return prompt[0] != null;
        });
        return Robolectric.buildActivity(XYUserAgreementPortraitActivity.class, prompt[0]).setup().get();
    }

    @Test
    public void refusingThePrivacyUpdateOffersToLogOut() {
        XYUserAgreementActivity page = page("3");
        // Disagreeing with the update prompt shows a dialog asking whether to log out.
        page.disagreeView.performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView content = dialog.getWindow().findViewById(ResourceUtils.getId(page, "id", "xyyou_tv_content_dialog"));
        assertEquals("是否确认退出登录？", content.getText().toString());
        // The view with the cancel id confirms the logout here: the account switch screen must
        // start and the agreement page must finish.
        dialog.getWindow().findViewById(ResourceUtils.getId(page, "id", "xyyou_tv_cancel_dialog")).performClick();

        assertEquals(XYChangeAccountActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void agreeingBeforeTheSettingsAndWithoutACallbackClosesTheAgreement() {
        // With no callback set, agreeing must still close each of the three agreement layouts.
        StringUtils.xy2UserAgreementCallback = null;
        for (Class<? extends Activity> type : Arrays.asList(XYUserAgreementActivity.class,
                XYUserAgreementLandActivity.class, XYUserAgreementPortraitActivity.class)) {
            // Cleared inside the loop so every layout is built without settings.
            XYSdkPresenter.setSettings(null);
            Activity page = Robolectric.buildActivity(type, new Intent(app(), type).putExtra("code", "2")).setup().get();
            page.findViewById(ResourceUtils.getId(page, "id", "tv_xyyou_agree")).performClick();
            assertTrue(type.getSimpleName(), page.isFinishing());
        }
    }

    @Test
    public void thePrivacyLinkOpensThePrivacyText() {
        XYUserAgreementActivity page = page("2");
        Spanned text = (Spanned) page.tvPrivacyView.getText();
        // The privacy text carries a clickable span over the policy title; clicking it must start
        // the privacy activity with code "1".
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("个人信息保护与隐私政策", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        link[0].onClick(page.tvPrivacyView);

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("code"));
        XYUserAgreementPrivacyActivity privacy = Robolectric.buildActivity(XYUserAgreementPrivacyActivity.class, started).setup().get();
        TextView title = privacy.findViewById(ResourceUtils.getId(privacy, "id", "xyyou_tv_privacy_title"));
        assertEquals("隐私协议", title.getText().toString());
    }

    @Test
    public void thePrivacyListShowsTheSettingsAgreementsAndOpensTheirPages() {
        XYPrivatDescriptionActivity list = Robolectric.buildActivity(XYPrivatDescriptionActivity.class).setup().get();
        ListView rows = list.privateListView;
        // One list row per agreement_list entry; row 1 is then checked for its title.
        assertEquals(settings.agreement_list.size(), rows.getAdapter().getCount());
        TextView second = (TextView) rows.getAdapter().getView(1, null, rows);
        assertEquals(settings.agreement_list.get(1).title, second.getText().toString());

        // Clicking that row must open its url with an ACTION_VIEW intent.
        rows.performItemClick(second, 1, 1);

        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(settings.agreement_list.get(1).url, opened.getDataString());
    }
}
