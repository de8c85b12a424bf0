/*
 * Plain strings filled by JSON parsing; any field missing from the reply stays null.
 */
package com.xy.common.xysdk.data;

/**
 * 强制更新界面的提示配置：type "2" 打开网页 link，"3" 打开公告 notice_url；tips 为提示文字。
 */
public class UpdateTipsData {
    public String type;
    public String link;
    public String notice_url;
    public String tips;
}
