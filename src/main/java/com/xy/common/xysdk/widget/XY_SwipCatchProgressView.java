/*
 * Draws exactly like XY_SpringProgressView and offers only the constructor used for layout
 * inflation.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滑动验证码的滑动轨迹条，画法与 XY_SpringProgressView 相同
 */
public class XY_SwipCatchProgressView extends XY_SpringProgressView {

    public XY_SwipCatchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
