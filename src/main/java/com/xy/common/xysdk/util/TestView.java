/*
 * A TextView subclass that adds no behaviour; its two constructors allow creation in code and
 * inflation from XML.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 礼包列表中显示礼包内容的文本控件（布局 xyyou_item_gift_tail 中声明）
 */
public class TestView extends TextView {
    public TestView(Context context) {
        super(context);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
