package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 用户中心：点悬浮球打开。个人中心（网页 FloatActivity，沿用悬浮球位置做动画支点）、礼包、账号管理、
 * 隐私说明、客服，以及隐藏悬浮球（本次隐藏，未勾选“不再提示”时提示摇一摇可恢复）。
 * 注销账号、修改密码后由 close_all 9 关闭。
 */
public class XYUserCenterActivity extends BaseControlActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "layout", "xyyou_activity_usercenter"));
        open("xyyou_tv_usercenter_home", new Intent(getIntent()).setClass(this, FloatActivity.class));
        open("xyyou_tv_usercenter_gift", new Intent(this, XYGiftActivity.class));
        open("xyyou_tv_usercenter_account", new Intent(this, XYAccountManagementActivity.class));
        open("xyyou_tv_usercenter_privacy", new Intent(this, XYPrivatDescriptionActivity.class));
        open("xyyou_tv_usercenter_service", new Intent(this, XYServiceActivity.class));
        findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_usercenter_hide")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYFloatingItems floatingItems = XYFloatingItems.get();
                if (floatingItems != null) {
                    floatingItems.hide();
                }
                StringUtils.isHideFloat = true;
                if (StringUtils.isMobileShakeActivity
                        && (Boolean) SharedPreferencesUtil.getParam(XYUserCenterActivity.this, "isMobileShakeActivity", true)) {
                    startActivity(new Intent(XYUserCenterActivity.this, XYMobileShakeActivity.class));
                }
                finish();
            }
        });
    }

    private void open(String id, final Intent intent) {
        findViewById(ResourceUtils.getId(this, "id", id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
