/*
 * Checks the gift centre, the login-gift and notice pop-ups and the QR page, each test after a
 * fresh GameLogin on a shared StubServer. Screens are built from the intents GameLogin.started()
 * takes off the queue, or directly, and are then driven by clicks. Results are read back from the
 * server's account record (claimed gift codes, bound phone), from toasts and the clipboard, and
 * from statics of XYLoginCenter and StringUtils.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.Accounts;
import com.xy.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gift centre, the login gift and notice pop-ups, and the QR page, after a login. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    /**
     * Started once for the class, so accounts from earlier tests remain on it.
     */
    private static StubServer server;
    private Application app;
    private GameLogin login;
    private Accounts.Account account;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameLogin.server();
    }

    @Before
    public void login() throws Exception {
        // Every test gets a new, already logged-in account, so gift claims from other tests do not
        // affect it.
        login = new GameLogin(server);
        app = login.app;
        account = login.account;
    }

    /**
     * Ids are resolved by name at run time through ResourceUtils, not through R fields.
     */
    private static View view(View parent, String id) {
        return parent.findViewById(ResourceUtils.getId(parent.getContext(), "id", id));
    }

    /** Taps the button of row i of the gift list. */
    private static void tapRow(XYGiftActivity centre, int i) {
        // getView with a null convertView inflates a new row for position i. Clicking its button
        // runs the adapter's handler for that position without the list being laid out.
        view(centre.listView.getAdapter().getView(i, null, centre.listView), "xy_bt_giftbag_state").performClick();
    }

    @Test
    public void claimedGiftMovesToClaimedTabWithItsCode() throws Exception {
        XYGiftActivity centre = Robolectric.buildActivity(XYGiftActivity.class).setup().get();
        waitFor(() -> centre.listView.getAdapter() != null);
        assertEquals(3, centre.giftList.size());
        // Stays −1 if no gift has that name. If several do, the loop keeps the last one.
        int newcomer = -1;
        for (int i = 0; i < centre.giftList.size(); i++) {
            if (centre.giftList.get(i).giftName.equals("新手礼包")) {
                newcomer = i;
            }
        }
        tapRow(centre, newcomer);
        // The claimed tab is recognised by its adapter now holding a single
        // GiftReceiveListBean.Gift instead of GiftBean gifts.
        waitFor(() -> centre.listView.getAdapter() != null && centre.listView.getAdapter().getCount() == 1
                && centre.listView.getAdapter().getItem(0) instanceof GiftReceiveListBean.Gift);
        GiftReceiveListBean.Gift claimed = centre.receiveList.get(0);
        assertEquals("新手礼包", claimed.giftName);
        // The server records the code it issued under gift id "101", and the row must show that
        // same code.
        assertEquals(account.gifts.get("101"), claimed.giftCode);
        View row = centre.listView.getAdapter().getView(0, null, centre.listView);
        assertEquals(claimed.giftCode, ((TextView) view(row, "tv_giftbag")).getText().toString());
        assertEquals("复制", ((TextView) view(row, "xy_bt_giftbag_state")).getText().toString());

        // After the claim the same button reads "复制". Tapping it copies the code and shows a
        // toast, and the clipboard is then compared with the code.
        view(row, "xy_bt_giftbag_state").performClick();
        waitFor(() -> "礼包码已复制".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(claimed.giftCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Back on the claimable tab, the list drops from 3 to 2 because the claimed gift is gone.
        centre.leftButton.performClick();
        waitFor(() -> centre.listView.getAdapter().getItem(0) instanceof GiftBean.Gift);
        assertEquals("no longer claimable", 2, centre.giftList.size());
    }

    @Test
    public void phoneOnlyGiftNeedsABoundPhone() throws Exception {
        XYGiftActivity centre = Robolectric.buildActivity(XYGiftActivity.class).setup().get();
        waitFor(() -> centre.listView.getAdapter() != null);
        assertEquals("phone-only gift first", "绑定手机礼包", centre.giftList.get(0).giftName);
        // The red badge on the first row is checked before anything is tapped.
        View badge = view(centre.listView.getAdapter().getView(0, null, centre.listView), "xygame_float_codered");
        assertEquals(View.VISIBLE, badge.getVisibility());
        tapRow(centre, 0);
        waitFor(() -> "绑定手机后才能领取本礼包哦~".equals(ShadowToast.getTextOfLatestToast()));
        // A refused claim leaves the server's gift map empty.
        assertTrue(account.gifts.isEmpty());

        // Binding the phone on the server's account alone makes the same tap succeed. The claim is
        // then stored as "102" and the static badge flag is cleared.
        account.bindPhone = "13800000001";
        tapRow(centre, 0);
        waitFor(() -> account.gifts.containsKey("102") && !StringUtils.showPhoneGiftBadge);
    }

    @Test
    public void loginShowsTheLoginGiftThenTheNotice() throws Exception {
        // The login in @Before already started the login gift, so its intent is taken from the
        // queue.
        XYLoginGiftActivity gift = Robolectric.buildActivity(XYLoginGiftActivity.class, login.started(XYLoginGiftActivity.class)).setup().get();
        assertEquals("登录礼包", gift.loginGiftView.getText().toString());
        gift.giftButton.performClick();
        waitFor(() -> "可以在用户中心-礼包查看领取记录哦~".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(account.gifts.get("101"));
        // A second claim is refused with a toast, and the stored code from the first claim is
        // kept.
        gift.giftButton.performClick();
        waitFor(() -> "您已领取过该礼包".equals(ShadowToast.getTextOfLatestToast()));

        gift.closeView.performClick();
        assertTrue(gift.isFinishing());
        // Closing the gift leads on to the notice, which is the last entry, so closing it finishes
        // the screen and puts currentPostion back to 0.
        XYPublicCenterActivity notice = Robolectric.buildActivity(XYPublicCenterActivity.class, login.started(XYPublicCenterActivity.class)).setup().get();
        assertEquals("停服维护公告", notice.titleView.getText().toString());
        notice.closeButton.performClick();
        assertTrue("the list ends", notice.isFinishing());
        assertEquals(0, XYLoginCenter.instance().currentPostion);
    }

    @Test
    public void aLoginGiftWithoutAPictureStillShows() throws Exception {
        // Takes the login gift started by @Before off the queue, so the page built below reads
        // only the hand-set list.
        login.started(XYLoginGiftActivity.class);
        LoginGift.MLoginGift gift = new LoginGift.MLoginGift();
        gift.type = "1";
        gift.title = "登录礼包";
        gift.context = "登录即可领取";
        gift.img_title = "金币礼包";
        // A mutable one-item list with currentPostion 0 selects this gift. No image field is set
        // on it.
        XYLoginCenter.instance().giftList = new ArrayList<>(Collections.singletonList(gift));
        XYLoginCenter.instance().currentPostion = 0;
        XYLoginGiftActivity page = Robolectric.buildActivity(XYLoginGiftActivity.class).setup().get();
        assertEquals("金币礼包", page.giftNameView.getText().toString());
    }

    @Test
    public void qrPageShowsTheServersImage() throws Exception {
        XYQRActivity qr = Robolectric.buildActivity(XYQRActivity.class).setup().get();
        // The loading view going GONE marks the end of the load. The QR image must then hold a
        // decoded bitmap.
        waitFor(() -> qr.loadingView.getVisibility() == View.GONE);
        assertTrue(((android.widget.ImageView) view(qr.getWindow().getDecorView(), "xyyou_qrcode")).getDrawable() instanceof BitmapDrawable);
    }
}
