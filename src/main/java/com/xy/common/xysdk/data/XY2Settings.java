/*
 * Server-driven switches for the SDK's screens and flows. Most are strings whose meaning depends
 * on exact values such as "0", "1" or "2", so callers compare text rather than numbers.
 * risk_control_select, risk_control_ext and risk_control_app_ext are themselves JSON text that
 * must be parsed a second time. realname_auth_font_color packs three colours into one
 * pipe-separated string.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * sdkSettings 解密后的 SDK 设置（XYSdkPresenter.getSettings）。
 */
public class XY2Settings {
    /** 主题名，即 assets 下的主题目录名，如 "xy3default" */
    public String XYTheme;
    /** 登录页 logo 图片地址，空则用布局自带的 logo */
    public String logoIconSet;
    /** "0" 隐藏一键登录，"1"、"2" 显示 */
    public String autologin;
    /** "0"/空 不显示协议勾选；其他值需勾选；"2" 登录前必须先同意协议 */
    public String agreementSet;
    public String agreementVersion;
    /** 用户协议页地址 */
    public String guideUrl;
    /** 协议更新页地址 */
    public String privacyUpdateUrl;
    /** 隐私文档列表 */
    public List<PrivateBean> agreement_list;
    /** 适龄提示，如 "12"；空或 "0" 不显示 */
    public String game_age_notice;
    /** "1" 开启公告/弹窗 */
    public String public_show;
    /** 弹窗时机："1" 支付，"2" 登录，"3" 悬浮球 */
    public List<String> trigger;
    /** "1" 登录后显示公告 */
    public String notice_show;
    /** 悬浮球功能开关，含 "5" 时显示找回账号的 App 入口 */
    public String floatSwitchSet;
    /** 注销账号页地址 */
    public String cancel_account_url;
    /** 风控："1" 开启 */
    public String risk_control_status;
    /** 风控平台："shumei" 或 "xy" */
    public String risk_control_plat;
    /** 需要风控的登录场景，JSON 数组文本，如 ["1","3"] */
    public String risk_control_select;
    /** 数美参数，JSON 文本：orgnization、android_public_key */
    public String risk_control_ext;
    /** 数美 appId，JSON 文本：{gameId: appId} */
    public String risk_control_app_ext;
    /** 支付实名："2" 必须实名，"3" 按 realnamerules */
    public String pay_smz;
    /** 实名界面的文字颜色 "hex0|hex1|hex2"（不带 #） */
    public String realname_auth_font_color;
    public String realname_auth_icon;
    public String realname_auth_confirm_icon;
    public String realname_auth_input_icon;
    public String realname_auth_close_icon;
    /** 实名提示文字 */
    public String realname_auth_content;

    /** 一份隐私文档：标题与地址 */
    public static class PrivateBean {
        /**
         * title is the text PrivateAdapter shows for each row; url is the document address kept
         * alongside it.
         */
        public String title;
        public String url;
    }
}
