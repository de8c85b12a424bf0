/*
 * Turns theme values (colour strings, dp sizes, image names) into view styling: text and input
 * colours, bitmap backgrounds loaded through ChannelConfig, GradientDrawable shapes, and a live
 * password-strength indicator. Most public methods are aliases that forward to a few core methods,
 * so changing setTextStyle, setBackgroundImage or the eleven-argument createBackground changes all
 * their aliases. Every colour passes through color, where an empty string means transparent and
 * anything else must be accepted by Color.parseColor. The only state is a weak map from password
 * fields to their strength watchers, used so rebinding replaces a watcher instead of stacking
 * another one.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.data.XYTheme;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 主题样式：文字/输入框样式、圆角与描边背景、主题背景图、密码强度提示。尺寸单位 dp，字号 sp，颜色 "#RRGGBB"。
 */
public class ViewStyleUtils {
    /**
     * Indexed by level - 1, matching LEVEL_NAMES index for index.
     */
    private static final String[] LEVEL_COLORS = {"#FF4D4F", "#FFA940", "#52C41A"};
    private static final String[] LEVEL_NAMES = {"弱", "中", "强"};
    /**
     * Weak keys let an EditText be collected without unbinding. The watchers capture the bar and
     * label views, not the password field. The map is unsynchronised.
     */
    private static final Map<EditText, TextWatcher> strengthWatchers = new WeakHashMap<>();

    /** 密码强度行的显示回调 */
    public interface PasswordStrengthListener {
        /**
         * On every non-empty change, onShowLevel and then onLevelChanged are both called;
         * onHideLevel is called when the field becomes empty.
         */
        void onShowLevel();

        void onLevelChanged();

        void onHideLevel();
    }

    // ---- 文字 ----

    /** 文字控件设字号和颜色；size 为 0 只设颜色；非文字控件（分割线）设背景色 */
    public static void setTextStyle(View view, float size, String color) {
        if (view instanceof TextView) {
            // TextView.setTextSize takes sp by default; a size of zero or less leaves the size
            // alone.
            if (size > 0) {
                ((TextView) view).setTextSize(size);
            }
            ((TextView) view).setTextColor(color(color));
        } else {
            // Non-text views such as dividers get the colour as their background, and size is
            // ignored.
            view.setBackgroundColor(color(color));
        }
    }

    public static void applyStyle(View view, float size, String color) {
        setTextStyle(view, size, color);
    }

    public static void setDividerStyle(View view, float size, String color) {
        setTextStyle(view, size, color);
    }

    public static void setInputStyle(EditText edit, float size, String textColor, String hintColor) {
        setTextStyle(edit, size, textColor);
        // An empty hintColor makes the hint transparent.
        edit.setHintTextColor(color(hintColor));
    }

    public static void applyStyle(EditText edit, float size, String textColor, String hintColor) {
        setInputStyle(edit, size, textColor, hintColor);
    }

    // ---- 背景图 ----

