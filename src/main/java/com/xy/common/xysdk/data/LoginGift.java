/*
 * LoginGift itself has no fields; each popup entry is an MLoginGift, and for gift entries gift_cid
 * is the id sent when claiming.
 */
package com.xy.common.xysdk.data;

/**
 * 登录后弹出的公告与礼包。
 */
public class LoginGift {

    public static class MLoginGift {
        /** "1" 礼包，其他为公告 */
        public String type;
        /** 可含 HTML */
        public String title;
        /** HTML 正文 */
        public String context;
        public String img_url;
        public String img_title;
        /** 礼包 id，领取时作为 giftId 发送 */
        public String gift_cid;
        public String gift_sid;
    }
}
