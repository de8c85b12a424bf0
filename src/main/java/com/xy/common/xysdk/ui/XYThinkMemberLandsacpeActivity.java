/*
 * Shows a landscape prompt that offers to open the XYVIPServiceNew screen, with a checkbox whose
 * ticked state lives in the check image's tag. onCreate binds the views, reads the mode from the
 * intent and calls refreshView, which sets the theme colour, resets the checkbox and attaches the
 * listeners. The open and close buttons both record the current minute in preferences when the box
 * is ticked, then finish the activity.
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

public class XYThinkMemberLandsacpeActivity extends Activity {
    public ImageView openWxView;
    public ImageView closeView;
    public ImageView checkView;
    public RelativeLayout checkLayout,rootBackground;
    /**
     * Comes from the "code" extra and defaults to 0. Mode 3 hides the checkbox row, so the tag
     * stays false and no time is ever saved.
     */
    public int mode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_think_member_land"));
        openWxView = findViewById(ResourceUtils.getResId(this, "id", "iv_open_vx"));
        closeView = findViewById(ResourceUtils.getResId(this, "id", "iv_vip_close"));
        checkView = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_vip_check"));
        checkLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_vip_click"));
        rootBackground = findViewById(ResourceUtils.getResId(this, "id", "rl_think_bg"));
        mode = getIntent().getIntExtra("code",0);
        refreshView();

    }

    private void saveKefuPromptTime() {
        // The cast works because refreshView puts a Boolean in the tag before any listener is
        // attached.
        boolean checked = (boolean) checkView.getTag();
        if (checked) {
            LogUtils.log("vip close isShow:" + checked);
            // This is minutes since the epoch: 1,700,000,000,000 ms becomes 1,700,000,000 s and
            // then 28,333,333 minutes. The value is keyed by the current user's id, so each
            // account keeps its own entry.
            final int minutes = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000 / 60));
            SharedPreferencesUtil.setParam(this, "isShowWXKefu" + XYSdkPresenter.userInfo.id, minutes);
        }
    }

    private void refreshView() {
        rootBackground.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));
        checkLayout.setVisibility(mode == 3 ? View.GONE : View.VISIBLE);
        // Every refresh starts unticked, which matches the unchecked drawable set next.
        checkView.setTag(false);
        checkView.setImageResource(ResourceUtils.getResId(this,"drawable","xyyou3_vip_vx_unchecked"));

        bindListeners();
    }

    private void bindListeners() {
        openWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveKefuPromptTime();
                startActivity(new Intent(XYThinkMemberLandsacpeActivity.this, XYVIPServiceNew.class));
                finish();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveKefuPromptTime();
                finish();
            }
        });

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag and the drawable are switched together, so the image always shows the
                // stored state.
                if((boolean)checkView.getTag()){
                    checkView.setImageResource(ResourceUtils.getResId(XYThinkMemberLandsacpeActivity.this,"drawable","xyyou3_vip_vx_unchecked"));
                    checkView.setTag(false);
                }else{
                    checkView.setImageResource(ResourceUtils.getResId(XYThinkMemberLandsacpeActivity.this,"drawable","xyyou3_vip_vx_checked"));
                    checkView.setTag(true);
                }
            }
        });
    }

}
