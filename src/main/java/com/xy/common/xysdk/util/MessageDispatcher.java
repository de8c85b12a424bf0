/*
 * Routes messages to the one currently registered screen through a main-looper Handler. Screens
 * call register, and senders post to a Handler from getHandler. The target is looked up only when
 * each message is handled, so the latest registration wins.
 */
package com.xy.common.xysdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 把列表项按钮的消息转给当前登记的界面（主线程处理）。
 * 只保留最近登记的一个，弱引用，界面销毁后不再收到消息。
 */
public class MessageDispatcher {
    private static final MessageDispatcher instance = new MessageDispatcher();

    public WeakReference<MessageCallback> callback;

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void register(MessageCallback messageCallback) {
        // Replaces any earlier registration; the weak reference lets a destroyed screen be
        // garbage-collected.
        callback = new WeakReference<>(messageCallback);
    }

    public static Handler getHandler() {
        // Each call builds a new Handler, but all of them read the same singleton's callback at
        // dispatch time.
        return new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MessageCallback target = instance.callback == null ? null : instance.callback.get();
                if (target != null) {
                    target.handleMessage(msg);
                }
                // Returning true marks the message as handled even when no target exists, so the
                // message is dropped.
                return true;
            }
        });
    }
}
