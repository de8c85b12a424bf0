// Stand-in for the vendor float-ball library (com.ys.floatingitem): a ball view laid over the
// activity's own window (no overlay permission needed), dragged along the screen edge, tapped, long-pressed,
// hidden.
package com.ys.floatingitem;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingItemHelper {
    public final Activity activity;
    public final View itemView;

    /**
     * @param itemView 悬浮球的内容视图（由调用方创建，如一个图标）；点击、长按由它自己的监听处理
     */
    public FloatingItemHelper(Activity activity, View itemView) {
        this.activity = activity;
        this.itemView = itemView;
        itemView.setOnTouchListener(new DragListener());
    }

    /** 加到当前Activity的内容层上并显示（已加则只显示） */
    public void show() {
        if (itemView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            int size = dp(activity, 48);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
            lp.topMargin = getScreenHeight(activity) / 3;
            content.addView(itemView, lp);
        }
        itemView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        itemView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return itemView.getParent() != null && itemView.getVisibility() == View.VISIBLE;
    }

    /** 从窗口上移除 */
    public void remove() {
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 拖动时跟随手指，松手后贴到最近的左右边；没有移动就算点击，按住不动算长按 */
    private class DragListener implements View.OnTouchListener {
        private float downX, downY;
        private int startLeft, startTop;
        private boolean dragging, longPressed;
        private final Runnable longPress = new Runnable() {
            @Override
            public void run() {
                longPressed = itemView.performLongClick();
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startLeft = lp.leftMargin;
                    startTop = lp.topMargin;
                    dragging = longPressed = false;
                    v.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                    if (!dragging && !longPressed && Math.hypot(dx, dy) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                        dragging = true;
                        v.removeCallbacks(longPress);
                    }
                    if (dragging) {
                        View parent = (View) v.getParent();
                        lp.leftMargin = clamp(startLeft + (int) dx, parent.getWidth() - v.getWidth());
                        lp.topMargin = clamp(startTop + (int) dy, parent.getHeight() - v.getHeight());
                        v.setLayoutParams(lp);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    v.removeCallbacks(longPress);
                    if (dragging) {
                        View parent = (View) v.getParent();
                        int right = parent.getWidth() - v.getWidth();
                        lp.leftMargin = lp.leftMargin + v.getWidth() / 2 < parent.getWidth() / 2 ? 0 : Math.max(right, 0);
                        v.setLayoutParams(lp);
                    } else if (!longPressed) {
                        v.performClick();
                    }
                    return true;
                default:
                    v.removeCallbacks(longPress);
                    return false;
            }
        }

        private int clamp(int value, int max) {
            return Math.max(0, Math.min(value, Math.max(max, 0)));
        }
    }
}
