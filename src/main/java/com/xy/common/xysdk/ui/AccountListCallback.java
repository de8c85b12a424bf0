package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.Interface.AccountQueryCallback;
import com.xy.common.xysdk.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merges the queried account list into the locally stored accounts. It always continues to
 * realLogin: after success, after a parse error, and after a query error.
 */
public class AccountListCallback implements AccountQueryCallback {
    public final LoginStarter starter;
    /**
     * accounts, loginTimes and accountInfos are parallel lists. Index i in each one refers to the
     * same account, so new entries are appended to all three together.
     */
    public final List accounts;
    public final List loginTimes;
    public final List accountInfos;
    public final boolean firstLogin;

    public AccountListCallback(LoginStarter loginStarter, List<String> list, List<Long> list2, List accountInfos, boolean z) {
        this.starter = loginStarter;
        this.accounts = list;
        this.loginTimes = list2;
        this.accountInfos = accountInfos;
        this.firstLogin = z;
    }

    @Override
    public void onFailure(int i, String str) {
        // If the query fails, login continues with the local accounts only.
        XYLoginCenter.realLogin(this.starter.loginCenter, this.starter.context, this.accountInfos, this.starter.forceLogin, this.firstLogin);
    }

    @Override
    public void onSuccess(String str) {
        try {
            JSONArray jSONArray = new JSONArray(str);
            if (jSONArray.length() > 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    String optString = jSONObject.optString("account");
                    // For an account already stored, the token and login time are replaced only
                    // when the remote loginTime is newer. For example, local 100 and remote 150
                    // updates the entry; remote 90 keeps the local values.
                    if (this.accounts.contains(optString)) {
                        LogUtils.debug("账号重复 跳过   = " + optString);
                        int indexOf = this.accounts.indexOf(optString);
                        if (((Long) this.loginTimes.get(indexOf)).longValue() < jSONObject.optLong("loginTime")) {
                            ((AccountInfo) this.accountInfos.get(indexOf)).setToken(jSONObject.optString("token"));
                            ((AccountInfo) this.accountInfos.get(indexOf)).setLoginTime(Long.valueOf(jSONObject.optLong("loginTime")));
                        }
                    } else {
                        LogUtils.debug("账号 不重复 加入   = " + optString);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setAccount(optString);
                        // Accounts taken from the query have an empty password and source "1".
                        accountInfo.setPassword("");
                        accountInfo.setLoginTime(Long.valueOf(jSONObject.optLong("loginTime")));
                        accountInfo.setUid(jSONObject.optString("uid"));
                        accountInfo.setToken(jSONObject.optString("token"));
                        accountInfo.setType(jSONObject.optString("type"));
                        accountInfo.setSource("1");
                        this.accountInfos.add(accountInfo);
                        this.accounts.add(accountInfo.getAccount());
                        this.loginTimes.add(accountInfo.getLoginTime());
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops the merge partway. Entries merged before the error are kept,
            // and login still proceeds below.
            e.printStackTrace();
        }
        XYLoginCenter.realLogin(this.starter.loginCenter, this.starter.context, this.accountInfos, this.starter.forceLogin, this.firstLogin);
    }
}
