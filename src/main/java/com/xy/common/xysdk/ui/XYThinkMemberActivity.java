/*
 * Shows a member prompt whose layout depends on the "code" intent extra; code 3 hides the
 * checkable row. The checkbox state lives as a Boolean tag on the ImageView, and row taps toggle
 * it. Both buttons call saveWxKefuState before leaving, and openWxButton also starts
 * XYVIPServiceNew.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;

public class XYThinkMemberActivity extends Activity{
    public ImageView openWxButton;
    public ImageView closeVipButton;
    public ImageView vipCheckBox;
    public RelativeLayout vipClickLayout;
    public int sourceCode;
    public RelativeLayout rootLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_think_member"));

        openWxButton = findViewById(ResourceUtils.getResourceId(this, "id", "iv_open_vx"));
        closeVipButton = findViewById(ResourceUtils.getResourceId(this, "id", "iv_vip_close"));
        vipCheckBox = findViewById(ResourceUtils.getResourceId(this, "id", "xy_iv_vip_check"));
        vipClickLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_vip_click"));
        rootLayout = findViewById(ResourceUtils.getResourceId(this, "id", "rl_think_bg"));
        // Defaults to 0 when the extra is absent, which keeps the checkable row visible.
        sourceCode = getIntent().getIntExtra("code",0);
        setupViews();
    }
    private void setupViews(){
        rootLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));
        if(sourceCode==3){
            vipClickLayout.setVisibility(View.GONE);
        }
        else{
            vipClickLayout.setVisibility(View.VISIBLE);
        }
        // The tag must be set before any click, because the (boolean) casts in the click handlers
        // would throw on a null tag.
        vipCheckBox.setTag(false);
        vipCheckBox.setImageResource(ResourceUtils.getResourceId(this,"drawable","xyyou3_vip_vx_unchecked"));
        bindClickListeners();
    }

    private void bindClickListeners(){
        openWxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWxKefuState();
                XYThinkMemberActivity.this.startActivity(new Intent(XYThinkMemberActivity.this,XYVIPServiceNew.class));
                XYThinkMemberActivity.this.finish();
            }
        });
        closeVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWxKefuState();
                XYThinkMemberActivity.this.finish();
            }
        });
        vipClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = (boolean)(vipCheckBox.getTag());
                if(checked){
                    vipCheckBox.setImageResource(ResourceUtils.getResourceId(XYThinkMemberActivity.this,"drawable","xyyou3_vip_vx_unchecked"));
                    vipCheckBox.setTag(false);
                }else{
                    vipCheckBox.setImageResource(ResourceUtils.getResourceId(XYThinkMemberActivity.this,"drawable","xyyou3_vip_vx_checked"));
                    vipCheckBox.setTag(true);
                }

            }
        });
    }

    /**
     * Writes only when checked; unchecked leaves any earlier stored value as it is. The value is
     * the current time in whole minutes since the epoch, e.g. 120,000 ms becomes 2. It is stored
     * under "isShowWXKefu" plus the user id, so XYSdkPresenter.userInfo must be non-null.
     */
    private void saveWxKefuState(){
        boolean checked = (boolean)(vipCheckBox.getTag());
        if(checked){
            LogUtils.debug("vip close isShow:"+checked);
            int minutes = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000/60));
            SharedPreferencesUtil.setParam(this,"isShowWXKefu"+(XYSdkPresenter.userInfo.id),minutes);
        }
    }
}
