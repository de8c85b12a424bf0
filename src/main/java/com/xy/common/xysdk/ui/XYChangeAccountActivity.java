/*
 * Shows a remembered-accounts screen for one-tap sign-in: it merges locally stored accounts with
 * those returned by AccountSyncUtils.queryAccounts, shows the chosen one, and signs in with its
 * stored uid and token. setupViews loads and sorts the local list and fills two parallel lists,
 * accountNames and loginTimes, that must stay index-aligned with accountList. The query callback
 * merges remote entries into all three lists and then calls initAccountDisplay. The action button
 * sends an encrypted auto-login request for the account at selectedIndex and stores the decrypted
 * user in XYSdkPresenter.userInfo. List rows can delete an account through a confirm dialog, which
 * shrinks all three lists and shifts selectedIndex.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.AccountQueryCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountSyncUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;
import com.ys.soul.request.base.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the account-switch screen; onCreate must run findViews before setupViews and
 * setClickListeners, because both read the view fields that findViews fills.
 */
public class XYChangeAccountActivity extends BaseControlActivity {
    public View bgView;
    public AlertDialog deleteDialog;
    public RelativeLayout mainLayout, inputLayout;
    public AccountStore accountStore;
    /**
     * Accounts in display order: local entries sorted newest login first, then remote-only entries
     * appended in the order the server sent them. Indexes into this list are shared with
     * accountNames, loginTimes, selectedIndex and adapter row positions.
     */
    public List<AccountInfo> accountList;
    /**
     * Account names at the same indexes as accountList, used to detect a remote account that is
     * already stored locally.
     */
    public List<String> accountNames = new ArrayList();
    public RelativeLayout rootLayout;
    public TextView actionButton, versionText;
    public TextView tipText, otherText;
    public AccountAdapter accountAdapter;
    public ListView accountListView;
    public LinearLayout accountDropdownLayout;
    public LinearLayout accountListLayout;
    public TextView accountText;
    public ImageView phoneIcon, dropdownArrow;
    public ImageView logoImage;
    /**
     * Index into accountList of the account the action button signs in with; 0 is the first entry,
     * which is shown when the screen opens.
     */
    public int selectedIndex = 0;
    /**
     * Login times at the same indexes as accountList, compared with the server's loginTime to
     * decide whether a remote token replaces a local one.
     */
    public List<Long> loginTimes = new ArrayList();

    public RelativeLayout dialogBackground, dialogContentLayout;
    public TextView dialogContentText;
    public TextView deleteButton;
    public View dialogView;


