// Stand-in for the vendor activity-animation library (com.ys.fluctuation): the content view named by
// the intent extra "anim_target_id" grows from the pivot ("activity_animation_pivotx/pivoty", screen px)
// when the activity opens and shrinks back to it on finish(); the subclass hears when each ends.
package com.ys.fluctuation.anim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class AbsFluctuationActivity extends Activity {
    private static final long DURATION = 250;
    private boolean exiting;

    public abstract void onEnterAnimationEnd();

    public abstract void onExitAnimationEnd();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        final View target = animTarget();
        if (target == null) {
            onEnterAnimationEnd();
            return;
        }
        // 布局完成后才知道目标的位置，额外参数也在子类onCreate之后才最终确定
        target.post(new Runnable() {
            @Override
            public void run() {
                setPivot(target);
                target.setScaleX(0f);
                target.setScaleY(0f);
                target.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onEnterAnimationEnd();
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        if (exiting) {
            return;
        }
        exiting = true;
        View target = animTarget();
        if (target == null || !target.isAttachedToWindow() || target.getWidth() == 0) {
            endExit();
            return;
        }
        target.animate().cancel();
        setPivot(target);
        target.animate().scaleX(0f).scaleY(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                endExit();
            }
        });
    }

    private void endExit() {
        super.finish();
        overridePendingTransition(0, 0);
        onExitAnimationEnd();
    }

    private View animTarget() {
        Intent intent = getIntent();
        int id = intent == null ? 0 : intent.getIntExtra("anim_target_id", 0);
        return id == 0 ? null : findViewById(id);
    }

    private void setPivot(View target) {
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        target.setPivotX(getIntent().getIntExtra("activity_animation_pivotx", 0) - loc[0]);
        target.setPivotY(getIntent().getIntExtra("activity_animation_pivoty", 0) - loc[1]);
    }
}
