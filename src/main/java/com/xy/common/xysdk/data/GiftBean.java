/*
 * Holds the decrypted list of claimable gifts plus the cdk_tips text. Gift is Serializable so a
 * single gift can be placed in an Intent or Bundle.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;
import java.util.List;

/**
 * getGiftList 解密后的结果：可领取的礼包。
 */
public class GiftBean {
    public List<Gift> giftList;
    public String cdk_tips;

    public static class Gift implements Serializable {
        public String giftId;
        public String sid;
        public String gameName;
        public String giftName;
        public String giftCode;
        public String icon;
        /** 1：领取前需要绑定手机 */
        public int isMobileCdk;
        /** 以下由客户端填写：按钮文字与颜色 */
        public String isRedemption;
        public String btTextColor;
        public String btBackColor;
    }
}
