/*
 * Global, mutable theme values shared through static fields. A theme loader overwrites them, and
 * screens read them while styling views; XYAutoLoginActivity, for one, reads them in onCreate, so
 * a change reaches only screens styled afterwards. Colours stay strings until Color.parseColor is
 * applied, so a malformed value only fails at that point, where parseColor throws
 * IllegalArgumentException.
 */
package com.xy.common.xysdk.data;

/**
 * 当前主题的颜色与尺寸（XYLoginCenter.XYTheme 加载主题时设置）。
 * 颜色为 Color.parseColor 可解析的 "#RRGGBB"（transparent、tipDialogColor 带透明度），
 * 文字大小单位 sp，宽高与圆角单位 dp。初值为默认主题。
 */
public class XYTheme {
    /** 主色：强调文字、可用按钮、选中的标签 */
    public static String mainColor = "#FF7A1A";
    /** 标题与正文 */
    public static String primaryColor = "#333333";
    /** 提示与次要文字 */
    public static String secondaryColor = "#999999";
    /** 说明文字 */
    public static String supportColor = "#666666";
    /** 账号登录、一键登录等文字按钮 */
    public static String highlightColor = "#1A8CFF";
    /** 协议链接 */
    public static String highLevelColor = "#1A8CFF";
    /** 按钮文字 */
    public static String buttonColor = "#FFFFFF";
    /** 不可用的按钮 */
    public static String thematicAuxiliaryColor = "#FFC9A3";
    /** 分割线 */
    public static String theDividerColor = "#E5E5E5";
    /** 面板背景 */
    public static String backgroundColor = "#FFFFFF";
    /** 列表选中行背景 */
    public static String selectorbackgroundColor = "#F2F2F2";
    /** 提示框后面的半透明遮罩 */
    public static String tipDialogColor = "#99000000";
    /** 输入框文字 */
    public static String enterTextColor = "#333333";
    /**
     * Eight-digit colours put alpha first: 00 here is fully clear, while tipDialogColor's 99 is
     * 153/255, about 60% opaque.
     */
    public static String transparent = "#00000000";

    /** 文字大小（sp） */
    public static int loginTipSize = 17;
    public static int buttonSize = 14;
    public static int accountSize = 15;
    public static int giftSize = 12;

    /** 主面板（dp） */
    public static int UIWidth = 340;
    public static int UIHeight = 300;
    public static int UIRadius = 10;
    /** 系统提示框（dp） */
    public static int systemWidth = 320;
    public static int systemHeight = 220;
    /** 大弹窗背景图（dp） */
    public static int bigdialogbackgroundColorWidth = 360;
    public static int bigdialogbackgroundColorHeight = 320;
    /** 小弹窗背景图与面板（dp） */
    public static int littledialogbackgroundColorWidth = 320;
    public static int littledialogbackgroundColorHeight = 240;
    public static int dialogWidth = 300;
    public static int dialogHeight = 220;
    /** 主按钮（dp） */
    public static int buttonWidth = 280;
    public static int buttonHeight = 40;
    /**
     * buttonRadius 20 is half of buttonHeight 40, which gives the main button fully rounded ends;
     * a theme that changes one should keep this ratio to keep the shape.
     */
    public static int buttonRadius = 20;
}
