/*
 * A process-wide singleton that coordinates the one-time quick login. attach stores the game
 * activity, and start, login or skip record whether the next login may be automatic. A login that
 * arrives before that decision waits in pending and runs as soon as decide is called. run launches
 * XYAutoLoginActivity with the saved account's details and sets allowed to false, so only one
 * automatic attempt happens.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 断点快速登录：设置 autologin 为 "1" 时，下一次登录直接用最近账号的 token 登录
 * （XYAutoLoginActivity），"0"、"2" 跳过。设置返回之前到达的登录先挂起，决定之后继续。
 */
public class AutoLoginHelper {
    private static AutoLoginHelper helper;
    /** 游戏界面 */
    public Activity activity;
    /** null：设置还没返回；true：下一次登录自动登录 */
    public Boolean allowed;
    /** 等待决定的登录 */
    public Runnable pending;

    public static synchronized AutoLoginHelper instance() {
        if (helper == null) {
            helper = new AutoLoginHelper();
        }
        return helper;
    }

    public static AutoLoginHelper getInstance() {
        return instance();
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** 允许自动登录；放弃实名后重新登录时（isHideLogin）不自动登录 */
    public void start(Context context) {
        // With isHideLogin set, allowed becomes false, the same outcome as skip.
        decide(!StringUtils.isHideLogin);
    }

    public void login(Context context) {
        start(context);
    }

    public void skip() {
        decide(false);
    }

    /**
     * pending is cleared before it runs, so a login that calls decide again cannot run the same
     * Runnable twice; with nothing pending, only allowed changes.
     */
    private void decide(boolean allow) {
        allowed = allow;
        Runnable login = pending;
        pending = null;
        if (login != null) {
            login.run();
        }
    }

    /** 用 account 自动登录，只自动登录一次 */
    public void run(Context context, AccountInfo account) {
        // false rather than null records that a decision was made, so later logins do not wait for
        // one again.
        allowed = false;
        context.startActivity(new Intent(context, XYAutoLoginActivity.class)
                .putExtra("account", account.getAccount()).putExtra("password", account.getPassword())
                .putExtra("uid", account.getUid()).putExtra("token", account.getToken())
                .putExtra("type", account.getType()).putExtra("isShareToken", account.getIsShareToken()));
    }
}