    /** 主题目录里的图片按 w×h dp 缩放后作背景；空名字不设图 */
    public static void setBackgroundImage(Context context, View view, int w, int h, String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            return;
        }
        Bitmap bitmap = ChannelConfig.loadBitmap(context, imageName);
        // A null bitmap from the loader leaves the current background unchanged.
        if (bitmap == null) {
            return;
        }
        // Scales only when both w and h are positive, converting them through DensityUtils.dp2px;
        // otherwise the bitmap keeps its own pixel size.
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dp2px(context, w), DensityUtils.dp2px(context, h), true);
        }
        // Replaces any existing background on the view.
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    /** 原尺寸背景图 */
    public static void setBackgroundImage(Context context, View view, String imageName) {
        setBackgroundImage(context, view, 0, 0, imageName);
    }

    public static void setBackgroundAsset(Context context, View view, String imageName) {
        setBackgroundImage(context, view, imageName);
    }

    public static void setSizedBackgroundImage(Context context, View view, int w, int h, String imageName) {
        setBackgroundImage(context, view, w, h, imageName);
    }

    public static void setDialogBackground(Context context, View view, int w, int h, String imageName) {
        setBackgroundImage(context, view, w, h, imageName);
    }

    // ---- 形状背景 ----

    /**
     * 圆角矩形：填充色 fillColor（空为透明），描边 strokeWidth dp（0 不描边），四角半径 dp
     * （左上、右上、右下、左下）；w、h 大于 0 时作为最小尺寸，否则随控件大小。
     */
    public static GradientDrawable createBackground(Context context, View view, int w, int h, float strokeWidth, String strokeColor,
                                                    String fillColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        // An empty fillColor gives a transparent fill, so only the stroke shows.
        drawable.setColor(color(fillColor));
        if (strokeWidth > 0) {
            // A positive width with an empty strokeColor still takes up the width, drawn
            // transparent.
            drawable.setStroke(DensityUtils.dp2px(context, strokeWidth), color(strokeColor));
        }
        float tl = DensityUtils.dp2px(context, topLeft), tr = DensityUtils.dp2px(context, topRight);
        float br = DensityUtils.dp2px(context, bottomRight), bl = DensityUtils.dp2px(context, bottomLeft);
        // GradientDrawable expects eight values, an x and a y radius per corner in the order
        // top-left, top-right, bottom-right, bottom-left. Each pair repeats one value, so every
        // corner is a circular arc.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        if (w > 0 && h > 0) {
            // Sets the intrinsic size only; without it the drawable has no intrinsic size and
            // takes the bounds of the view it is set on.
            drawable.setSize(DensityUtils.dp2px(context, w), DensityUtils.dp2px(context, h));
        }
        return drawable;
    }

    public static GradientDrawable createBorderBackground(Context context, View view, int w, int h, float strokeWidth, String strokeColor,
                                                          String fillColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return createBackground(context, view, w, h, strokeWidth, strokeColor, fillColor, topLeft, topRight, bottomRight, bottomLeft);
    }

    public static GradientDrawable createButtonBackground(Context context, View view, int w, int h, float strokeWidth, String strokeColor,
                                                          String fillColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return createBackground(context, view, w, h, strokeWidth, strokeColor, fillColor, topLeft, topRight, bottomRight, bottomLeft);
    }

    /** 纯色圆角背景 */
    public static GradientDrawable createBackground(Context context, View view, int w, int h, String color, float radius) {
        // Stroke width 0 skips setStroke, so the null stroke colour is never parsed.
        return createBackground(context, view, w, h, 0, null, color, radius, radius, radius, radius);
    }

    public static GradientDrawable createRoundDrawable(Context context, View view, int w, int h, String color, float radius) {
        return createBackground(context, view, w, h, color, radius);
    }

    public static GradientDrawable createRoundBackground(Context context, View view, int w, int h, String color, float radius) {
        return createBackground(context, view, w, h, color, radius);
    }

    public static GradientDrawable createRoundedBackground(Context context, View view, int w, int h, String color, float radius) {
        return createBackground(context, view, w, h, color, radius);
    }

    public static GradientDrawable createShapeBackground(Context context, View view, int w, int h, String color, float radius) {
        return createBackground(context, view, w, h, color, radius);
    }

    public static GradientDrawable setPanelBackground(Context context, View view, int w, int h, String color, float radius) {
        return createBackground(context, view, w, h, color, radius);
    }

    /** 描边背景，fillColor 为空时透明 */
    public static GradientDrawable createStrokeBackground(Context context, float strokeWidth, String strokeColor, String fillColor, float radius) {
        // Size 0 × 0 leaves the drawable to take the size of the view it is set on.
        return createBackground(context, null, 0, 0, strokeWidth, strokeColor, fillColor, radius, radius, radius, radius);
    }

    public static GradientDrawable createBorderBackground(Context context, float strokeWidth, String strokeColor, String fillColor, float radius) {
        return createStrokeBackground(context, strokeWidth, strokeColor, fillColor, radius);
    }

    /** 纯色背景（分割线等） */
    public static GradientDrawable createColorDrawable(Context context, String color, float radius) {
        return createBackground(context, null, 0, 0, color, radius);
    }

    public static GradientDrawable createColorBackground(Context context, String color, float radius) {
        return createColorDrawable(context, color, radius);
    }

    // ---- 密码强度 ----

    public static void bindPasswordStrength(Context context, EditText password, TextView low, TextView middle, TextView high, TextView explain) {
        bindPasswordStrength(context, password, low, middle, high, explain, null);
    }

    /**
     * 输入密码时按强度给低/中/高三格着色并显示强度文字；清空时隐藏。同一输入框重复绑定只保留最后一次。
     */
    public static void bindPasswordStrength(Context context, EditText password, final TextView low, final TextView middle, final TextView high,
                                            final TextView explain, final PasswordStrengthListener listener) {
        // Removing the old watcher first keeps one watcher per field; otherwise each rebind would
        // add another listener and the bars would be updated several times per keystroke.
        TextWatcher old = strengthWatchers.remove(password);
        if (old != null) {
            password.removeTextChangedListener(old);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int level = passwordLevel(s.toString());
                // Bars with index below level take the current level's colour, and the rest take
                // the theme divider colour. Level 2, for example, colours low and middle with
                // LEVEL_COLORS[1] and leaves high in the divider colour.
                TextView[] bars = {low, middle, high};
                for (int i = 0; i < bars.length; i++) {
                    bars[i].setBackgroundColor(color(i < level ? LEVEL_COLORS[level - 1] : XYTheme.theDividerColor));
                }
                // Empty text leaves all bars in the divider colour, clears the label and tells the
                // listener to hide.
                if (level == 0) {
                    explain.setText("");
                    if (listener != null) {
                        listener.onHideLevel();
                    }
                    return;
                }
                explain.setText(LEVEL_NAMES[level - 1]);
                explain.setTextColor(color(LEVEL_COLORS[level - 1]));
                if (listener != null) {
                    listener.onShowLevel();
                    listener.onLevelChanged();
                }
            }
        };
        // Recorded so that a later bind on the same field finds and removes this watcher.
        strengthWatchers.put(password, watcher);
        password.addTextChangedListener(watcher);
    }

    /** 0 空；不足 6 位为弱；否则按数字、字母、符号的种类数 1~3 */
    static int passwordLevel(String pw) {
        // "" gives 0, "abc12" gives 1 because it is too short, "abcdef" gives 1, "abc123" gives 2
        // and "abc12!" gives 3. A null argument throws; afterTextChanged always passes a string.
        if (pw.isEmpty()) {
            return 0;
        }
        if (pw.length() < 6) {
            return 1;
        }
        // Anything that is not an ASCII digit or letter counts as a symbol, including spaces and
        // non-Latin letters.
        int kinds = (pw.matches(".*\\d.*") ? 1 : 0) + (pw.matches(".*[a-zA-Z].*") ? 1 : 0) + (pw.matches(".*[^0-9a-zA-Z].*") ? 1 : 0);
        // Keeps any entry of six or more characters at least weak, even if no pattern matched.
        return Math.max(1, kinds);
    }

    private static int color(String color) {
        // Null or empty gives transparent. A string parseColor cannot read makes it throw
        // IllegalArgumentException, which reaches the caller.
        return TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color);
    }
}
