/*
 * Merges the account list returned by a remote query into the locally stored accounts, then hands
 * the merged list to XYLoginCenter.realLogin. The three lists it receives are filled by
 * LoginStarter and are changed in place. realLogin is called whether the query succeeds, fails, or
 * returns JSON that cannot be parsed.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.Interface.AccountQueryCallback;
import com.xy.common.xysdk.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountListCallback implements AccountQueryCallback {
    public final LoginStarter starter;
    /**
     * accounts, loginTimes and accountInfos are parallel lists: index i in each describes the same
     * account. onSuccess appends to all three together so the indexes stay aligned, and uses
     * accounts.indexOf to reach the matching AccountInfo.
     */
    public final List<String> accounts;
    public final List<Long> loginTimes;
    public final List<AccountInfo> accountInfos;
    public final boolean firstLogin;

    public AccountListCallback(LoginStarter starter, List<String> accounts, List<Long> loginTimes, List<AccountInfo> accountInfos, boolean firstLogin) {
        this.starter = starter;
        this.accounts = accounts;
        this.loginTimes = loginTimes;
        this.accountInfos = accountInfos;
        this.firstLogin = firstLogin;
    }

    @Override
    public void onFailure(int code, String msg) {
        // When the query fails, login goes ahead with the local accounts only.
        XYLoginCenter.realLogin(this.starter.loginCenter, this.starter.context, this.accountInfos, this.starter.forceLogin, this.firstLogin);
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String account = item.optString("account");
                    if (this.accounts.contains(account)) {
                        LogUtils.debug("账号重复 跳过   = " + account);
                        int index = this.accounts.indexOf(account);
                        // The server entry wins only when it is strictly newer. For example, a
                        // local time of 100 and a server time of 200 replace the token and time,
                        // while 200 against 100 changes nothing. A missing loginTime reads as 0,
                        // so it never overrides. The loginTimes entry itself is left unchanged.
                        if (this.loginTimes.get(index) < item.optLong("loginTime")) {
                            this.accountInfos.get(index).setToken(item.optString("token"));
                            this.accountInfos.get(index).setLoginTime(item.optLong("loginTime"));
                        }
                    } else {
                        LogUtils.debug("账号 不重复 加入   = " + account);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setAccount(account);
                        accountInfo.setPassword("");
                        accountInfo.setLoginTime(item.optLong("loginTime"));
                        accountInfo.setUid(item.optString("uid"));
                        accountInfo.setToken(item.optString("token"));
                        accountInfo.setType(item.optString("type"));
                        // Accounts added from the server get source "1" and an empty password.
                        accountInfo.setSource("1");
                        this.accountInfos.add(accountInfo);
                        this.accounts.add(accountInfo.getAccount());
                        this.loginTimes.add(accountInfo.getLoginTime());
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error stops the merge where it happened. Entries merged before the error are
            // kept, and login still proceeds below.
            e.printStackTrace();
        }
        XYLoginCenter.realLogin(this.starter.loginCenter, this.starter.context, this.accountInfos, this.starter.forceLogin, this.firstLogin);
    }
}
