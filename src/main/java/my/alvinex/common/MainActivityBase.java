/*
 * Declares the SDK entry points that a subclass implements, and runs initOnCreate after the base
 * onCreate. Login and logout results go through sendToGame. It overwrites two static fields and
 * logs the pair, so only the latest result is kept, shared by all instances.
 */
package my.alvinex.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * 游戏主界面基类：游戏通过下面的钩子调用 SDK，结果用 sendLoginCallback / sendLogoutCallback 交回游戏。
 * 游戏宿主不在本工程中，所以最后一条消息保存在公开静态字段里（启动器和测试读取），并写入日志。
 */
public abstract class MainActivityBase extends Activity {
    /** 最后交给游戏的回调名（"login" / "logout"）和消息 */
    public static String lastCallback;
    public static String lastMessage;

    public abstract void initOnCreate();

    public abstract void login();

    public abstract void login(String s);

    public abstract void pay(String order);

    public abstract void submitExtendData(String data);

    public abstract void logout();

    public abstract void changeAccount();

    public abstract void logoutAccount();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnCreate();
    }

    public void sendLoginCallback(String message) {
        sendToGame("login", message);
    }

    public void sendLogoutCallback(String message) {
        sendToGame("logout", message);
    }

    private static void sendToGame(String callback, String message) {
        lastCallback = callback;
        lastMessage = message;
        Log.i("MainActivityBase", callback + ": " + message);
    }

    public void killProcess() {
        // Ends the current process at once, so no further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