    /**
     * Hides the whole layout while paused, and onResume shows it again, so it is hidden while
     * another screen started from here, such as the login theme screen, is in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Back does not simply close this screen; it opens the exit dialog, and confirming it finishes
     * the activity held in StringUtils.gameActivity. Cancelling does nothing.
     */
    @Override
    public void onBackPressed() {
        DeviceUtils.showExitDialog(this, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                StringUtils.gameActivity.finish();
            }

            @Override
            public void onExitCancel() {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are resolved by name through ResourceUtils at run time
        // rather than through R constants.
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_xychange_account"));
        findViews();
        setupViews();
        setClickListeners();
        try {
            Intent intent = getIntent();
            boolean isBack = intent.getBooleanExtra("isBack", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View
     */
    private void findViews() {
        // Each id is looked up by name; a wrong name would leave the field null and fail later in
        // setupViews or setClickListeners.
        rootLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "id", "xy_rl_layout_changeaccount"));
        bgView = findViewById(ResourceUtils.getResourceId(this, "id", "xy_view_bg_changeAccount"));
        mainLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "id", "xy_rl_mainui_changeAccount"));
        inputLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "id", "xy_rl_input_changeAccount"));
        actionButton = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_btn_action_changeAccount"));
        logoImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_iv_logo_changeAccount"));
        versionText = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_tv_version_changeAccount"));
        tipText = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_tv_tip_changeAccount"));

        phoneIcon = (ImageView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_iv_phoneicon_changeAccount"));
        dropdownArrow = (ImageView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_iv_blow_changeAccount"));

        otherText = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_tv_other_changeAccount"));

        accountText = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_tv_account_changeAccount"));
        accountDropdownLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "xy_ll_change_changeAccount"));

        accountListView = (ListView) findViewById(ResourceUtils.getResourceId(this, "id", "xy_lv_account_changeAccount"));
        accountListLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "xy_ll_accountlist_changeAccount"));
        LinearLayout.LayoutParams accountListLayoutParams =
                (LinearLayout.LayoutParams) accountListLayout.getLayoutParams();

    }

    /**
     * 自定义背景 布局
     */
    private void setupViews() {
        // Custom backgrounds apply only when the theme path is not the default one. For a "liuyan"
        // theme in landscape a fixed 680 by 370 image is used; for "liuyan" in portrait the image
        // name stays empty; every other theme uses the big dialog background at the theme's width
        // and height.
        if (!"xy3default/".equals(ChannelConfig.themePath)) {
            String backgroundImage = "";

            if (ChannelConfig.themePath.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
                backgroundImage = "";
            } else {
                backgroundImage = "xyyou2_bigdialogbackground.png";
            }

            if (ChannelConfig.themePath.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, bgView, 680, 370, "xyyou3_liuyan.png");
            } else {
                ViewStyleUtils.setBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth,
                        XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            }

        }
        accountListLayout.setBackground(ViewStyleUtils.createStrokeBackground(this,
                2, "#d1d1d1", XYTheme.transparent, DensityUtils.dpToPx(this, 1.0F)));
        // For "liuyan" in landscape the main panel is filled with the transparent colour so the
        // background image set above shows through; other themes use the theme background colour.
        if (ChannelConfig.themePath.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            mainLayout.setBackground(ViewStyleUtils.createShapeBackground(this, mainLayout,
                    XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyleUtils.createShapeBackground(this, mainLayout,
                    XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        inputLayout.setBackground(ViewStyleUtils.createStrokeBackground(this,
                2, "#d1d1d1", XYTheme.transparent, DensityUtils.dpToPx(this, 1.0F)));
        // The action button uses the themed image when ChannelConfig finds it, otherwise a rounded
        // shape in the theme's main colour.
        if (ChannelConfig.findImage(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyleUtils.createShapeBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    XYTheme.mainColor, XYTheme.buttonRadius));
        }
        // The logo is loaded only when settings exist and give a non-empty logo address; otherwise
        // the layout's own image stays.
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).logoIconSet)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet).into(logoImage);
        }
        versionText.setText(DeviceUtils.getAppName(this) + "\nv14.02");
        ViewStyleUtils.setTextStyle(versionText, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(otherText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        dropdownArrow.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou3_changeaccount_down.png"));


        // The local store is read before the remote query so that accountNames and loginTimes are
        // already filled when the server's list is checked for duplicates.
        accountStore = new AccountStore(this);
        accountList = accountStore.getAccounts();
        // A failure while sorting or copying is only printed; the remote query below still runs
        // with whatever the lists hold by then.
        try {
            // Newest login first. Equal times keep their stored order.
            Collections.sort(accountList, new Comparator<AccountInfo>() {
                @Override
                public int compare(AccountInfo first, AccountInfo second) {
                    return Long.compare(second.getLoginTime(), first.getLoginTime());
                }
            });
            if (accountList.size() > 0) {
                for (AccountInfo item : accountList) {
                    accountNames.add(item.getAccount());
                    loginTimes.add(item.getLoginTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both callbacks end in initAccountDisplay, so the account line and the dropdown are set
        // up only once the query has answered, successfully or not. On failure the local list is
        // shown as it is.
        AccountSyncUtils.queryAccounts(this, new AccountQueryCallback() {
            @Override
            public void onFailure(int code, String msg) {
                initAccountDisplay();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // The data is expected to be a JSON array of objects with account, loginTime,
                    // uid, token and type fields; optString and optLong give empty strings and 0
                    // for missing fields, so they do not throw.
                    JSONArray array = new JSONArray(data);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String account = object.optString("account");
                            // A name already in accountNames updates that entry in place instead
                            // of adding a second row. For example, local loginTime 1000 and remote
                            // 2000 takes the remote token and time; remote 500 leaves the local
                            // entry untouched.
                            if (accountNames.contains(account)) {
                                LogUtils.debug("账号重复 跳过   = " + account);
                                int knownIndex = accountNames.indexOf(account);
                                long currentLoginTime = loginTimes.get(knownIndex);
                                if (currentLoginTime < object.optLong("loginTime")) {
                                    //接口中的登录时间大于 本地中的登录时间 才替换token
                                    accountList.get(knownIndex).setToken(object.optString("token"));
                                    accountList.get(knownIndex).setLoginTime(object.optLong("loginTime"));
                                }
                            } else {
                                LogUtils.debug("账号 不重复 加入   = " + account);
                                // A remote-only account is built from the server fields with an
                                // empty password and both the share-token and sync flags set to
                                // "1"; the share-token flag is later sent as is_share_token.
                                AccountInfo accountInfo = new AccountInfo();
                                accountInfo.setAccount(account);
                                accountInfo.setPassword("");
                                accountInfo.setLoginTime(object.optLong("loginTime"));
                                accountInfo.setUid(object.optString("uid"));
                                accountInfo.setToken(object.optString("token"));
                                accountInfo.setType(object.optString("type"));
                                accountInfo.setIsShareToken("1");
                                accountInfo.setSyncFlag("1");
                                // Appended after the sorted local entries without re-sorting, and
                                // added to accountNames and loginTimes in the same step so all
                                // three lists keep the same length and order.
                                accountList.add(accountInfo);

                                accountNames.add(accountInfo.getAccount());
                                loginTimes.add(accountInfo.getLoginTime());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSON parse error is only printed, and whatever was merged before it stays and
                // is shown.
                initAccountDisplay();
            }
        });


    }

    /**
     * 初始化控制id 弹出状态
     */
    private void setClickListeners() {
        // Tapping the panel or the background closes the dropdown only when it is open, restoring
        // the action button, the other-account link and the down arrow.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListView.getVisibility() == View.VISIBLE) {
                    accountDropdownLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.VISIBLE);
                    dropdownArrow.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                }
            }
        });
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListView.getVisibility() == View.VISIBLE) {
                    accountDropdownLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.VISIBLE);
                    dropdownArrow.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                }
            }
        });

        // The account line toggles the dropdown. It opens only when there are at least two
        // accounts, because with one account there is nothing to switch to. While open, the action
        // button and the other-account link are hidden.
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListView.isShown()) {
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.VISIBLE);
                    dropdownArrow.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                } else {
                    if (accountList.size() <= 1) {
                        return;
                    }
                    accountListView.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    otherText.setVisibility(View.GONE);
                    dropdownArrow.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_up.png"));
                }
            }
        });

        // Signs in with the account at selectedIndex by its stored uid and token. The two branches
        // differ only by account type: type "0" is a named account and any other type is a phone
        // account.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AccountInfo account = accountList.get(selectedIndex);
                if (TextUtils.equals(account.getType(), "0")) {

                    showLoading();

                    // Query string of &key=value pairs for uid, token, the two StringUtils
                    // tracking values, the share-token flag and the account name; the values are
                    // appended without escaping.
                    StringBuilder params = new StringBuilder();
                    params.append("&uid=" + account.getUid())
                            .append("&token=" + account.getToken())
                            .append("&bd_vid=" + StringUtils.bdVid)
                            .append("&design_id=" + StringUtils.desginId)
                            .append("&is_share_token=" + account.getIsShareToken())
                            .append("&uname=" + account.getAccount());
                    // StringUtils.AESencryption combines the parameters with the endpoint address,
                    // and the request built from its result is sent by execute with the callback
                    // below.
                    Request request = Soul.loopGet(StringUtils.AESencryption(XYChangeAccountActivity.this,
                            params, "https://www.sdk-login.example/sdkv3/account/sdkAutoLogin"));
                    XYJsonCallback<XYCommonResp<EncryptedPayload>> jsonCallback = new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                    }, XYChangeAccountActivity.this) {

                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                            XYChangeAccountActivity.this.dismissLoading();
                            XYCommonResp<EncryptedPayload> resp = response.body();

                            // A success body carries an EncryptedPayload whose data is decrypted
                            // with its key into the user JSON; that user replaces the shared
                            // XYSdkPresenter.userInfo, which the login center calls below receive.
                            if (response.body().isSuccess()) {
                                EncryptedPayload payload = resp.result;
                                String userJson = StringUtils.AESdecrypt(payload.data, payload.key);
                                XYSdkPresenter.userInfo = new Gson().fromJson(userJson, XYUserInfo.class);
                                // The server's user record is completed from the stored entry: the
                                // account name, the stored password, type "0", and isreg "0".
                                XYSdkPresenter.userInfo.account = account.getAccount();
                                XYSdkPresenter.userInfo.password = account.getPassword();
                                XYSdkPresenter.userInfo.type = "0";
                                XYSdkPresenter.userInfo.isreg = "0";
                                // A status other than "0" needs the extra check in showCode before
                                // the login can finish; Integer.parseInt throws if the status is
                                // not numeric. Its fail callback does nothing, so the user stays
                                // on this screen.
                                if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                    XYChangeAccountActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void fail() {

                                        }

                                        @Override
                                        public void success(String loginId) {
                                            // After the extra check, a registered user reports a
                                            // "register" event and any other user a login, then
                                            // the success click event is sent and finishLogin
                                            // completes the sign-in.
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportEvent(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                            }
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                            XYLoginCenter.instance().finishLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);


                                        }
                                    });
                                    // Returns so the direct finish path below does not also run;
                                    // that path is only for status "0".
                                    return;
                                }
                                // With status "0", sign-in finishes at once: the success click
                                // event, the register or login report, then finishLogin.
                                StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                if (XYSdkPresenter.userInfo.isRegistered()) {
                                    XYLoginCenter.instance().reportEvent(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                } else {
                                    XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                }
                                XYLoginCenter.instance().finishLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);

                            } else {
                                // On a refused auto-login the server message is shown and the
                                // login theme screen opens with code 2 and the account name
                                // prefilled, so the user can sign in by hand.
                                ToastUtils.show(XYChangeAccountActivity.this, response.body().msg, 2);

                                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true)
                                        .putExtra("code", 2).putExtra("isset", true).putExtra("showAccout", account.getAccount()));
                            }
                        }
                    };
                    request.execute(jsonCallback);
                } else {
                    // Same request as the named-account branch; only the handling of the reply
                    // differs.
                    showLoading();

                    StringBuilder params = new StringBuilder();
                    params.append("&uid=" + account.getUid())
                            .append("&token=" + account.getToken())
                            .append("&bd_vid=" + StringUtils.bdVid)
                            .append("&design_id=" + StringUtils.desginId)
                            .append("&is_share_token=" + account.getIsShareToken())
                            .append("&uname=" + account.getAccount());
                    Request request = Soul.loopGet(StringUtils.AESencryption(XYChangeAccountActivity.this,
                            params, "https://www.sdk-login.example/sdkv3/account/sdkAutoLogin"));
                    XYJsonCallback<XYCommonResp<EncryptedPayload>> jsonCallback = new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                    }, XYChangeAccountActivity.this) {

                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                            XYChangeAccountActivity.this.dismissLoading();
                            XYCommonResp<EncryptedPayload> resp = response.body();

                            if (response.body().isSuccess()) {
                                EncryptedPayload payload = resp.result;
                                String userJson = StringUtils.AESdecrypt(payload.data, payload.key);
                                XYSdkPresenter.userInfo = new Gson().fromJson(userJson, XYUserInfo.class);
                                // Phone accounts copy only the account name; userInfo.type becomes
                                // "1" and no password is set.
                                XYSdkPresenter.userInfo.account = account.getAccount();
                                XYSdkPresenter.userInfo.type = "1";
                                XYSdkPresenter.userInfo.isreg = "0";
                                // As in the named-account branch, a non-"0" status goes through
                                // showCode before any report or finishLogin.
                                if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                    XYChangeAccountActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void fail() {

                                        }

                                        @Override
                                        public void success(String loginId) {
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportEvent(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                            }
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                            XYLoginCenter.instance().finishLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);


                                        }
                                    });
                                    return;
                                }
                                StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                if (XYSdkPresenter.userInfo.isRegistered()) {
                                    XYLoginCenter.instance().reportEvent(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                } else {
                                    XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                }
                                XYLoginCenter.instance().finishLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);

                            } else {
                                // A refused phone login opens the login theme screen with code 1
                                // and the number passed as showPhone instead of showAccout.
                                ToastUtils.show(XYChangeAccountActivity.this, response.body().msg, 2);

                                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true)
                                        .putExtra("code", 1).putExtra("isset", true).putExtra("showPhone", account.getAccount()));
                            }
                        }
                    };
                    request.execute(jsonCallback);
                }
            }
        });

        // 切换账号按钮
        otherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full login screen with isNeedBack true; this screen stays underneath.
                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class)
                        .putExtra("isNeedBack", true));
            }
        });
    }

    /**
     * Sets up the screen once the merged list is final. With no accounts it opens the login theme
     * screen with isNeedBack false and closes itself. With two or more it attaches the adapter and
     * shows the arrow; with exactly one there is no dropdown at all.
     */
    private void initAccountDisplay() {
        if (accountList.size() == 0) {
            startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class)
                    .putExtra("isNeedBack", false));
            finish();
        } else {
            if (accountList.size() > 1) {
                dropdownArrow.setVisibility(View.VISIBLE);
                accountAdapter = new AccountAdapter();
                accountListView.setAdapter(accountAdapter);
            } else {
                dropdownArrow.setVisibility(View.GONE);
            }
            // Account names are shown as stored; phone numbers go through StringUtils.maskPhone.
            if (TextUtils.equals(accountList.get(0).getType(), "0")) {
                // The first entry is shown because selectedIndex starts at 0, so the action button
                // and the displayed account agree.
                accountText.setText(accountList.get(0).getAccount());
                phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou3_changeaccount_account.png"));
            } else {
                accountText.setText(StringUtils.maskPhone(accountList.get(0).getAccount()));
                phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(this, "xyyou3_changeaccount_phone.png"));
            }
        }
    }

    /**
     * Asks before removing the account at position. The dialog and its views are built once and
     * reused; the text and the delete listener are set again on each call so they use this call's
     * account and position.
     */
    private void showDeleteConfirm(String account, int position) {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).create();
            dialogView = LayoutInflater.from(this).inflate(ResourceUtils.getResourceId(this, "layout", "xyyou_dialog_select"), null);
            dialogContentText = dialogView.findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_content_dialog"));
            TextView dismissButton = dialogView.findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
            deleteButton = dialogView.findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
            ViewStyleUtils.setTextStyle(dialogContentText, XYTheme.loginTipSize, XYTheme.primaryColor);
            dialogBackground = dialogView.findViewById(ResourceUtils.getResourceId(this, "id", "rl_dialog_back"));
            dialogContentLayout = dialogView.findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_content_dialog"));

            // deleteButton is the confirming button, labelled 确认删除. dismissButton is labelled 取消
            // and only dismisses.
            dismissButton.setText("取消");
            deleteButton.setText("确认删除");
            ViewStyleUtils.setTextStyle(deleteButton, XYTheme.buttonSize, XYTheme.buttonColor);
            deleteButton.setBackground(ViewStyleUtils.createShapeBackground(this, deleteButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            dismissButton.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(dismissButton, XYTheme.buttonSize, XYTheme.mainColor);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }


        // The prompt wraps the name in 【 】; a phone account shows the masked number. For
        // "确定从列表中删除【abc】账号及密码？", 【 is at index 8 and 】 at 12, so the span below covers 8 up to 13,
        // colouring the brackets and the name in the main colour.
        if (TextUtils.equals(accountList.get(position).getType(), "0")) {
            dialogContentText.setText("确定从列表中删除【" + account + "】账号及密码？");
        } else {
            dialogContentText.setText("确定从列表中删除【" + StringUtils.maskPhone(account) + "】账号及密码？");
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(dialogContentText.getText().toString());
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)), dialogContentText.getText().toString().indexOf("【"),
                (dialogContentText.getText().toString().indexOf("】") + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogContentText.setMovementMethod(LinkMovementMethod.getInstance());
        dialogContentText.setText(builder);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // The same index is removed from accountList, accountNames and loginTimes so they
                // stay aligned; the account is then removed from the local store and from the sync
                // storage by name.
                accountList.remove(position);

                accountNames.remove(position);
                loginTimes.remove(position);
                accountStore.deleteAccount(account);
                AccountSyncUtils.removeAccount(XYChangeAccountActivity.this, account);
                // Deleting the last account leaves nothing to sign in with, so the login theme
                // screen opens and this one closes.
                if (accountList == null || accountList.size() == 0) {
                    startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class));
                    finish();
                } else {
                    // The dialog is reached only from list rows, which exist only after
                    // initAccountDisplay attached the adapter, so accountAdapter is set here.
                    // Refreshing rebinds every row, so row listeners take the shifted positions.
                    accountAdapter.notifyDataSetChanged();
                    // Deleting the shown account selects entry 0 and shows it. Deleting an earlier
                    // row moves selectedIndex down by one to keep the same account; for example,
                    // selected 3 and deleted 1 gives 2. Deleting a later row leaves it unchanged.
                    if (position == selectedIndex) {
                        //删除的是当前显示的账号
                        selectedIndex = 0;
                        if (TextUtils.equals(accountList.get(0).getType(), "0")) {
                            accountText.setText(accountList.get(0).getAccount());
                            phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                        } else {
                            accountText.setText(StringUtils.maskPhone(accountList.get(0).getAccount()));
                            phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                        }
                    } else {
                        //删除的是其他
                        //判断需要设置使用哪个账号进行登录
                        if (selectedIndex > position) {
                            selectedIndex = selectedIndex - 1;
                        }
                    }
                    // With one account left the arrow is hidden to match the rule that the
                    // dropdown only opens for two or more accounts.
                    if (accountList.size() == 1) {
                        dropdownArrow.setVisibility(View.GONE);
                    } else {
                        dropdownArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The dialog is shown first and its window is then filled with dialogView through
        // setContentView; the window sizing and the backgrounds below are applied afterwards.
        deleteDialog.show();


        // Only the "liuyan" theme in landscape fixes the dialog window to 450 by 370 dp; other
        // themes keep the default size.
        if (ChannelConfig.themePath.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            deleteDialog.getWindow().setLayout(DensityUtils.dpToPx(this, 450.0F), DensityUtils.dpToPx(this, 370.0F));
        }
        deleteDialog.setContentView(dialogView); //这里才是设置自定义布局为创建弹窗的显示布局
        String backgroundImage = "";

        // Same image choice as setupViews: an empty image name for "liuyan" in portrait, the big
        // dialog background otherwise. In landscape "liuyan" uses it at 450 by 370 on a
        // transparent content panel.
        if (ChannelConfig.themePath.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            backgroundImage = "";
        } else {
            backgroundImage = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig.themePath.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, dialogBackground, 450, 370, backgroundImage);
            dialogContentLayout.setBackground(ViewStyleUtils.createShapeBackground(this, dialogContentLayout,
                    XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                    backgroundImage);
            dialogContentLayout.setBackground(ViewStyleUtils.createShapeBackground(this, dialogContentLayout,
                    XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }


    }

    /**
     * Rows for the dropdown; each row reads accountList directly by position, so getItem and
     * getItemId are not used to find an account.
     */
    public class AccountAdapter extends BaseAdapter {
        public int getCount() {
            // At most five rows: with seven accounts only positions 0 to 4 are listed, so the last
            // two can be neither selected nor deleted here.
            return accountList.size() <= 5 ? accountList.size() : 5;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles row views through the ViewHolder stored in the tag. The click listeners are set
         * on every bind rather than once, because a recycled view may now stand for a different
         * position.
         */
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(XYChangeAccountActivity.this)
                        .inflate(ResourceUtils.getResourceId(XYChangeAccountActivity.this, "layout", "item_account_changeaccount"), null);
                viewHolder.nameView =
                        view.findViewById(ResourceUtils.getResourceId(XYChangeAccountActivity.this, "id", "xy_tv_account_itemaccount"));
                ViewStyleUtils.setTextStyle(viewHolder.nameView, XYTheme.buttonSize, XYTheme.secondaryColor);
                viewHolder.iconView = view.findViewById(ResourceUtils.getResourceId(XYChangeAccountActivity.this, "id", "xy_iv_icon_itemaccount"));
                viewHolder.deleteView = view.findViewById(ResourceUtils.getResourceId(XYChangeAccountActivity.this, "id", "xy_iv_del_itemaccount"));
                viewHolder.deleteView.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou2_new_cloes.png"));
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Captured for both listeners; after a delete, notifyDataSetChanged rebinds rows so
            // this matches the list again.
            final AccountInfo accountInfo = accountList.get(position);
            // 点击选中账号
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Picking a row closes the dropdown, shows that account in the main line with
                    // its icon, and makes it the one the action button signs in with.
                    accountDropdownLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.VISIBLE);
                    dropdownArrow.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));

                    if (TextUtils.equals(accountList.get(position).getType(), "0")) {
                        accountText.setText(accountInfo.getAccount());
                        phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                    } else {
                        accountText.setText(StringUtils.maskPhone(accountInfo.getAccount()));
                        phoneIcon.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                    }
                    selectedIndex = position;
                }
            });
            // 删除按钮
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position along with the name, since the delete removes by index
                    // from the three parallel lists.
                    showDeleteConfirm(accountInfo.getAccount(), position);
                }
            });

            // Rows use gray icons and the row text colour; phone numbers are shown masked as in
            // the main line.
            if (TextUtils.equals(accountInfo.getType(), "0")) {
                viewHolder.nameView.setText(accountInfo.getAccount());
                viewHolder.iconView.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account_gray.png"));
            } else {
                viewHolder.nameView.setText(StringUtils.maskPhone(accountInfo.getAccount()));
                viewHolder.iconView.setImageBitmap(ChannelConfig.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone_gray.png"));
            }
            return view;
        }
    }

    /**
     * Holds one row's views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public TextView nameView;
        public ImageView deleteView;
        public ImageView iconView;
    }
}
