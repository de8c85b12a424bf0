/*
 * Adds no behavior of its own: it builds the same center-crop, rounded-corner transformation with
 * a radius in dp.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;

/**
 * 圆角变换（radius 单位 dp），即 ImageTransformation
 */
public class RoundedCornersTransform extends ImageTransformation {

    public RoundedCornersTransform(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
