/*
 * Builds CODE_LENGTH single-digit EditText cells in one row, and the child views, in order, are
 * the code. Typing moves focus to the next cell. Filling the last cell reports the joined text,
 * but only when every cell holds a digit. Deleting on an empty cell clears the previous cell and
 * focuses it. Every helper reaches cells through getChildAt and casts them, so this layout must
 * hold no other children.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.BaseControlActivity;

/**
 * 短信验证码输入框：一排一位数字的输入格，填满最后一格时回调 CodeFinishListener
 */
public class XY_CodeView extends LinearLayout {
    public static final int CODE_LENGTH = 6;

    public CodeFinishListener codeFinishListener;

    public interface CodeFinishListener {
        void onCodeFinish(String content);
    }

    public XY_CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // The cell side is cvEditWidth dp scaled by density, and the text size is half the cell in
        // pixels.
        int cell = (int) (BaseControlActivity.cvEditWidth * density);
        int gap = (int) (4 * density);
        for (int i = 0; i < CODE_LENGTH; i++) {
            EditText box = new EditText(context);
            // Each cell holds one character. Pasted longer text is cut to its first character.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setGravity(Gravity.CENTER);
            box.setPadding(0, 0, 0, 0);
            box.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell * 0.5f);
            box.setTextColor(Color.parseColor(XYTheme.primaryColor));
            box.setBackground(boxBackground(density));
            LayoutParams lp = new LayoutParams(cell, cell);
            lp.setMargins(gap, 0, gap, 0);
            addView(box, lp);
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing a cell also fires this callback, and the empty check stops that
                    // from moving focus forward.
                    if (s.length() == 0) {
                        return;
                    }
                    if (index < CODE_LENGTH - 1) {
                        getBox(index + 1).requestFocus();
                    } else if (codeFinishListener != null && getCodeText().length() == CODE_LENGTH) {
                        codeFinishListener.onCodeFinish(getCodeText());
                    }
                }
            });
            // 空格子上按删除，回到前一格并清掉它
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is handled, so one press acts once. Returning true consumes
                    // the key.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && index > 0 && getBox(index).length() == 0) {
                        EditText previous = getBox(index - 1);
                        // Clearing fires the previous cell's afterTextChanged with empty text,
                        // which returns early, so focus stays where it is set next.
                        previous.setText("");
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private static StateListDrawable boxBackground(float density) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches. The empty set matches everything,
        // so it must stay last.
        states.addState(new int[]{android.R.attr.state_focused}, stroke(density, XYTheme.mainColor));
        states.addState(new int[]{}, stroke(density, XYTheme.supportColor));
        return states;
    }

    private static GradientDrawable stroke(float density, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(4 * density);
        drawable.setStroke((int) Math.max(1, density), Color.parseColor(color));
        return drawable;
    }

    private EditText getBox(int index) {
        return (EditText) getChildAt(index);
    }

    public void setOnCodeFinishListener(CodeFinishListener listener) {
        this.codeFinishListener = listener;
    }

    /** 已输入的验证码（未输入为""） */
    public String getCodeText() {
        // Cells are joined in order. A cell left empty in the middle gives a shorter string, not
        // one with a gap.
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            code.append(getBox(i).getText());
        }
        return code.toString();
    }

    /** 清空所有格子 */
    public void clearCode() {
        // Each setText fires afterTextChanged with empty text, which returns early, so clearing
        // never moves focus.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getBox(i).setText("");
        }
    }

    public void clear() {
        clearCode();
    }

    public void resetInput() {
        clearCode();
    }

    /** 聚焦到第 index 格并弹出键盘 */
    public void setFocus(int index) {
        // The index must be 0..CODE_LENGTH-1. Any other value makes getChildAt return null, and
        // requestFocus then throws.
        EditText box = getBox(index);
        box.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(box, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void releaseFocus() {
        // findFocus returns the focused descendant, or null when no cell has focus.
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
