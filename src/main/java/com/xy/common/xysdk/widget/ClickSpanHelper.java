/*
 * Builds a SpannableString for a TextView. The first range gets a color, optional bold and an
 * optional size, and it becomes clickable when a listener is given. The second range can only be
 * made bold. All five public methods pass the same arguments to setSpannableText, which never
 * reads context. The click span repaints in the same color without an underline, and the TextView
 * gets a link movement method so taps reach the span.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 给 TextView 的一段文字上色、加粗，并在有 listener 时让它可点击（无下划线）
 */
public class ClickSpanHelper {

    /**
     * @param bold       [start,end) 是否加粗
     * @param colorHex   [start,end) 的颜色
     * @param textSizeSp [start,end) 的字号，0 为不变
     * @param bold2      [start2,end2) 是否加粗
     * @param listener   点击 [start,end) 时回调，null 为不可点
     */
    public static void setSpannableText(Context context, TextView textView, String text, boolean bold, String colorHex,
                                        int start, int end, int textSizeSp, boolean bold2, int start2, int end2,
                                        final View.OnClickListener listener) {
        SpannableString span = new SpannableString(text);
        // parseColor throws IllegalArgumentException on an unknown color string. All ranges must
        // satisfy 0 <= start <= end <= text length, or setSpan throws.
        final int color = Color.parseColor(colorHex);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (textSizeSp > 0) {
            // The true flag makes the span scale the value by display density instead of treating
            // it as raw pixels. A size of 0 or less leaves the text size unchanged.
            span.setSpan(new AbsoluteSizeSpan(textSizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (bold2) {
            // The second range is independent of the first, so it may overlap it or lie outside
            // it.
            span.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (listener != null) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // By default a ClickableSpan paints link color with an underline. This
                    // override keeps the range's own color and removes the underline.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not pass touches to a ClickableSpan.
            // The transparent highlight hides the tap background.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        // The text is set only after all spans are attached, so the view receives the finished
        // result.
        textView.setText(span);
    }

    public static void setSpanText(Context context, TextView textView, String text, boolean bold, String colorHex, int start, int end, int textSizeSp, boolean bold2, int start2, int end2, View.OnClickListener listener) {
        setSpannableText(context, textView, text, bold, colorHex, start, end, textSizeSp, bold2, start2, end2, listener);
    }

    public static void setClickSpan(Context context, TextView textView, String text, boolean bold, String colorHex, int start, int end, int textSizeSp, boolean bold2, int start2, int end2, View.OnClickListener listener) {
        setSpannableText(context, textView, text, bold, colorHex, start, end, textSizeSp, bold2, start2, end2, listener);
    }

    public static void setClickableText(Context context, TextView textView, String text, boolean bold, String colorHex, int start, int end, int textSizeSp, boolean bold2, int start2, int end2, View.OnClickListener listener) {
        setSpannableText(context, textView, text, bold, colorHex, start, end, textSizeSp, bold2, start2, end2, listener);
    }

    public static void setClickableSpan(Context context, TextView textView, String text, boolean bold, String colorHex, int start, int end, int textSizeSp, boolean bold2, int start2, int end2, View.OnClickListener listener) {
        setSpannableText(context, textView, text, bold, colorHex, start, end, textSizeSp, bold2, start2, end2, listener);
    }
}
