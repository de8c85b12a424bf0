/*
 * Menu screen for a logged-in user, where each row opens another screen through a prepared Intent.
 * onCreate toasts and finishes before setContentView when XYLoginCenter reports no login. Rows are
 * wired by row(), which styles them from XYTheme and starts the bound Intent. The real-name row
 * first hides the floating ball of StringUtils.gameActivity. The panel background, close icon and
 * title style also come from XYTheme sizes and ChannelConfig images.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * 用户中心：点悬浮球打开，一行一个入口（个人中心网页、账号管理、礼包、实名信息、二维码）。
 * 修改密码、注销账号后由 close_all 9 关闭（ActivityControlReceiver）。
 */
public class XYUserCenterActivity extends BaseControlActivity {
    public RelativeLayout dialogBackground;
    public LinearLayout contentLayout;
    public ImageView closeButton;
    public TextView titleView;
    public TextView portalRow;
    public TextView accountRow;
    public TextView giftRow;
    public TextView realNamedRow;
    public TextView qrRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish stops the rest of onCreate, which would otherwise look up views
        // in a layout that was never set.
        if (!XYLoginCenter.instance().isLogined()) {
            ToastUtils.showToast(this, "登录已过期，请尝试重新登录");
            finish();
            return;
        }
        setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_activity_user_center"));
        dialogBackground = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_rl_user_center"));
        contentLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_user_center_bg"));
        closeButton = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_close"));
        titleView = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_title"));
        // 个人中心网页用打开本界面时的动画支点
        portalRow = row("xyyou_tv_user_center_portal", new Intent(this, FloatActivity.class).putExtras(getIntent()));
        accountRow = row("xyyou_tv_user_center_account", new Intent(this, XYAccountManagementActivity.class));
        giftRow = row("xyyou_tv_user_center_gift", new Intent(this, XYGiftActivity.class));
        realNamedRow = row("xyyou_tv_user_center_realnamed", new Intent(this, XYRealNamedActivity.class));
        qrRow = row("xyyou_tv_user_center_qr", new Intent(this, XYQRActivity.class));
        // 已实名才有实名信息；打开时隐藏悬浮球，它的关闭按钮再显示出来
        realNamedRow.setVisibility(StringUtils.isRealName ? View.VISIBLE : View.GONE);

        // Dialog and panel dimensions, colour and corner radius all come from XYTheme, so theme
        // values set elsewhere decide how this screen looks.
        ViewStyleUtils.setDialogBackground(this, dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        contentLayout.setBackground(ViewStyleUtils.setPanelBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        closeButton.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou2_new_cloes.png"));
        ViewStyleUtils.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 一行入口：主题的按钮字号与颜色，点击打开 screen */
    private TextView row(String id, final Intent screen) {
        // Each call captures its own Intent, and that same Intent object is started again on every
        // tap of the row.
        TextView row = findViewById(ResourceUtils.getIdentifier(this, "id", id));
        ViewStyleUtils.setTextStyle(row, XYTheme.buttonSize, XYTheme.primaryColor);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // realNamedRow is assigned before any tap can happen, since clicks arrive after
                // onCreate returns, so comparing the clicked view picks out that one row.
                if (v == realNamedRow) {
                    XYLoginCenter.hideFloatball(StringUtils.gameActivity);
                }
                startActivity(screen);
            }
        });
        return row;
    }
}
