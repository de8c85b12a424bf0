/*
 * Shows the gift-bag dialog with two tabs: gifts the player can claim and gifts already claimed.
 * onCreate registers with MessageDispatcher, finds the views and calls initDatas, which styles
 * them and calls setListeners, which wires the clicks and loads the claimable list. Each request
 * passes token, uid, gid, bd_vid and design_id through StringUtils.AESencryption to Soul.loopGet,
 * decrypts the reply with its key, parses it with Gson and installs a new adapter. Row actions
 * come back through handleMessage: what 0 claims a gift, checking phone binding first for
 * phone-bound gifts, and what 1 copies a claimed gift's code.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.data.Adapter.GiftBagAdapter;
import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.ReceiveGiftBean;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.MessageDispatcher;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XYGiftActivity extends BaseControlActivity implements MessageDispatcher.MessageCallback {
    public RelativeLayout backgroundLayout, contentLayout;
    public Button leftButton, rightButton;
    public View leftLine, rightLine;
    public ImageView closeIcon;
    public ListView listView;
    /**
     * Holds this activity so the anonymous callbacks in checkBindAndReceive and handleMessage can
     * pass it as a Context.
     */
    public Context context;
    /**
     * Each list is the one Gson built for that tab's latest successful response, assigned
     * directly, or is emptied when a response fails or carries no list.
     */
    public List<GiftBean.Gift> giftList = new ArrayList<>();
    public List<GiftReceiveListBean.Gift> receiveList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou_activity_xygift"));
        // Registers this activity so row actions sent through MessageDispatcher reach
        // handleMessage.
        MessageDispatcher.getInstance().register(this);
        context = this;
        leftButton = findViewById(ResourceUtils.getResourceId(this, "id", "xy_lefttitle_head"));
        rightButton = findViewById(ResourceUtils.getResourceId(this, "id", "xy_righttitle_head"));
        backgroundLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_xygift_bg"));
        contentLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_xygift_bg"));
        closeIcon = findViewById(ResourceUtils.getResourceId(this, "id", "xy_iv_close"));
        leftLine = findViewById(ResourceUtils.getResourceId(this, "id", "xy_leftline_head"));
        rightLine = findViewById(ResourceUtils.getResourceId(this, "id", "xy_rightline_head"));
        listView = findViewById(ResourceUtils.getResourceId(this, "id", "xy_lv_list"));
        // initDatas styles the views and then calls setListeners, which starts the first list
        // request, so all views must be found before this call.
        initDatas();
    }

    @Override
    public void initDatas() {
        String bgPath = "";
        // Only landscape on a channel containing liuyan uses the fixed 450 by 370 background size
        // with a transparent content area. Portrait on that channel and all other channels use the
        // theme's dialog size and background color.
        if (ChannelConfig.channel.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)){
                bgPath = "xyyou2_bigdialogbackground.png";
                ViewStyleUtils.setBackgroundImage(this, backgroundLayout, 450, 370, bgPath);
                contentLayout.setBackground(ViewStyleUtils.
                        createRoundedBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            }else {
                ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth,
                        XYTheme.bigdialogbackgroundColorHeight, bgPath);
                contentLayout.setBackground(ViewStyleUtils.
                        createRoundedBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        } else {
            bgPath = "xyyou2_bigdialogbackground.png";
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, bgPath);
            contentLayout.setBackground(ViewStyleUtils.
                    createRoundedBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // The starting colors match the claimable tab, the same ones selectTab(0) applies, because
        // setListeners loads that tab's list.
        ViewStyleUtils.setTextStyle(leftButton, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(rightButton, XYTheme.loginTipSize, XYTheme.secondaryColor);
        leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        rightLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
        closeIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_gray_back.png"));
        setListeners();
    }

    @Override
    public void setListeners() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab click reloads its list every time, even when that tab is already selected.
                selectTab(0);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        // Loads the claimable list directly rather than through selectTab(0), because initDatas
        // has already applied that tab's styling.
        loadGiftList();
    }

    /**
     * tab is the tab index: 0 selects claimable gifts and 1 selects claimed gifts, and any other
     * value does nothing. The request starts before the restyling, and the list itself changes
     * only when the response arrives.
     */
    public void selectTab(int tab) {
        switch (tab) {
            case 0:
                loadGiftList();
                leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                ViewStyleUtils.setTextStyle(leftButton, XYTheme.loginTipSize, XYTheme.mainColor);
                ViewStyleUtils.setTextStyle(rightButton, XYTheme.loginTipSize, XYTheme.secondaryColor);
                rightLine.setVisibility(View.INVISIBLE);
                leftLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                loadReceiveList();
                ViewStyleUtils.setTextStyle(leftButton, XYTheme.loginTipSize, XYTheme.secondaryColor);
                ViewStyleUtils.setTextStyle(rightButton, XYTheme.loginTipSize, XYTheme.mainColor);
                leftLine.setVisibility(View.INVISIBLE);
                rightLine.setVisibility(View.VISIBLE);
                // Each case recolors only the underline it shows, so the active underline always
                // takes the main color.
                rightLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                break;
            default:
                break;
        }
    }

    /**
     * 加载可领取礼包列表
     */
    public void loadGiftList() {
        // The query is built in plain text and handed with the endpoint to
        // StringUtils.AESencryption. XYSdkPresenter.userInfo must be non-null here, since its
        // token and id are read directly.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("token=" + XYSdkPresenter.userInfo.token);
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        stringBuilder.append("&gid=" + XYSdkPresenter.gameId);
        stringBuilder.append("&bd_vid=" + StringUtils.bdVid);
        stringBuilder.append("&design_id=" + StringUtils.desginId);
        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://sdk.example/sdkv3/cdk/getGiftList"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                        new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload body = result.result;
                            // result.result carries both the encrypted data and the key AESdecrypt
                            // needs; the plain text is GiftBean JSON.
                            String json = StringUtils.AESdecrypt(body.data, body.key);
                            GiftBean giftBean = new Gson().fromJson(json, GiftBean.class);
                            List<GiftBean.Gift> phoneBoundGifts = new ArrayList<>();
                            if (giftBean.giftList != null) {
                                if (!TextUtils.isEmpty(giftBean.cdk_tips)) {
                                }
                                // The server's list replaces giftList outright. On the branches
                                // below, clear() empties whatever list giftList points to at that
                                // moment, so the tab shows no rows.
                                giftList = giftBean.giftList;
                                for (int i = 0; i < giftList.size(); i++) {
                                    GiftBean.Gift gift = giftList.get(i);
                                    // Every claimable row gets the label 领取 and the theme's main
                                    // color for both its button text and its background.
                                    gift.isRedemption = "领取";
                                    gift.btTextColor = gift.btBackColor = XYTheme.mainColor;
                                    if (gift.isMobileCdk == 1) {
                                        phoneBoundGifts.add(gift);
                                    }
                                }
                                // Phone-bound gifts are moved to the end and the whole list is
                                // then reversed, which places them first. Example: [A, P, B] with
                                // P phone-bound becomes [A, B, P], then [P, B, A]. containsAll is
                                // always true here because phoneBoundGifts is built from giftList.
                                if (giftList.containsAll(phoneBoundGifts)) {
                                    giftList.removeAll(phoneBoundGifts);
                                    giftList.addAll(phoneBoundGifts);
                                }
                                Collections.reverse(giftList);
                            } else {
                                // A successful response without a list shows the server message
                                // and empties the tab, the same outcome as a failed response.
                                ToastUtils.show(XYGiftActivity.this, response.body().msg, 2);
                                giftList.clear();
                            }
                        } else {
                            giftList.clear();
                            ToastUtils.show(XYGiftActivity.this, response.body().msg, 2);
                        }
                        // A new adapter in mode 0 is installed on every response, so whichever
                        // tab's response arrives last decides what the list view shows.
                        GiftBagAdapter giftBagAdapter = new GiftBagAdapter(XYGiftActivity.this, giftList, 0);
                        listView.setAdapter(giftBagAdapter);
                    }
                });
    }

    /**
     * 加载已领取礼包列表
     */
    public void loadReceiveList() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("token=" + XYSdkPresenter.userInfo.token);
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        stringBuilder.append("&gid=" + XYSdkPresenter.gameId);
        stringBuilder.append("&bd_vid=" + StringUtils.bdVid);
        stringBuilder.append("&design_id=" + StringUtils.desginId);
        // Sends the same parameters as loadGiftList, this time to the claimed-gifts endpoint.
        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://sdk.example/sdkv3/cdk/giftReceiveList"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                        new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload body = result.result;
                            String json = StringUtils.AESdecrypt(body.data, body.key);
                            GiftReceiveListBean receiveListBean = new Gson().fromJson(json, GiftReceiveListBean.class);
                            // Unlike loadGiftList, a successful response without a list empties
                            // the tab silently, with no toast.
                            if (receiveListBean.giftList != null) {
                                if (!TextUtils.isEmpty(receiveListBean.cdk_tips)) {
                                }
                                receiveList = receiveListBean.giftList;
                                for (int i = 0; i < receiveList.size(); i++) {
                                    GiftReceiveListBean.Gift gift = receiveList.get(i);
                                    // Claimed rows are labelled 复制, matching the copy action that
                                    // handleMessage runs for what 1.
                                    gift.isRedemption = "复制";
                                    gift.btTextColor = gift.btBackColor = XYTheme.mainColor;
                                    LogUtils.info(gift.toString());
                                }
                            } else {
                                receiveList.clear();
                            }
                        } else {
                            receiveList.clear();
                            ToastUtils.show(XYGiftActivity.this, response.body().msg, 2);
                        }
                        // Mode 1 marks the claimed tab; as with the claimable list, the last
                        // response to arrive decides the adapter.
                        GiftReceiveAdapter receiveAdapter = new GiftReceiveAdapter(XYGiftActivity.this, receiveList, 1);
                        listView.setAdapter(receiveAdapter);
                    }
                });
    }

    @Override
    public void handleMessage(Message msg) {
        // The Bundle keys must match what the sender stored: gift for what 0 and bundle for what
        // 1. Any other what value is ignored.
        switch (msg.what) {
            case 0:
                Bundle bundle = msg.getData();
                GiftBean.Gift selectGift = (GiftBean.Gift) bundle.getSerializable("gift");
                checkBindAndReceive(selectGift);
                break;
            case 1:
                Bundle claimedBundle = msg.getData();
                GiftReceiveListBean.Gift claimedGift = (GiftReceiveListBean.Gift) claimedBundle.getSerializable("bundle");
                // StringUtils.copyText receives the claimed gift's code and 礼包码已复制 as the
                // confirmation text.
                StringUtils.copyText(claimedGift.giftCode, context, "礼包码已复制");
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否绑定，再领取礼包
     */
    private void checkBindAndReceive(final GiftBean.Gift gift) {
        // isMobileCdk equal to 1 marks a phone-bound gift: the user's status is fetched first, and
        // the claim is sent only if a phone is bound. Any other value claims at once.
        if (gift.isMobileCdk == 1) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("bd_vid=" + StringUtils.bdVid);
            stringBuilder.append("&design_id=" + StringUtils.desginId);
            stringBuilder.append("&token=" + XYSdkPresenter.userInfo.token);
            stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
            Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://sdk.example/sdkv3/profile/getUserStatus"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                            new TypeToken<XYCommonResp<EncryptedPayload>>() {
                            }, context) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                            XYCommonResp<EncryptedPayload> result = response.body();
                            if (response.body().isSuccess()) {
                                EncryptedPayload body = result.result;
                                String json = StringUtils.AESdecrypt(body.data, body.key);
                                XY2AccountManagement accountManagement = new Gson().fromJson(json, XY2AccountManagement.class);
                                // A bindPhone that is empty or null means no phone is bound, so
                                // the user gets a toast and no claim is sent. A failed status
                                // response does nothing at all.
                                if (TextUtils.equals(accountManagement.bindPhone, "") || TextUtils.equals(accountManagement.bindPhone, null)) {
                                    ToastUtils.show(context, "绑定手机后才能领取本礼包哦~", 1);
                                } else {
                                    receiveGift(gift);
                                }
                            }
                        }
                    });
        } else {
            receiveGift(gift);
        }
    }

    /**
     * 领取礼包
     */
    public void receiveGift(final GiftBean.Gift gift) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("token=" + XYSdkPresenter.userInfo.token);
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        stringBuilder.append("&gid=" + XYSdkPresenter.gameId);
        stringBuilder.append("&bd_vid=" + StringUtils.bdVid);
        stringBuilder.append("&design_id=" + StringUtils.desginId);
        stringBuilder.append("&giftId=" + gift.giftId);
        // sid is appended only when it is non-null, so gifts without one send giftId alone.
        if (gift.sid != null) {
            stringBuilder.append("&sid=" + gift.sid);
        }
        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://sdk.example/sdkv3/cdk/receiveGift"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                        new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload body = result.result;
                            String json = StringUtils.AESdecrypt(body.data, body.key);
                            ReceiveGiftBean receiveResult = new Gson().fromJson(json, ReceiveGiftBean.class);
                            // Status 0 switches to the claimed tab, which reloads that list so the
                            // new code appears. The toast below is shown for every successful
                            // response, whatever its status.
                            if (receiveResult.status == 0) {
                                selectTab(1);
                            }
                            if (gift.isMobileCdk == 1) {
                                // A successful claim of a phone-bound gift sets StringUtils.showPhoneGiftBadge
                                // to false.
                                StringUtils.showPhoneGiftBadge = false;
                            }
                            // The server message is shown on success and on failure alike, with 3
                            // as the third argument here and 2 on the failure branch.
                            ToastUtils.show(XYGiftActivity.this, response.body().msg, 3);
                        } else {
                            ToastUtils.show(XYGiftActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }
}
