package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.SdkAssets;

/**
 * Shows the player's stored real name and ID number in masked form, styled from XYTheme, in a
 * dialog-style screen. onCreate does all the work: it finds the views, picks the background from
 * the channel name and the orientation, masks the shared StringUtils.realname and
 * StringUtils.realcard values into the text views and wires the close button. Closing finishes the
 * screen and asks XYLoginCenter to show the floating ball on the game activity. onResume adds
 * nothing beyond the superclass.
 */
public class XYRealNamedActivity extends BaseControlActivity {
    public ImageView closeButton;
    public RelativeLayout realNamedLayout;
    public LinearLayout contentLayout;
    public TextView nameView;
    public TextView idView;
    public TextView titleView;
    public TextView realNameView;
    public TextView idNumberView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_identitycard"));
        this.closeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        this.realNamedLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_realNamed"));
        this.contentLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "ll_realNamed"));
        this.nameView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_identitycard_name"));
        this.idView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_identitycard_id"));
        this.titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        this.realNameView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_realname"));
        this.idNumberView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_idnumber"));
        String backgroundImage = "";
        // The image name is set unless the channel contains "liuyan" and the screen is in
        // portrait; that case passes an empty name on to setBackgroundImage.
        if (!SdkAssets.channel.contains("liuyan") || DeviceUtils.isLandscape(this)) {
            backgroundImage = "xyyou2_bigdialogbackground.png";
        }
        // A "liuyan" channel in landscape is the only case that gets the fixed 450 x 370 area and
        // a transparent inner background. Every other case uses the themed size and background
        // colour.
        if (!SdkAssets.channel.contains("liuyan") || !DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, this.realNamedLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            this.contentLayout.setBackground(ViewStyleUtils.createBackground(this, this.contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, this.realNamedLayout, 450, 370, backgroundImage);
            this.contentLayout.setBackground(ViewStyleUtils.createBackground(this, this.contentLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        }
        // The name view is left unchanged when the stored name is null or empty; otherwise
        // maskName decides what is shown.
        if (!TextUtils.isEmpty(StringUtils.realname)) {
            this.nameView.setText(StringUtils.maskName(StringUtils.realname));
        }
        // Masks the ID number, keeping two characters at each end
        if (!TextUtils.isEmpty(StringUtils.realcard)) {
            // For an 18-character value, 2 + 14 + 2 = 18, so the star run is as long as the hidden
            // middle. Any other length gets 11 stars, which equals the middle of a 15-character
            // value (2 + 11 + 2).
            if (StringUtils.realcard.length() == 18) {
                this.idView.setText(StringUtils.maskMiddle(StringUtils.realcard, "**************", 2, 2));
            } else {
                this.idView.setText(StringUtils.maskMiddle(StringUtils.realcard, "***********", 2, 2));
            }
        }
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                XYRealNamedActivity.this.finish();
                // This call's return value is discarded; showFloatball is a static call that
                // receives the game activity.
                XYLoginCenter.instance();
                XYLoginCenter.showFloatball(StringUtils.gameActivity);
            }
        });
        ViewStyleUtils.setTextStyle(this.titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(this.realNameView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(this.idNumberView, XYTheme.loginTipSize, XYTheme.primaryColor);
        // Labels use the primary colour and the masked values the secondary colour, all at the
        // same loginTipSize.
        ViewStyleUtils.setTextStyle(this.nameView, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(this.idView, XYTheme.loginTipSize, XYTheme.secondaryColor);
        // The close button is given the gray back-arrow bitmap from the SDK assets, replacing
        // whatever image the layout sets.
        this.closeButton.setImageBitmap(SdkAssets.loadBitmap(this, "xyyou2_gray_back.png"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
