package com.xy.common.xysdk;

/**
 * ChannelConfig 的另一个名字：channel、loadBitmap 即 ChannelConfig 的同名成员。
 */
public class SdkAssets extends ChannelConfig {
}
