/*
 * Holds the decrypted list of gifts already claimed, with their codes, plus the cdk_tips text.
 * Gift is Serializable so one entry can travel in an Intent or Bundle.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;
import java.util.List;

/**
 * giftReceiveList 解密后的结果：已领取的礼包。
 */
public class GiftReceiveListBean {
    public List<Gift> giftList;
    public String cdk_tips;

    public static class Gift implements Serializable {
        public String giftCode;
        public String gameName;
        public String giftName;
        public String icon;
        /** 以下由客户端填写：按钮文字与颜色 */
        public String isRedemption;
        public String btTextColor;
        public String btBackColor;
    }
}
