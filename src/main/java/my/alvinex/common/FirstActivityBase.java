/*
 * Calls the subclass's EnterGame in every onCreate, after the platform Activity setup has
 * finished.
 */
package my.alvinex.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * 壳的首个游戏界面基类：创建时调用子类的 EnterGame()，子类在那里写入进游戏前的配置。
 */
public abstract class FirstActivityBase extends Activity {

    public abstract void EnterGame();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnterGame();
    }
}
