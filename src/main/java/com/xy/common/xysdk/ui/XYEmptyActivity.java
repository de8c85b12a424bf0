package com.xy.common.xysdk.ui;

/**
 * 空白界面，收到 activity_control 的 close_all 8 时关闭。
 */
public class XYEmptyActivity extends BaseControlActivity {
}
