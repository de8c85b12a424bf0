/*
 * Holds only the context and theme it is given. The constructor does no other work.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;

/**
 * 加载中对话框。构造时不碰 Context（XYLoginGiftActivity 在 attach 之前就创建它）
 */
public class LoadingDialog {
    public Context context;
    public int theme;

    public LoadingDialog(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }
}
