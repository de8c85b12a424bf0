/*
 * Just the list of background image URLs; null when the reply omits it.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * getVerifyCodeImages 解密后的结果：滑动验证码的背景图片地址。
 */
public class XY2Pics {
    public List<String> pics;
}
