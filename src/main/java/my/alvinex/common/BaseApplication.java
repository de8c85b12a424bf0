package my.alvinex.common;

import android.app.Application;

/**
 * 壳的真实 Application 基类（MYApplication 继承它）；由 HTApplication 通过 AppState 挂上并转发 onCreate。
 */
public class BaseApplication extends Application {
}
