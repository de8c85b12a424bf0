/*
 * A lazily created singleton. After the real-name check that precedes payment, it reads the limit
 * flags in RealNameInfo. It then either closes the pay screen and shows the anti-addiction dialog
 * on the game activity, or returns to the pay frame. handleRealNameResult is only another name for
 * handle.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.RealNameInfo;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 充值前的实名（antiAddictionType 3）完成之后：达到防沉迷限制时关闭充值并提示，否则回到充值。
 */
public class AntiAddictionManager {
    private static AntiAddictionManager manager;

    public static synchronized AntiAddictionManager getInstance() {
        if (manager == null) {
            manager = new AntiAddictionManager();
        }
        return manager;
    }

    public void handle(RealNameInfo info, Activity payActivity) {
        // Either flag set to exactly 1 blocks the payment; any other values, such as 0 or 2, let
        // the purchase continue.
        if (info.durationLimit == 1 || info.periodLimit == 1) {
            if (payActivity != null) {
                payActivity.finish();
            }
            // The dialog goes on StringUtils.gameActivity, not on the pay activity that was just
            // finished, with 3 passed as the payment case.
            XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, info.loginType, 3, info.durationLimit, info.periodLimit, info.limitLogin);
        } else {
            XYPayDialogActivity.showPayFrame();
        }
    }

    public void handleRealNameResult(RealNameInfo info, Activity payActivity) {
        handle(info, payActivity);
    }
}
