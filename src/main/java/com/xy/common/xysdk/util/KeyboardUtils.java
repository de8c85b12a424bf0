/*
 * Hides the soft keyboard through the window token of a given view.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 收起软键盘。
 */
public class KeyboardUtils {

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(view, context);
    }

    /** 收起当前焦点控件的键盘 */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's token is used, because any view attached to the
        // window can close the keyboard.
        hideSoftInput(view != null ? view : activity.getWindow().getDecorView(), activity);
    }
}
