/*
 * Shows the account being signed in, waits two seconds, then sends the saved uid and token to the
 * sdkAutoLogin endpoint as an encrypted request. The delayed Runnable is cancelled when the user
 * switches account, presses Back, or the screen is destroyed, so no login starts after leaving. On
 * success the reply is decrypted into XYUserInfo, stored as XYSdkPresenter.userInfo and patched
 * with local account data. A non-zero status first passes through showCode verification; only then
 * does finishLogin report the login and hand over to XYLoginCenter.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 自动登录：显示正在登录的账号，2 秒后用保存的 token 登录，其间可以切换账号。
 * token 失效时打开登录界面并填好账号。
 */
public class XYAutoLoginActivity extends BaseControlActivity {
    public RelativeLayout mainLayout;
    public TextView accountText, switchText;
    public String account, type;
    /**
     * Created with the activity on the main thread, so loginRunnable runs on the UI thread.
     */
    public Handler handler = new Handler();
    public Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            autoLogin();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_autologin"));
        mainLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_mainui_autologin"));
        accountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_account_autologin"));
        switchText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_switch_autologin"));
        // These extras come from AutoLoginHelper.run; type "0" marks an account-and-password
        // login.
        account = getIntent().getStringExtra("account");
        type = getIntent().getStringExtra("type");
        mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.UIWidth, 0, XYTheme.backgroundColor, XYTheme.UIRadius));
        // For type "0" the account name is shown as is; any other type is treated as a phone
        // number and masked with maskPhone.
        accountText.setText((TextUtils.equals(type, "0") ? account : StringUtils.maskPhone(account)) + "，正在登录...");
        ViewStyleUtils.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(switchText, XYTheme.buttonSize, XYTheme.highlightColor);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        // 2000 ms gives the user two seconds to tap switch before the request goes out.
        handler.postDelayed(loginRunnable, 2000);
    }

    @Override
    public void onBackPressed() {
        // Back goes to switchAccount, which cancels the pending login and opens the account
        // switcher instead of simply closing.
        switchAccount();
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops a login from firing against a destroyed activity when the
        // user leaves within the two seconds.
        handler.removeCallbacks(loginRunnable);
        super.onDestroy();
    }

    public void switchAccount() {
        // Cancel first so the delayed login cannot start after the switcher has opened.
        handler.removeCallbacks(loginRunnable);
        startActivity(new Intent(this, XYChangeAccountActivity.class));
        finish();
    }

    public void autoLogin() {
        final Intent intent = getIntent();
        // String concatenation writes a missing extra into the query as the text "null".
        StringBuilder params = new StringBuilder("&uid=" + intent.getStringExtra("uid"))
                .append("&token=" + intent.getStringExtra("token"))
                .append("&bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&is_share_token=" + intent.getStringExtra("isShareToken"))
                .append("&uname=" + account);
        // The parameter string and the endpoint URL go through StringUtils.AESencryption, and its
        // result is what Soul.loopGet requests; the reply is parsed as XYCommonResp wrapping an
        // EncryptedPayload.
        Soul.loopGet(StringUtils.AESencryption(this, params, XYLoginCenter.HOST + "/sdkv3/account/sdkAutoLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (!resp.isSuccess()) {
                            // token 不再有效：到登录界面，账号已填好
                            ToastUtils.show(XYAutoLoginActivity.this, resp.msg, 2);
                            // Password logins (type "0") reopen the login screen with code 2 and
                            // the account under showAccout; all others use code 1 and showPhone,
                            // so the matching form opens already filled.
                            boolean isAccount = TextUtils.equals(type, "0");
                            startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class)
                                    .putExtra("code", isAccount ? 2 : 1).putExtra("isset", true)
                                    .putExtra(isAccount ? "showAccout" : "showPhone", account));
                            // Finishing after the new screen starts keeps this screen out of the
                            // back stack.
                            finish();
                            return;
                        }
                        // The payload's data is decrypted with the key sent alongside it, and only
                        // then parsed by Gson.
                        XYUserInfo user = new Gson().fromJson(StringUtils.AESdecrypt(resp.result.data, resp.result.key), XYUserInfo.class);
                        // userInfo is published before it is patched; because the same object is
                        // changed in place, the presenter sees the patched values.
                        XYSdkPresenter.userInfo = user;
                        user.account = account;
                        // Only password logins take the password from the Intent; for other types,
                        // password keeps whatever the reply held.
                        if (TextUtils.equals(type, "0")) {
                            user.password = intent.getStringExtra("password");
                        }
                        user.type = type;
                        // Automatic login always marks the user as returning, so isRegistered is
                        // false for this session.
                        user.isreg = "0";
                        // Status "0" means no more checks. Any other value is parsed as the
                        // verification type for showCode, for example "2" becomes type 2.
                        if (TextUtils.equals(user.status, "0")) {
                            finishLogin();
                            return;
                        }
                        showCode(Integer.parseInt(user.status), "0", 0, user.verifyId, new XY2LoginCallBack() {
                            @Override
                            public void fail() {
                                // A failed verification leads to account switching, not back to
                                // the countdown.
                                switchAccount();
                            }

                            @Override
                            public void success(String loginId) {
                                finishLogin();
                            }
                        });
                    }
                });
    }

    /**
     * reportLogin runs before finishLogin, and both receive the shared userInfo set in autoLogin.
     */
    public void finishLogin() {
        XYLoginCenter.instance().reportLogin(this, XYSdkPresenter.userInfo);
        XYLoginCenter.instance().finishLogin(this, XYSdkPresenter.userInfo);
    }
}
