/*
 * Shows a themed dialog with a "don't show again" checkbox and two buttons that both close it. The
 * checkbox state is kept as a Boolean in the tag of checkView. On close, a checked box stores
 * false under "isMobileShakeActivity" in SharedPreferencesUtil and clears the static StringUtils
 * flag, then finishes. bindViews runs before bindClicks, because applyTheme sets the tag that the
 * click handler casts.
 */
package com.xy.common.xysdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class XYMobileShakeActivity extends BaseControlActivity {

    public RelativeLayout rootLayout;//背景
    public LinearLayout dialogLayout;//弹框
    public LinearLayout checkLayout;//多选
    public ImageView closeView;//关闭button
    public ImageView iconView;//图标
    public ImageView checkView;//多选button
    public TextView tipView;//提示文字
    public TextView noPromptView;//不再提示文字
    public Button confirmButton;//进入游戏


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_mobileshake"));
        // This must come before bindClicks, because the listeners use views found here and the tag
        // that applyTheme sets to false.
        bindViews();//绑定变量
        bindClicks();//绑定点击事件
    }


    private void bindViews() {

        rootLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_mobileshake_bck"));//背景
        dialogLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_mobileshake"));//弹框
        checkLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_mobileshakeclick"));//多选区域
        closeView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_mobileshakelose"));//关闭
        iconView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_mobileshakeicon"));//图标
        tipView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_mobileshake"));//提示
        checkView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_mobileshake"));//多选框
        noPromptView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_mobileshake"));//不再提示
        confirmButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_mobileshake"));//确定
        //根据渠道主题进行更换背景和样式
        applyTheme();
    }

    /**
     * 根据内容进行样式设置
     */
    private void applyTheme() {
        //设置默认背景大小
        if (!TextUtils.equals("xy3default/", ChannelConfig.themeDir)) {
            // With the default theme directory "xy3default/" this whole block is skipped, and the
            // backgrounds stay as the layout defines them.
            String backgroundImage = "";
            if (ChannelConfig.themeDir.contains("liuyan")) {
                // On tablets the liuyan theme uses a fixed 680 by 370 background image and a
                // transparent dialog. Otherwise it uses the theme's size and background color.
                if (DeviceUtils.isTablet(this)) {
                    backgroundImage = "xyyou2_bigdialogbackground.png";
                    ViewStyleUtils.setBackgroundImage(this, rootLayout, 680, 370,
                            "xyyou3_liuyan.png");
                    dialogLayout.setBackground(
                            ViewStyleUtils.createBackground(this, this.dialogLayout, XYTheme.UIWidth,
                                    XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
                } else {
                    ViewStyleUtils.setBackgroundImage(this, rootLayout, XYTheme.bigdialogbackgroundColorWidth,
                            XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
                    dialogLayout.setBackground(
                            ViewStyleUtils.createBackground(this, this.dialogLayout, XYTheme.UIWidth,
                                    XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }

            } else {
                // Non-liuyan themes use the big dialog background image with the theme size and
                // background color.
                backgroundImage = "xyyou2_bigdialogbackground.png";
                ViewStyleUtils.setBackgroundImage(this, rootLayout, XYTheme.bigdialogbackgroundColorWidth,
                        XYTheme.bigdialogbackgroundColorHeight, backgroundImage);//系统默认背景
                dialogLayout.setBackground(
                        ViewStyleUtils.createBackground(this, this.dialogLayout, XYTheme.UIWidth,
                                XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        }

        //关闭button
        closeView.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_new_cloes.png"));
        //多选图标
        iconView.setImageBitmap(ChannelConfig.getBitmap(this, "xyyou2_mobileshake_icon.png"));
        //多选初始图标
        checkView.setImageBitmap(ChannelConfig.getBitmap(XYMobileShakeActivity.this, "xyyou2_pay_uncheck.png"));
        //提示文字
        ViewStyleUtils.setTextStyle(tipView, XYTheme.loginTipSize,
                XYTheme.primaryColor);
        //不再提示
        ViewStyleUtils.setTextStyle(noPromptView, XYTheme.accountSize,
                XYTheme.supportColor);
        //进入游戏按钮
        if (ChannelConfig.getAsset(this, "xyyou2_clickbutton.png") != null) {
            // A channel-supplied button image takes precedence. Without one, the button is drawn
            // from mainColor and buttonRadius.
            ViewStyleUtils.setBackgroundImage(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    "xyyou2_clickbutton.png");
        } else {
            confirmButton.setBackground(
                    ViewStyleUtils.createBackground(this, this.confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                            XYTheme.mainColor, XYTheme.buttonRadius));
        }
        // Text style is applied in both cases, after the background is chosen.
        ViewStyleUtils.setTextStyle(this.confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        //是否多选的标记
        checkView.setTag(false);
    }

    private void bindClicks() {
        //多选框点击事件
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the Boolean tag and swaps the check image to match. The cast
                // relies on applyTheme having set the tag, because a null tag would fail to unbox.
                if ((boolean) getCheckView(XYMobileShakeActivity.this).getTag()) {
                    getCheckView(XYMobileShakeActivity.this).setImageBitmap(ChannelConfig.getBitmap(XYMobileShakeActivity.this, "xyyou2_pay_uncheck.png"));
                    getCheckView(XYMobileShakeActivity.this).setTag(false);
                } else {
                    getCheckView(XYMobileShakeActivity.this).setImageBitmap(ChannelConfig.getBitmap(XYMobileShakeActivity.this, "xyyou2_pay_checked.png"));
                    getCheckView(XYMobileShakeActivity.this).setTag(true);
                }
            }
        });

        //关闭效果
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and confirm behave the same: both go through dismissShake, which respects
                // the checkbox.
                dismissActivity(XYMobileShakeActivity.this);
            }
        });

        //确定效果
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActivity(XYMobileShakeActivity.this);
            }
        });

        // The tip is shown only on API 23 or later and when not running on a simulator. INVISIBLE
        // keeps its space in the layout.
        if (Build.VERSION.SDK_INT >= 23
                && !StringUtils.isSimulator) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    private void dismissShake() {
        // The preference is written only when the box is checked; leaving it unchecked keeps
        // prompting on later runs.
        if ((boolean) checkView.getTag()) {
            SharedPreferencesUtil.setParam(this, "isMobileShakeActivity", false);
            StringUtils.isMobileShakeActivity = false;
        }
        finish();
    }

    /**
     * This is a static accessor used by the anonymous click listeners in bindClicks.
     */
    public static ImageView getCheckView(XYMobileShakeActivity xyMobileShakeActivity) {
        return xyMobileShakeActivity.checkView;
    }

    /**
     * This static wrapper lets the anonymous listeners call the private dismissShake.
     */
    public static void dismissActivity(XYMobileShakeActivity xyMobileShakeActivity) {
        xyMobileShakeActivity.dismissShake();
    }
}
