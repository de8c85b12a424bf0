/*
 * Produces a bitmap of the requested size by center-cropping the source and rounding its corners
 * with radiusPx. It scales by the larger of the two size ratios so the source covers the whole
 * output, then shifts it to the center. The result is painted through a clamped BitmapShader into
 * a new ARGB_8888 bitmap.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片变换：按目标大小居中裁剪，再按 radius(dp) 切圆角（0 为直角）
 */
public class ImageTransformation {
    public final float radiusPx;

    public ImageTransformation(Context context, int radiusDp) {
        this.radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    /** outWidth/outHeight 不大于0时保持原图大小 */
    public Bitmap transform(Bitmap source, int outWidth, int outHeight) {
        int width = outWidth > 0 ? outWidth : source.getWidth();
        int height = outHeight > 0 ? outHeight : source.getHeight();
        // When there is no radius and no size change, the source instance itself is returned
        // rather than a new bitmap.
        if (radiusPx <= 0 && width == source.getWidth() && height == source.getHeight()) {
            return source;
        }
        // For example, a 200x100 source into a 100x100 output gives ratios 0.5 and 1, so the scale
        // is 1. The x shift of (100-200)/2 = -50 then crops 50px from each side.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radiusPx, radiusPx, paint);
        return result;
    }
}
