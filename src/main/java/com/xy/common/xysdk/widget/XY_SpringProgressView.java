/*
 * Draws a pill-shaped gray track across the whole view and, on top of it, a fill in
 * XYTheme.mainColor. The fill's width is currentCount/maxCount of the view, capped at full. The
 * setters store the value and redraw; setting the public fields directly requests no redraw.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xy.common.xysdk.data.XYTheme;

/**
 * 进度条：圆角底槽上按 currentCount/maxCount 画出主题色的进度
 */
public class XY_SpringProgressView extends View {
    public float maxCount = 100;
    public float currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public XY_SpringProgressView(Context context) {
        super(context);
    }

    public XY_SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height gives fully rounded ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // A maximum of 0 or less skips the fill, which also avoids dividing by zero.
        if (maxCount <= 0 || currentCount <= 0) {
            return;
        }
        // For example, width 300 with count 25 of 100 puts the right edge at 75. A count of 150 is
        // capped at 300.
        rect.right = getWidth() * Math.min(1f, currentCount / maxCount);
        paint.setColor(Color.parseColor(XYTheme.mainColor));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
