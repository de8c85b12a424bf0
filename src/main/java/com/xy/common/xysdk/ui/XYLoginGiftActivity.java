/*
 * Shows the current login gift and lets the user claim it or move on to the next one. The gift
 * list and the current position live on the shared XYLoginCenter instance: onCreate renders the
 * entry at that position, and closing advances it. A gift of type "1" is rendered in this
 * activity; any other type opens the public center and finishes. A claim sends an encrypted GET
 * and decrypts the result to decide which button background and toast to show.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.data.ReceiveGiftBean;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYLoginGiftActivity extends BaseControlActivity {

    /**
     * This is the gift being shown and claimed. It is replaced on each advance of type "1".
     */
    public LoginGift.MLoginGift currentGift;

    public TextView loginGiftView;    //登录礼包标题
    public TextView giftTitleView;    //礼包标题
    public TextView giftNameView;        //礼包名字 1的
    public ImageView giftIconView;        //礼包图标1的
    public ImageView closeView;            //关闭按钮
    public Button giftButton;        //领取按钮

    public XYLoginGiftActivity() {
        new LoadingDialog(this, 0);
    }

    /**
     * This is a static accessor used by the anonymous response callback in requestGift.
     */
    public static Button getGiftButton(XYLoginGiftActivity activity) {
        return activity.giftButton;
    }

    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextGift();
            }
        });

        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestGift();
            }
        });
    }

    /**
     * 显示下一个礼包
     */
    public void showNextGift() {
        // The position is advanced before the bounds check. For example, with 2 gifts at position
        // 0, one close shows index 1. A second close moves to 2, which is not below the size of 2,
        // so the activity finishes and the position resets to 0.
        XYLoginCenter.instance().currentPostion += 1;
        if (XYLoginCenter.instance().giftList.size() > XYLoginCenter.instance().currentPostion) {
            LoginGift.MLoginGift loginGift = XYLoginCenter.instance().giftList.get(XYLoginCenter.instance().currentPostion);
            LogUtils.debug("XYLoginGiftActivity isCloseGift:" + loginGift.toString());
            if (loginGift.type.equals("1")) {
                currentGift = loginGift;
                renderGift();
            } else {
                // On this branch the position keeps its advanced value and is not reset.
                XYLoginCenter.instance().showPublicCenter(this);
                finish();
            }
        } else {
            // Resetting to 0 lets the next gift screen start from the first entry.
            this.finish();
            XYLoginCenter.instance().currentPostion = 0;
        }
    }

    /**
     * 请求领取礼包
     */
    public void requestGift() {
        StringBuilder builder = new StringBuilder();
        // This reads the token and id without a null check, so XYSdkPresenter.userInfo must be set
        // before a claim is made.
        builder.append("token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&gid=" + XYSdkPresenter.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        builder.append("&giftId=" + currentGift.gift_cid);
        // The sid parameter is added only when the gift carries one.
        if (currentGift.gift_sid != null) {
            builder.append("&sid=" + currentGift.gift_sid);
        }
        // The parameter string is passed to AESencryption together with the endpoint, and the
        // returned value is the URL that is requested.
        Soul.loopGet(StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv3/cdk/receiveGift"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        // The outer isSuccess check covers the request itself. The decrypted
                        // ReceiveGiftBean status then decides whether the claim succeeded, where 0
                        // means success. Both failure toasts show the outer response's msg.
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = result.result;
                            // The result's data and key are passed to AESdecrypt. Its output is
                            // parsed as the ReceiveGiftBean JSON.
                            String json = StringUtils.AESdecrypt(payload.data, payload.key);
                            ReceiveGiftBean receiveResult = new Gson().fromJson(json, ReceiveGiftBean.class);
                            // 判断为零表示领取成功，否则表示失败
                            if (receiveResult.status == 0) {
                                // 更换领取按钮的背景，显示一段文字
                                getGiftButton(XYLoginGiftActivity.this).setBackground(getResources().getDrawable(ResourceUtils.getResId(XYLoginGiftActivity.this, "drawable", "xyyou3_login_get_gift")));
                                // The button keeps its claimed background until renderGift resets
                                // it for the next gift.
                                ToastUtils.show(XYLoginGiftActivity.this, "可以在用户中心-礼包查看领取记录哦~", 3);
                            } else {
                                // 领取失败
                                ToastUtils.show(XYLoginGiftActivity.this, response.body().msg, 3);
                            }
                        } else {
                            // 请求失败
                            ToastUtils.show(XYLoginGiftActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * 初始化礼包
     */
    public void renderGift() {
        // 首先为点击领取按钮设置背景
        giftButton.setBackground(getResources().getDrawable(ResourceUtils.getResId(XYLoginGiftActivity.this, "drawable", "xyyou3_gift_back")));
        // 设置礼包标题
        loginGiftView.setText(currentGift.title);
        // 设置礼包内容
        giftTitleView.setText(Html.fromHtml(currentGift.context));
        // renderGift first restores the unclaimed button background, because a previous claim may
        // have switched it. When img_url is null or empty, the icon view is cleared.
        LogUtils.debug("XYLoginGiftActivity showMoreUiType:" + currentGift.img_url);
        // 图片名称
        giftNameView.setText(currentGift.img_title);
        // 判断是否有图片，如果没有图片，不加载
        if (currentGift.img_url != null && !currentGift.img_url.equals("")) {
            // 加载图片
            ImageLoader.with(XYLoginGiftActivity.this).load(currentGift.img_url).into(giftIconView);
        } else {
            // Clearing the icon stops the previous gift's image from remaining when this gift has
            // none.
            giftIconView.setImageDrawable(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is read from the game activity and stored globally in
        // StringUtils.isLandScape; it also selects the landscape or portrait layout.
        boolean landscape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
        StringUtils.isLandScape = landscape;
        setContentView(ResourceUtils.getResId(this, "layout", landscape ? "activity_x_y_login_gift_land" : "activity_x_y_login_gift"));

        RelativeLayout giftLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_logingift"));
        //登录礼包标题
        TextView giftView = findViewById(ResourceUtils.getResId(this, "id", "tv_gift"));
        //礼包类型
        loginGiftView = findViewById(ResourceUtils.getResId(this, "id", "tv_login_gift"));
        //礼包标题
        giftTitleView = findViewById(ResourceUtils.getResId(this, "id", "tv_gift_title"));
        //礼包名字 1的
        giftNameView = findViewById(ResourceUtils.getResId(this, "id", "tv_giftname1"));
        //礼包图标1的
        giftIconView = findViewById(ResourceUtils.getResId(this, "id", "iv_gift_icon1"));
        //关闭按钮
        closeView = findViewById(ResourceUtils.getResId(this, "id", "iv_giftclose"));
        //领取按钮
        giftButton = findViewById(ResourceUtils.getResId(this, "id", "bt_get_gift"));

        // 取出默认的礼包
        currentGift = XYLoginCenter.instance().giftList.get(XYLoginCenter.instance().currentPostion);
        // 绑定点击事件
        bindClicks();
        // renderGift needs currentGift and every view to be set. currentGift was taken from
        // giftList at currentPostion, so the list must hold an entry at that index when this
        // activity starts, or the get call throws.
        renderGift();
    }
}
