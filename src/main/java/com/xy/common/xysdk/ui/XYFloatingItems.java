/*
 * Builds the floating ball, a white "中心" TextView handed to FloatingItemHelper, and keeps one
 * static instance that create replaces, display shows and destroy removes and clears. A tap opens
 * XYUserCenterActivity with the ball's screen centre as pivot extras, and also shows the trigger
 * "3" notices when StringUtils.isFloatBallShowWindow is set. A long press offers hiding the ball
 * for this session or permanently.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.floatingitem.FloatingItemHelper;

/**
 * 悬浮球：挂在游戏界面窗口上，可拖到屏幕边；点击打开用户中心 XYUserCenterActivity，
 * 并把球心的位置作为动画支点（activity_animation_pivotx / pivoty）传过去，由它交给个人中心网页；设置要求时同时弹出悬浮球公告。
 * 长按可本次隐藏或永久隐藏，摇一摇恢复（XYSdkPresenter.handleShake）。同一时间只有一个。
 */
public class XYFloatingItems {
    /**
     * The single live ball. It is null before create and after destroy, which turns display and
     * destroy into no-ops.
     */
    private static XYFloatingItems current;

    public final FloatingItemHelper helper;

    private XYFloatingItems(final Activity activity) {
        TextView ball = new TextView(activity);
        ball.setBackgroundResource(ResourceUtils.getId(activity, "drawable", "xyyou_float_ball"));
        ball.setGravity(Gravity.CENTER);
        ball.setText("中心");
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(12);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pivot is the ball's centre in screen pixels. For example, a 120×120 ball
                // whose top-left corner is at (900, 400) gives a pivot of (960, 460).
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                activity.startActivity(new Intent(activity, XYUserCenterActivity.class)
                        .putExtra("activity_animation_pivotx", location[0] + v.getWidth() / 2)
                        .putExtra("activity_animation_pivoty", location[1] + v.getHeight() / 2));
                if (StringUtils.isFloatBallShowWindow) {
                    XYLoginCenter.instance().showNoticeWindow(activity, "3");
                }
            }
        });
        ball.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogInterface.OnClickListener hide = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both hide buttons share this listener. Only the neutral button (永久隐藏)
                        // passes forever = true; the positive button hides the ball for this
                        // session only.
                        hideByUser(activity, which == DialogInterface.BUTTON_NEUTRAL);
                    }
                };
                new AlertDialog.Builder(activity).setTitle("隐藏悬浮球").setMessage("隐藏后摇一摇手机可重新显示悬浮球")
                        .setPositiveButton("本次隐藏", hide).setNeutralButton("永久隐藏", hide)
                        .setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        helper = new FloatingItemHelper(activity, ball);
    }

    public static XYFloatingItems get() {
        return current;
    }

    public static void create(Activity activity) {
        // Replaces the reference with a ball bound to this activity; the previous instance's
        // helper is not touched here.
        current = new XYFloatingItems(activity);
    }

    public static void display() {
        if (current != null) {
            current.helper.show();
        }
    }

    public static void destroy() {
        if (current != null) {
            current.helper.remove();
            // Cleared after remove, so later display calls do nothing until create runs again.
            current = null;
        }
    }

    /**
     * Hides only the view and leaves current set, so display can bring the same ball back.
     */
    public void hide() {
        helper.hide();
    }

    /** 用户隐藏悬浮球；未选“不再提示”时提示摇一摇可恢复 */
    private void hideByUser(Activity activity, boolean forever) {
        // The permanent choice is stored under isForeverHideFloat, which showFloatball reads on
        // every login. The session choice lives only in StringUtils.isHideFloat.
        if (forever) {
            SharedPreferencesUtil.setParam(activity, "isForeverHideFloat", true);
        } else {
            StringUtils.isHideFloat = true;
        }
        hide();
        // The shake hint opens only when the SDK flag is on and the stored preference is true; a
        // preference that was never written counts as true.
        if (StringUtils.isMobileShakeActivity && (Boolean) SharedPreferencesUtil.getParam(activity, "isMobileShakeActivity", true)) {
            activity.startActivity(new Intent(activity, XYMobileShakeActivity.class));
        }
    }
}
