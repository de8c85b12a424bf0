package com.xy.common.xysdk.ui;

import android.app.Application;

/**
 * SDK 的 Application 基类，游戏的 Application（壳的 HTApplication）继承它
 */
public class XYApplication extends Application {
}
