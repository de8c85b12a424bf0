package com.xy.common.xysdk;

/**
 * 图片显示时的过渡效果；ImageLoader 不做过渡，交给 ImageTarget 的总是 null
 */
public interface ImageTransition<R> {
}
