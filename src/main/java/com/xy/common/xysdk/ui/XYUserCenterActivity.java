package com.xy.common.xysdk.ui;

/**
 * 用户中心界面的类型：修改密码、注销账号后由 close_all 9 关闭（ActivityControlReceiver）。
 */
public class XYUserCenterActivity extends BaseControlActivity {
}
