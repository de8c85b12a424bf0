/*
 * Decides which login screen or flow to start when login is needed. It first checks a global
 * needs-login flag and the user-agreement requirement. A static login-type value selects either an
 * account-list screen or a preset login page. Otherwise it loads the stored accounts and starts an
 * account query whose AccountListCallback finishes the login. The context must be an Activity,
 * because it is cast to one on the agreement and query paths.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.AccountSyncUtils;
import com.xy.common.xysdk.widget.AccountStore;

import java.util.ArrayList;
import java.util.List;

public class LoginStarter implements Runnable {
    public final XYLoginCenter loginCenter;
    public final Context context;
    public final XYLoginCallback callback;
    public final boolean forceLogin;

    public LoginStarter(XYLoginCenter loginCenter, Context context, XYLoginCallback callback, boolean forceLogin) {
        this.loginCenter = loginCenter;
        this.context = context;
        this.callback = callback;
        this.forceLogin = forceLogin;
    }

    @Override
    public void run() {
        // Exits without any action unless XYLoginCenter has flagged that a login is required.
        if (!XYLoginCenter.needsLogin) {
            return;
        }
        // 如果需要先同意用户协议
        if (XYSdkPresenter.getSettings(this.context) != null && XYSdkPresenter.getSettings(this.context).agreementSet != null && XYSdkPresenter.getSettings(this.context).agreementSet.equals("2") && PreferenceUtils.getUserAgreem(this.context) == 0) {
            XYLoginCenter.instance().userAgreement((Activity) this.context, "1");
            return;
        }
        loginCenter.isStartLoging = false;
        // The callback is stored on the shared XYLoginCenter instance so that later login screens
        // can report to it.
        XYLoginCenter.instance().callback = this.callback;

        // 处理登录方式
        switch (StringUtils.loginType) {
            case 1: // 账号列表
                // The type is reset to 0 before the screen opens, so the next run takes the
                // default path unless it is set again.
                StringUtils.loginType = 0;
                context.startActivity(new Intent(context, XYChangeAccountActivity.class));
                return;
            case 2: // 登录页指定
                StringUtils.loginType = 0;
                context.startActivity(new Intent(context, XYChangeAccountActivity.class));
                // Both screens are started, and the theme login page opens on top of the account
                // list with the preset account name.
                context.startActivity(new Intent(context, XYLoginThemeActivity.class)
                        .putExtra("code", 2)
                        .putExtra("showAccout", StringUtils.changName)
                        .putExtra("isNeedBack", true)
                        .putExtra("isset", true));
                return;
            default:
                // Reads as true when the key has never been stored.
                boolean isFirstLogin = (Boolean) SharedPreferencesUtil.getParam(context, "isFirstLogin", true);
                // The other-login success is reported only once, because isFirstOtherLogin is
                // cleared before the call.
                if (isFirstLogin && XYSdkPresenter.isOtherLogin && XYSdkPresenter.isFirstOtherLogin) {
                    XYSdkPresenter.isFirstOtherLogin = false;
                    XYLoginCenter.instance().xyOtherLoginCallback.onLoginSuccess();
                    return;
                }

                // 获取本地存储的账号信息
                List<AccountInfo> accountInfos = new ArrayList();
                // If loading fails, accountInfos stays the empty list created above, and the query
                // then merges into an empty set.
                try {
                    accountInfos = new AccountStore(context).loadAccounts();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<String> accounts = new ArrayList();
                List<Long> loginTimes = new ArrayList();
                // This builds the account and login-time lists in the same order as accountInfos,
                // which AccountListCallback relies on when it matches entries by index.
                if (accountInfos.size() > 0) {
                    for (AccountInfo acc : accountInfos) {
                        accounts.add(acc.getAccount());
                        loginTimes.add(acc.getLoginTime());
                    }
                }

                // 查询账号列表，结果在回调中合并
                AccountSyncUtils.queryAccounts((Activity) context, new AccountListCallback(
                        this, accounts, loginTimes, accountInfos, isFirstLogin));
        }
    }
}
